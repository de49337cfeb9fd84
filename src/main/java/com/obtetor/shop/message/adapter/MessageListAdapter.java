/*
 * Turns a list of MessageModel items into rows that show the sender with the message body and a
 * formatted time. getCount follows the list size, and getView reuses recycled rows through a
 * ViewHold stored as the row's tag, so findViewById runs only when a row is first inflated.
 */
package com.obtetor.shop.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtetor.common.utils.MDateTimeUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.message.model.MessageModel;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter{
	
	ArrayList<MessageModel> list;
	LayoutInflater mInflater = null;
	/**
	 * Overwritten on every getView call, so it holds only the most recently bound item.
	 */
	MessageModel model;
	
	
	public MessageListAdapter(Context context, ArrayList<MessageModel> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		ViewHold viewHold;
		if (convertView == null) {
			// Inflated with no parent; the ListView attaches the returned row itself.
			convertView = mInflater.inflate(R.layout.message_list_adapter,
					null);
			viewHold = new ViewHold();
			viewHold.tv_message_type = (TextView) convertView.findViewById(R.id.tv_message_activity_type);
			viewHold.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_activity_time);
			convertView.setTag(viewHold);
		} else
			viewHold = (ViewHold) convertView.getTag();
		
		// position runs from 0 to getCount() minus one, so it stays in range of the list.
		model = list.get(position);
		// For example, sender "A" with body "hi" shows as "A:hi".
		viewHold.tv_message_type.setText(model.from_member_name + ":" + model.message_body);
		String time = model.message_time;
		// The raw message_time string is passed unchanged to MDateTimeUtil.getYMdHms for display.
		viewHold.tv_message_time.setText(MDateTimeUtil.getYMdHms(time));
		
		return convertView;
	}
	
	private class ViewHold {
		TextView tv_message_type;
		TextView tv_message_time;
	}
}
