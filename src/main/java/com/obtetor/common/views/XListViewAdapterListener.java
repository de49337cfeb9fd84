package com.obtetor.common.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Item click listener for a list with header and footer rows (XListView): clicks on those rows are
 * dropped, and the wrapped listener gets positions counted from the first data row.
 */
public class XListViewAdapterListener implements AdapterView.OnItemClickListener {

	private AdapterView.OnItemClickListener mListener;

	public XListViewAdapterListener(AdapterView.OnItemClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headers = 0;
		int footers = 0;
		if (parent instanceof ListView) {
			headers = ((ListView) parent).getHeaderViewsCount();
			footers = ((ListView) parent).getFooterViewsCount();
		}
		if (position < headers || position >= parent.getCount() - footers) {
			return;
		}
		mListener.onItemClick(parent, view, position - headers, id);
	}
}
