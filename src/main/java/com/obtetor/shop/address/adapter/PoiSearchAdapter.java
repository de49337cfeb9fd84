/*
 * Lists Baidu map PoiInfo search results, each row showing the point's name and its address in the
 * two text views of the message list row layout. Rows are recycled through a ViewHold tag.
 */
package com.obtetor.shop.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.obtetor.shop.app_32.R;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	ArrayList<PoiInfo> list;
	/**
	 * Scratch field overwritten on every getView call; it holds no state between rows.
	 */
	PoiInfo model;

	public PoiSearchAdapter(Context context, List<PoiInfo> list) {
		// The list must really be an ArrayList, or this cast throws ClassCastException; it is kept
		// by reference, not copied.
		this.list = (ArrayList<PoiInfo>) list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so a click handler must look the result up in its own
		// list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		ViewHold hold = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_list_adapter, null);
			hold = new ViewHold();
			hold.tv_message_type = (TextView) convertView
					.findViewById(R.id.tv_message_activity_type);
			hold.tv_message_time = (TextView) convertView
					.findViewById(R.id.tv_message_activity_time);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		// Name goes to the type view and address to the time view.
		model = list.get(position);
		hold.tv_message_type.setText(model.name);
		hold.tv_message_time.setText(model.address);
		return convertView;
	}

	private class ViewHold {
		TextView tv_message_type, tv_message_time;
	}

}
