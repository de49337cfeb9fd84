/*
 * Feeds a grid with hot search words, one text cell per word, reading the caller's list by
 * reference on each call; the position serves as both the item id and the list index.
 */
package com.obtetor.shop.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtetor.shop.app_32.R;

import java.util.ArrayList;

/**
 * Grid of hot search words. A null list, as the cache gives before the first download, shows as
 * an empty grid.
 */
public class GoodsSearchHotWordAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	ArrayList<String> list = null;

	public GoodsSearchHotWordAdapter(Context context, ArrayList<String> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// With a null list the count is 0, so the framework never asks for any position and the
		// list.get calls in getItem and getView are not reached.
		return list == null ? 0 : list.size();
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
			// As with the cast below, the goods_search_hot_word_adapter layout must have a
			// TextView as its root view.
			convertView = mInflater.inflate(R.layout.goods_search_hot_word_adapter, par, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
