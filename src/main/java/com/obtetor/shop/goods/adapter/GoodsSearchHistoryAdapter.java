/*
 * Feeds a list view with search words from the caller's LinkedList, one text row per word. The
 * adapter keeps the caller's list by reference and reads it on every call, so edits the caller
 * makes show once the adapter is told the data set changed. The list must be non-null for
 * getCount.
 */
package com.obtetor.shop.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtetor.shop.app_32.R;

import java.util.LinkedList;

/**
 * List of past search words, in the order the history keeps them.
 */
public class GoodsSearchHistoryAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	LinkedList<String> list = null;

	public GoodsSearchHistoryAdapter(Context context, LinkedList<String> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		if (convertView == null) {
			// The inflated root is cast straight to TextView below, so the
			// goods_search_history_adapter layout must have a TextView as its root view.
			convertView = mInflater.inflate(R.layout.goods_search_history_adapter, par, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
