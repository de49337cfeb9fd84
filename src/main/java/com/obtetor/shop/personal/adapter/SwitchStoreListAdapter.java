/*
 * Binds StoreModel entries into rows of the switch_store_list_adapter layout, reusing recycled
 * rows through a ViewHolder stored as each row's tag. Unlike FavoritesStoreListAdapter, every text
 * line is shown: the free-shipping threshold worded by delivery plan, the delivery time in
 * minutes, the delivery fee or a no-fee note, and a distance without the "about" prefix. The
 * private helpers build activity-tag labels and icons into row layouts, chaining icons through
 * fixed numeric view ids so that each new icon is placed to the right of the one before it.
 */
package com.obtetor.shop.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.store.model.StoreActivityModel;
import com.obtetor.shop.store.model.StoreModel;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SwitchStoreListAdapter extends BaseAdapter {

	private ArrayList<StoreModel> list;

	private Context mContext;

	private LayoutInflater mInflater = null;

	private StoreModel model;

	private MAsyncImageLoaderUtil mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();

	public SwitchStoreListAdapter(Context context, ArrayList<StoreModel> list) {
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

	private class ViewHolder {
		TextView tv_store_name;
		TextView tv_transport_price;
		TextView tv_transport_time;
		TextView tv_distribution_rates;
		TextView tv_store_address;
		TextView tv_store_distance;
		ImageView iv_store_pic;
		RelativeLayout rl_switch_store_list_adapter_detail;
		LinearLayout ll_store_list_adapter;
		RelativeLayout rl_switch_store_list_adapter;

		ImageView iv_detail;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		model = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.switch_store_list_adapter, null);
			holder = new ViewHolder();
			holder.tv_store_name = (TextView) convertView.findViewById(R.id.tv_switch_store_name);
			holder.tv_transport_price = (TextView) convertView.findViewById(R.id.tv_switch_store_transport_price);
			holder.tv_transport_time = (TextView) convertView.findViewById(R.id.tv_switch_store_transport_time);
			holder.tv_distribution_rates = (TextView) convertView.findViewById(R.id.tv_switch_store_distribution_rates);
			holder.tv_store_address = (TextView) convertView.findViewById(R.id.tv_switch_store_address);
			holder.tv_store_distance = (TextView) convertView.findViewById(R.id.tv_switch_store_distance);
			holder.iv_store_pic = (ImageView) convertView.findViewById(R.id.iv_switch_store_pic);
			holder.rl_switch_store_list_adapter_detail = (RelativeLayout) convertView
					.findViewById(R.id.rl_switch_store_list_adapter_detail);
			holder.ll_store_list_adapter = (LinearLayout) convertView
					.findViewById(R.id.llt_switch_store_list_adapter_detail);
			holder.rl_switch_store_list_adapter = (RelativeLayout) convertView
					.findViewById(R.id.rl_switch_store_list_adapter);

			holder.iv_detail = (ImageView) convertView.findViewById(R.id.ib_switch_store_list_detail);
			holder.iv_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mAsyncImageLoaderUtil.loadImageAsyncStore(model.store_label, holder.iv_store_pic);
		holder.tv_store_name.setText(model.store_name);
		// A delivery_plan of 1 shows only the free-shipping threshold ("free shipping over X"),
		// while any other value also puts the minimum order amount store_start_price in front.
		if (model.delivery_plan == 1) {
			holder.tv_transport_price.setText("满" + model.store_free_price + "免运费");
		} else {
			holder.tv_transport_price.setText(model.store_start_price + "起送满" + model.store_free_price + "免运费");
		}

		// The suffix marks the value from StoreModel.getTime as minutes until delivery.
		holder.tv_transport_time.setText(StoreModel.getTime(model.store_delivery_time) + "分钟送达");
		// Matches the string "0.00" exactly, so a zero fee written any other way, such as "0",
		// shows as a fee amount, and a null store_post_price throws here.
		if (model.store_post_price.equals("0.00")) {
			holder.tv_distribution_rates.setText("免配送费");
		} else {
			holder.tv_distribution_rates.setText(model.store_post_price + "元配送费");
		}
		holder.tv_store_address.setText(model.store_address);

		// Same split as in FavoritesStoreListAdapter: 1250 shows as 1.3 followed by the kilometer
		// string, and values up to 1000 print as they stand followed by the meter string.
		if (model.distance > 1000) {
			MXPLOG.i("" + model.distance);
			float dt = model.distance / 1000f;
			BigDecimal b = new BigDecimal(dt);
			double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.tv_store_distance.setText(f1 + MResUtil.getString(R.string.kilometer));
		} else {
			holder.tv_store_distance.setText(model.distance + MResUtil.getString(R.string.meter));
		}
		return convertView;
	}

	/**
	 * Adds one label to llt and one bottom icon to rlt for each activity tag, then a single icon
	 * beside the store name in topRlt. Bottom icon ids run 210, 211 and on in tag order so each
	 * icon can anchor to the one before it. With no tags, only the top icon is added.
	 */
	private void handleActivity(StoreModel model, LinearLayout llt, RelativeLayout rlt, RelativeLayout topRlt) {
		int length = model.activity_tag.size();
		// ids of the bottom icons start at 210 and are chained one after another
		int startId = 210;
		for (int i = 0; i < length; i++) {
			addViewInLinear(llt, model.activity_tag.get(i));
			addViewInRelativeBottom(rlt, model.activity_tag.get(i), R.id.tv_switch_store_address, startId);
			startId++;
		}
		addViewInRelative(topRlt, 1, R.id.tv_switch_store_name);
	}

	/**
	 * Adds length icons with ids from 110 upward: the first sits right of rootViewId, each later
	 * one right of its predecessor, and all are bottom-aligned with rootViewId. A length of 0 or
	 * less adds nothing. For length 3 the ids are 110, 111 and 112, with 112 right of 111.
	 */
	private void addViewInRelative(RelativeLayout mainLayout, int length, int rootViewId) {
		int start = 110;
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				ImageView imgApple2 = new ImageView(mContext);
				imgApple2.setImageResource(R.drawable.order_press);
				imgApple2.setId(start + i);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				if (i == 0) {
					lp1.addRule(RelativeLayout.RIGHT_OF, rootViewId);
				} else {
					lp1.addRule(RelativeLayout.RIGHT_OF, i + start - 1);
				}
				lp1.addRule(RelativeLayout.ALIGN_BOTTOM, rootViewId);

				mainLayout.addView(imgApple2, lp1);
			}
		}
	}

	private void addViewInRelativeBottom(RelativeLayout mainLayout, StoreActivityModel activity_tag, int rootViewId,
			int id) {

		ImageView imgApple2 = new ImageView(mContext);
		imgApple2.setImageResource(R.drawable.order_press);
		imgApple2.setId(id);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Id 210 marks the first icon, which is anchored below rootViewId. Every later id is
		// placed 10 pixels right of the icon whose id is one lower, so ids must arrive
		// consecutively starting at 210.
		if (id == 210) {
			lp1.addRule(RelativeLayout.BELOW, rootViewId);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			lp1.leftMargin = 10;
			lp1.addRule(RelativeLayout.RIGHT_OF, id - 1);
		}
		// Applied to every icon, so all of them also sit on the parent's bottom edge, with a 15
		// pixel top margin.
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp1.topMargin = 15;
		mainLayout.addView(imgApple2, lp1);

	}

	private void addViewInLinear(LinearLayout mainLayout, StoreActivityModel activity_tag) {
		TextView tv = new TextView(mContext);
		tv.setText(activity_tag.info);
		// The order_press drawable goes on the left of the text at its intrinsic size.
		tv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.order_press), null,
				null, null);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.addView(tv, lp1);
	}

}
