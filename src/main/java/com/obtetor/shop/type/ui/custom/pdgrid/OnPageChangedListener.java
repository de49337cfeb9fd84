package com.obtetor.shop.type.ui.custom.pdgrid;

public interface OnPageChangedListener {
	/**
	 * Receives the grid raising the event and its new page index.
	 */
	public void onPageChanged(PagedDragDropGrid pagedDragDropGrid, int page);
}
