/*
 * Renders an order's log entries as a vertical timeline. Each row shows the log message and its
 * formatted time, and the row's position decides the dot image and which connector lines are
 * visible. Recycled rows reuse the ViewHolder stored in the view tag.
 */
package com.obtetor.shop.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MDateTimeUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.model.OrderStateModel;

import java.util.ArrayList;

public class OrderStateAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	ArrayList<OrderStateModel> list;
	MAsyncImageLoaderUtil mAsyncImageLoaderUtil;
	/**
	 * Shared holder field, reassigned on every getView call for the row being bound.
	 */
	ViewHolder holder;

	public OrderStateAdapter(Context context, ArrayList<OrderStateModel> list1) {
		this.list = list1;
		mInflater = LayoutInflater.from(context);
		mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
	}

	@Override
	public int getCount() {
		// The size of the given log list; a null list throws here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_state_adapter, null);
			holder = new ViewHolder();
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_order_state);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_order_state_time);
			holder.iv_state = (ImageView) convertView
					.findViewById(R.id.iv_order_state);
			holder.line_top = convertView.findViewById(R.id.line_top);
			holder.line_bottom = convertView.findViewById(R.id.line_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderStateModel model = list.get(position);
		holder.tv_state.setText(model.log_msg);
		holder.tv_time.setText(MDateTimeUtil.getYMdHm(model.log_time));

		// The single-entry case is checked first, so one row gets a selected dot and no lines at
		// all.
		if (getCount() == 1) {
			holder.iv_state.setBackgroundResource(R.drawable.guide_selected);
			holder.line_top.setVisibility(View.INVISIBLE);
			holder.line_bottom.setVisibility(View.INVISIBLE);
		} else if (position == 0) {
			holder.iv_state.setBackgroundResource(R.drawable.guide_selected);
			holder.line_top.setVisibility(View.INVISIBLE);
			holder.line_bottom.setVisibility(View.VISIBLE);
		} else if (position == getCount() - 1) {
			holder.line_top.setVisibility(View.VISIBLE);
			holder.iv_state.setBackgroundResource(R.drawable.guide_no_selected);
			holder.line_bottom.setVisibility(View.INVISIBLE);
		} else {

			holder.line_top.setVisibility(View.VISIBLE);
			holder.iv_state.setBackgroundResource(R.drawable.guide_no_selected);
			holder.line_bottom.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tv_state;
		TextView tv_time;
		ImageView iv_state;
		View line_top;
		View line_bottom;
	}

}
