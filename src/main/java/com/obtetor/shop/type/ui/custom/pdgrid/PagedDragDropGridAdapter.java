package com.obtetor.shop.type.ui.custom.pdgrid;

import android.view.View;

/**
 * Supplies the items of a PagedDragDropGrid, page by page, and applies the grid's moves to the
 * data.
 */
public interface PagedDragDropGridAdapter {

	/** columnCount() may return this to fit as many columns as the widest item allows. */
	int AUTOMATIC = -1;

	int pageCount();

	int itemCountInPage(int page);

	View view(int page, int index);

	int rowCount();

	int columnCount();

	void printLayout();

	/** The item at item2 was dropped on the cell of item1 in page pageIndex. */
	void swapItems(int pageIndex, int item1, int item2);

	void moveItemToPreviousPage(int pageIndex, int itemIndex);

	void moveItemToNextPage(int pageIndex, int itemIndex);

	void deleteItem(int pageIndex, int itemIndex);

	int deleteDropZoneLocation();

	boolean showRemoveDropZone();

	void exchangeItem(int sourceIndex, int targetIndex);
}
