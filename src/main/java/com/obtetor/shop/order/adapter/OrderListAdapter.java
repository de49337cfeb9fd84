/*
 * Binds the order list, one row per OrderModel: store name, colored state text, amount, formatted
 * creation time and store logo. Orders that are neither cancelled (0) nor state 40 also get an
 * OrderButton bar inside the row. Any refresh that bar requests is forwarded through notifyFresh
 * to the listener set with setOnOrderListFreshLisner.
 */
package com.obtetor.shop.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MDateTimeUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.model.OrderModel;
import com.obtetor.shop.order.view.OrderButton;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
	IOnOrderListFreshLisner mIOnOrderListFreshLisner;
	LayoutInflater mInflater = null;
	/**
	 * model, state and state_id are adapter-wide scratch fields, overwritten each time a row is
	 * bound.
	 */
	OrderModel model;
	String state;
	int mPosion;
	int state_id = 0;
	ArrayList<OrderModel> list;
	Context context;
	private MAsyncImageLoaderUtil mAsyncImageLoaderUtil;
	HttpResponse httpResponse;

	/**
	 * Implemented by the host to reload the list after a row's button action.
	 */
	public interface IOnOrderListFreshLisner {
		public void onFresh();
	}

	public OrderListAdapter(Context context, ArrayList<OrderModel> list) {
		this.list = list;
		this.context = context;
		mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
		httpResponse = new HttpResponse(context);
		mInflater = LayoutInflater.from(context);
	}

	public void setOnOrderListFreshLisner(IOnOrderListFreshLisner ionListFreshLisner) {
		mIOnOrderListFreshLisner = ionListFreshLisner;
	}

	/**
	 * Does nothing when no listener has been registered.
	 */
	private void notifyFresh() {
		if (mIOnOrderListFreshLisner != null) {
			mIOnOrderListFreshLisner.onFresh();
		}
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_list_adapter, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_order_name);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_order_state);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_order_money);
			holder.iv_logo = (ImageView) convertView
					.findViewById(R.id.iv_order_list_logo);
			holder.llt_buttons = (LinearLayout) convertView
					.findViewById(R.id.llt_order_buttons);
			holder.line_bottom = convertView
					.findViewById(R.id.line_order_buttons);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Indexes the caller's list directly, so changes to that list show up after the next
		// notify or redraw.
		model = list.get(position);
		mAsyncImageLoaderUtil.loadImageAsyncStore(
				model.extend_store.store_logo, holder.iv_logo);
		state = model.order_state_desc;

		// order_state must parse as an integer, or parseInt throws NumberFormatException while the
		// row is drawn.
		state_id = Integer.parseInt(model.order_state);
		// A non-empty store_linjia_name is shown with store_name in brackets. For example, "A" and
		// "B" give "A(B)"; otherwise only store_name is shown.
		if (model.store_linjia_name == null
				|| model.store_linjia_name.equals("")) {
			holder.tv_name.setText(model.store_name);
		} else {
			holder.tv_name.setText(model.store_linjia_name + "("
					+ model.store_name + ")");
		}
		holder.tv_state.setText(state);
		// Cancelled orders (0) get the grey state text; every other state gets the green color
		// resource.
		if (state_id == 0) {
			holder.tv_state.setTextColor(context.getResources().getColor(
					R.color.grey));
		} else {
			holder.tv_state.setTextColor(context.getResources().getColor(
					R.color.btn_car_common_green_normal));
		}
		holder.tv_money.setText("¥" + model.order_amount);
		holder.tv_time.setText(MDateTimeUtil.getYMdHm(model.add_time));
		// States 0 and 40 hide the button bar and its divider. Every other state shows both and
		// builds a fresh OrderButton on each bind, because the row view may be recycled from
		// another order.
		if (state_id == 0 || state_id == 40) {
			holder.llt_buttons.setVisibility(View.GONE);
			holder.line_bottom.setVisibility(View.GONE);
		} else {
			holder.llt_buttons.setVisibility(View.VISIBLE);
			holder.line_bottom.setVisibility(View.VISIBLE);
			OrderButton orderButton = new OrderButton(context,
					holder.llt_buttons);
			// This three-argument setButton differs from the four-argument call used on the order
			// status screen.
			orderButton.setButton(state_id, model.extend_store.store_tel,
					model.order_id);
			orderButton
					.setOnOrderButtonFreshLisner(new OrderButton.IOnOrderButtonFreshLisner() {

						@Override
						public void onFresh() {
							notifyFresh();
						}
					});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_state;
		TextView tv_time;
		TextView tv_money;
		ImageView iv_logo;
		LinearLayout llt_buttons;
		View line_bottom;

	}

}
