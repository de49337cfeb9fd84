/*
 * Binds category models to rows of picture and name. Each row's two child views are kept in a
 * holder stored as the row's tag, so recycled rows skip the view lookups. Every row's picture goes
 * through the one image loader this adapter creates in its constructor.
 */
package com.obtetor.shop.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.model.GoodsCateModel;

import java.util.ArrayList;

/**
 * Category list of the business home page: each row shows the category picture and name. Clicks
 * are handled by the list's owner, which reads its own list by position.
 */
public class HomeGoodsCateAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	ArrayList<GoodsCateModel> list = null;
	MAsyncImageLoaderUtil mAsyncImageLoaderUtil = null;

	public HomeGoodsCateAdapter(Context context, ArrayList<GoodsCateModel> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_goods_cate_adapter, par, false);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_home_goods_cate_adapter_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_home_goods_cate_adapter_name);
			// The holder rides on the view's tag, and the else branch reads it back. That works
			// only because every convertView handed back was first made by this branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsCateModel model = list.get(position);
		// Called on every bind, recycled rows included, so a reused ImageView is handed the
		// picture of its current position.
		mAsyncImageLoaderUtil.loadImageAsync(model.stc_pic, holder.iv_pic);
		holder.tv_name.setText(model.stc_name);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_pic;
		TextView tv_name;
	}
}
