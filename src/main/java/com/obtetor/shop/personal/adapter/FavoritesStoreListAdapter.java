/*
 * Adapts a list of StoreModel entries into rows of the switch_store_list_adapter layout. getView
 * either inflates a new row or reuses a recycled one, keeping its child views in a ViewHolder
 * stored as the row's tag. Each bind loads the store picture asynchronously, fills the name and
 * address, fills but hides the price, time and fee views, and writes the distance in meters or
 * kilometers after an "about" prefix. The list is held by reference, so getCount and getView read
 * whatever the caller's list holds when they run.
 */
package com.obtetor.shop.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.store.model.StoreModel;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FavoritesStoreListAdapter extends BaseAdapter {

	private ArrayList<StoreModel> list;

	private Context mContext;

	private LayoutInflater mInflater = null;

	/**
	 * Overwritten on every getView call with the row being bound, so it carries nothing from one
	 * call to the next.
	 */
	private StoreModel model;

	private MAsyncImageLoaderUtil mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();

	public FavoritesStoreListAdapter(Context context, ArrayList<StoreModel> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		MXPLOG.i("SwitchStoreListAdapter");
	}	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int item) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}
	
	/**
	 * Keeps a row's child views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		TextView tv_store_name;
		TextView tv_transport_price;
		TextView tv_transport_time;
		TextView tv_distribution_rates;
		TextView tv_store_address;
		TextView tv_store_distance;
		ImageView iv_store_pic;
		LinearLayout ll_store_list_adapter;

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.switch_store_list_adapter, null);
			holder = new ViewHolder();
			holder.tv_store_name = (TextView) convertView
					.findViewById(R.id.tv_switch_store_name);
			holder.tv_transport_price = (TextView) convertView
					.findViewById(R.id.tv_switch_store_transport_price);
			holder.tv_transport_time = (TextView ) convertView
					.findViewById(R.id.tv_switch_store_transport_time);
			holder.tv_distribution_rates = (TextView) convertView
					.findViewById(R.id.tv_switch_store_distribution_rates);
			holder.tv_store_address = (TextView) convertView
					.findViewById(R.id.tv_switch_store_address);
			holder.tv_store_distance = (TextView) convertView
					.findViewById(R.id.tv_switch_store_distance);
			holder.iv_store_pic = (ImageView) convertView
					.findViewById(R.id.iv_switch_store_pic);

			// Storing the holder as the tag is what lets the else branch get it back when this row
			// is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		model = list.get(position);
		MXPLOG.v("get view" + model.store_name);
		mAsyncImageLoaderUtil.loadImageAsync(model.store_label, holder.iv_store_pic);
		holder.tv_store_name.setText(model.store_name);
		holder.tv_transport_price.setText(model.store_free_price);
		// These three views get text but are hidden, so rows here show only picture, name, address
		// and distance.
		holder.tv_transport_price.setVisibility(View.GONE);
		holder.tv_transport_time.setText(StoreModel.getTime(model.store_delivery_time));
		holder.tv_transport_time.setVisibility(View.GONE);
		holder.tv_distribution_rates.setText(model.store_post_price);
		holder.tv_distribution_rates.setVisibility(View.GONE);
		holder.tv_store_address.setText(model.store_address);
		
		// Distances above 1000 switch to kilometers with one decimal, while exactly 1000 still
		// shows in meters.
		if (model.distance>1000) {
			MXPLOG.i(""+model.distance);
			float dt = model.distance/1000f;
			// BigDecimal takes the float's exact binary value and rounds half up to one place:
			// 1250 becomes 1.25f, which is exact, and shows as 1.3, while 1234 shows as 1.2.
			BigDecimal b = new BigDecimal(dt);  
			double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.tv_store_distance.setText(MResUtil.getString(R.string.about)+f1+MResUtil.getString(R.string.kilometer));
		}else{
			holder.tv_store_distance.setText(MResUtil.getString(R.string.about)+model.distance+MResUtil.getString(R.string.meter));
		}
		return convertView;
	}
	
}
