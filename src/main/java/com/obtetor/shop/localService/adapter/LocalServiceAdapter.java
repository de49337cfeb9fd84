/*
 * Feeds a grid of service cells from the caller's list. It reuses a recycled cell when the grid
 * offers one and binds it to the model at that position.
 */
package com.obtetor.shop.localService.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obtetor.shop.localService.model.LocalServiceModel;
import com.obtetor.shop.localService.views.LocalServiceItemView;

import java.util.ArrayList;

/**
 * Grid of local services: each cell is a LocalServiceItemView with the service icon and name.
 * Positions index the given list directly.
 */
public class LocalServiceAdapter extends BaseAdapter {

	Context context;
	ArrayList<LocalServiceModel> list;

	public LocalServiceAdapter(Context context, ArrayList<LocalServiceModel> list) {
		this.context = context;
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
		LocalServiceItemView itemView;
		if (convertView == null) {
			itemView = LocalServiceItemView.getView(context);
		} else {
			// The cast holds because every cell this adapter hands out is a LocalServiceItemView.
			// A convertView of any other type would throw ClassCastException.
			itemView = (LocalServiceItemView) convertView;
		}
		LocalServiceModel model = list.get(position);
		// The cell receives just these two fields, not the model itself.
		itemView.bindData(model.service_icon, model.service_name);
		return itemView;
	}
}
