/*
 * Binds a list of MessageModel items to rows that show the sender and body on one line and the
 * formatted send time on a second view. Rows are recycled through a holder kept in the view tag.
 */
package com.obtetor.shop.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtetor.common.utils.MDateTimeUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.setting.model.MessageModel;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	/**
	 * Held by reference, not copied, so the caller's later changes show after
	 * notifyDataSetChanged. It must be non-null, or getCount throws.
	 */
	ArrayList<MessageModel> list;
	/**
	 * Holds the item bound most recently by getView.
	 */
	MessageModel model;

	public MessageListAdapter(Context context,
			ArrayList<MessageModel> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item, so callers read models from their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		// Only new rows inflate the layout and look up the views; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_list_adapter,
					null);
			viewHold = new ViewHold();
			viewHold.tv_message_type = (TextView) convertView
					.findViewById(R.id.tv_message_activity_type);
			viewHold.tv_message_time = (TextView) convertView
					.findViewById(R.id.tv_message_activity_time);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		model = this.list.get(position);

		// A sender "shop" with body "hello" shows as "shop:hello".
		viewHold.tv_message_type.setText(model.from_member_name+":"+model.message_body);
		String time=model.message_time;
		viewHold.tv_message_time.setText(MDateTimeUtil.getYMdHms(time));
		return convertView;
	}

	private class ViewHold {
		TextView tv_message_type;
		TextView tv_message_time;
	}


}
