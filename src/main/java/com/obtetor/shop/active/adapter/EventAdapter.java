/*
 * Binds a list of EventModel rows to list rows that show a title driven by a per-row TimeLimitUtil
 * countdown and a banner image loaded asynchronously. getView reuses recycled rows through a
 * ViewHolder kept in the view tag, and restarts a row's countdown only when that row is bound to a
 * different model object. When any row's countdown reports a refresh, the adapter passes it on to
 * the listener set through setOnOrderEventTimeLisner, which the owning screen uses to reload its
 * data.
 */
package com.obtetor.shop.active.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.TimeLimitUtil;
import com.obtetor.shop.active.model.EventModel;
import com.obtetor.shop.app_32.R;

import java.util.ArrayList;

public class EventAdapter extends BaseAdapter {

	Context context;
	/**
	 * The caller's list reference is kept as is, so items the owner appends become visible after
	 * notifyDataSetChanged.
	 */
	ArrayList<EventModel> list;
	MAsyncImageLoaderUtil mAsyncImageLoaderUtil;

	LayoutInflater mInflater = null;

	public EventAdapter(Context context, ArrayList<EventModel> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
	}

	IOnEventTimeFreshLisner mIOnEventTimeLisner = null;

	public void setOnOrderEventTimeLisner(IOnEventTimeFreshLisner ionListFreshLisner) {
		mIOnEventTimeLisner = ionListFreshLisner;
	}

	/**
	 * The listener is optional; with none set, refresh callbacks from row countdowns are dropped.
	 */
	private void notifyFresh() {
		if (mIOnEventTimeLisner != null) {
			mIOnEventTimeLisner.onFresh();
		}
	}

	public interface IOnEventTimeFreshLisner {
		void onFresh();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every position, so callers must look up
		// rows in their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		EventModel model = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.events_list_adapter, null);
			holder = new ViewHolder();

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_events_name);
			holder.iv_bg = (ImageView) convertView.findViewById(R.id.iv_events_list_bg);
			convertView.setTag(holder);
			// One countdown per row, replaced whenever the row is bound to another event.
			holder.tLimitUtil = new TimeLimitUtil();
			holder.tLimitUtil.setOnOrderButtonFreshLisner(new TimeLimitUtil.IOnOrderButtonFreshLisner() {

				@Override
				public void onFresh() {
					notifyFresh();
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		// Comparison is by identity: a recycled row already showing this same object keeps its
		// running countdown, while binding it to another object restarts the countdown on tv_name
		// with that model's countdown, state and title.
		if (holder.model != model) {
			holder.model = model;
			holder.tLimitUtil.countTime(holder.tv_name, model.activity_countdown, model.activity_state_id, model.activity_title);
		}
		
		// The banner load runs on every bind, even when the model is unchanged, so a recycled
		// ImageView always receives the banner for its current row.
		mAsyncImageLoaderUtil.loadImageAsync(model.activity_banner, holder.iv_bg);
		
		return convertView;
	}

	private class ViewHolder {

		TextView tv_name;
		ImageView iv_bg;
		TimeLimitUtil tLimitUtil;
		EventModel model;
	}
}
