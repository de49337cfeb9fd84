/*
 * Binds a list of GoodsModel items to rows of the order_goods_adapter layout. Each row shows
 * quantity, name, price, note and a logo loaded asynchronously, plus a presell button whose
 * visibility depends on is_booking. Recycled rows keep their view lookups in a ViewHolder stored
 * as the view tag.
 */
package com.obtetor.shop.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.model.GoodsModel;

import java.util.ArrayList;

public class OrderGoodsAdapter extends BaseAdapter {
	MAsyncImageLoaderUtil mAsyncImageLoaderUtil;
	LayoutInflater mInflater = null;
	ArrayList<GoodsModel> list;
	/**
	 * Shared holder field, reassigned on every getView call; it only refers to the row currently
	 * being bound.
	 */
	ViewHolder holder;

	public OrderGoodsAdapter(Context context, ArrayList<GoodsModel> list1) {
		this.list = list1;
		mInflater = LayoutInflater.from(context);
		mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();

	}

	@Override
	public int getCount() {
		// The row count comes straight from the list passed in, so a null list throws here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item and id 0 for every position, so callers cannot look items up through the
		// adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_goods_adapter, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_goods_adapter_name);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_goods_adapter_price);
			holder.tv_num = (TextView) convertView
					.findViewById(R.id.tv_goods_count);
			holder.tv_introduce = (TextView) convertView
					.findViewById(R.id.tv_goods_adapter_introduce);
			holder.btn_presell = (Button) convertView
					.findViewById(R.id.btn_goods_adapter_presell);
			holder.iv_logo = (ImageView) convertView
					.findViewById(R.id.iv_goods_adapter_logo);
			// The holder is saved as the tag so that a recycled view skips the findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GoodsModel model = list.get(position);
		holder.tv_num.setText("x" + model.goods_num);
		// Loading is asynchronous, so the image may arrive after the row has been bound.
		mAsyncImageLoaderUtil.loadImageAsync(model.goods_image, holder.iv_logo);
		holder.tv_name.setText(model.goods_name);
		holder.tv_price.setText(model.goods_price);
		holder.tv_introduce.setText(model.goods_note);
		// The presell button is hidden when is_booking is null or "0" and shown for any other
		// value. For example, "1" shows it.
		if (model.is_booking == null || model.is_booking.equals("0")) {
			holder.btn_presell.setVisibility(View.GONE);
		} else {
			holder.btn_presell.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_num;
		TextView tv_name;
		TextView tv_price;
		TextView tv_introduce;
		Button btn_presell;
		ImageView iv_logo;
	}

}
