/*
 * Builds a short goods summary for an order row: the constructor keeps at most three items.
 * getView renders the first two as name, quantity and line total, and renders the row at index
 * limit as a dotted placeholder. The line total is computed exactly with BigDecimal from the price
 * and quantity strings.
 */
package com.obtetor.shop.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.model.GoodsModel;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderListGoodsAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	GoodsModel model;
	ArrayList<GoodsModel> list = new ArrayList<GoodsModel>();
	/**
	 * Index of the placeholder row. Up to limit + 1 items are kept.
	 */
	int limit = 2;

	public OrderListGoodsAdapter(Context context, ArrayList<GoodsModel> list1) {
		// More than limit + 1 (3) goods: the first three are copied into the field's own list. For
		// example, five goods give three rows. Three or fewer: the caller's list itself is kept.
		if (list1.size() > limit + 1) {
			for (int i = 0; i <= limit; i++)
				list.add(list1.get(i));
		} else
			list = list1;
		this.context = context;
		mInflater = LayoutInflater.from(context);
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

	/**
	 * Set in the constructor and used to read the currency unit string.
	 */
	Context context;

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.order_adapter_goods_adapter, null);
			holder = new ViewHolder();
			holder.tv_good_name = (TextView) convertView
					.findViewById(R.id.tv_good_name);
			holder.tv_good_count = (TextView) convertView
					.findViewById(R.id.tv_good_count);
			holder.tv_good_price = (TextView) convertView
					.findViewById(R.id.tv_good_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		model = list.get(position);
		// Row limit (index 2) always shows only the dots. With exactly three goods, the third good
		// is therefore drawn as the dots row.
		if (position == limit) {
			holder.tv_good_name.setVisibility(View.VISIBLE);
			holder.tv_good_name.setText(".........");
			holder.tv_good_count.setVisibility(View.GONE);
			holder.tv_good_price.setVisibility(View.GONE);
		} else if (position > limit) {
			holder.tv_good_name.setVisibility(View.GONE);
			holder.tv_good_count.setVisibility(View.GONE);
			holder.tv_good_price.setVisibility(View.GONE);
		} else {
			holder.tv_good_name.setVisibility(View.VISIBLE);
			holder.tv_good_count.setVisibility(View.VISIBLE);
			holder.tv_good_price.setVisibility(View.VISIBLE);
			holder.tv_good_name.setText(model.goods_name);
			holder.tv_good_count.setText("×" + model.goods_num);
			// Price and quantity strings must be valid decimals, or the BigDecimal constructor
			// throws NumberFormatException. For example, "2.50" × "3" shows the money unit
			// followed by 7.50.
			BigDecimal price = new BigDecimal(model.goods_price);
			BigDecimal count = new BigDecimal(model.goods_num);
			holder.tv_good_price.setText(context.getResources().getString(
					R.string.money_unit)
					+ price.multiply(count));
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tv_good_name;
		TextView tv_good_count;
		TextView tv_good_price;

	}

}
