package com.obtetor.shop.address.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter over region items. getItem returns the MyListItem itself, because the
 * selection listeners cast getItemAtPosition to it; each row shows the item's name.
 */
public class MyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyListItem> list;

	public MyAdapter(Context context, List<MyListItem> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_spinner_item,
					parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
