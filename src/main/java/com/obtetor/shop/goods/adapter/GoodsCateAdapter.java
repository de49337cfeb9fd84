/*
 * Shows a list of GoodsModel categories as rows, each with a name, a count badge and a highlight
 * for one selected position. getView inflates goods_cate_adapter only when no recycled row is
 * given, and keeps the row's views in a ViewHolder stored as the row's tag. The badge number comes
 * from ShoppingCartAPI.getNumByCate, looked up by the entry's stc_id. The caller picks the
 * highlighted row with setSelectedPos.
 */
package com.obtetor.shop.goods.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.model.GoodsCateModel;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsCateAdapter extends BaseAdapter{

	LayoutInflater mInflater = null;
	Context context = null;
	ArrayList<GoodsCateModel> list = null;
	MAsyncImageLoaderUtil mAsyncImageLoaderUtil = null;
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPos is called.
	 */
	private int mSelectedPos = 0;
	
	
	
	/**
	 * Only stores the index. Rows take on the new highlight on their next getView, so the caller
	 * must have the list redrawn.
	 */
	public void setSelectedPos(int pos) {
		mSelectedPos = pos;
	}

	/**
	 * The list is kept by reference, so getCount and getView see any later changes the caller
	 * makes to it.
	 */
	public GoodsCateAdapter(Context context, ArrayList<GoodsCateModel> list){
		this.context = context;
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.goods_cate_adapter, null);
			holder = new ViewHolder();

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_goods_cate_name);
			holder.ll_good_cate = (LinearLayout) convertView.findViewById(R.id.ll_good_cate_adapter);
			holder.iv_good_green = (ImageView) convertView.findViewById(R.id.iv_good_cate_adapter_green);
			// The badge is attached to the name text and is created only once per inflated row. A
			// recycled row reuses it through the tag.
			holder.badgeView = new BadgeView(context,holder.tv_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		GoodsCateModel model = list.get(position);
		holder.tv_name.setText(model.stc_name);
		// The badge shows only when the id and name are non-null, the map is non-null and the
		// count is above 0. For example, a count of 3 shows "3" and a count of 0 hides it. Every
		// other path hides it, which clears a badge left on a recycled row.
		if(model.stc_id!=null && model.stc_name!=null){
			HashMap<String,Integer> mHashMap = ShoppingCartAPI.getNumByCate(model.stc_id);
			if(mHashMap!=null){
				int num = mHashMap.get(model.stc_id);
				if(num>0){
					holder.badgeView.setText(String.valueOf(num));
					holder.badgeView.setTextSize(10f);
					holder.badgeView.setBadgeBackgroundColor(MResUtil.getColor(R.color.btn_common_green_pressed));
					holder.badgeView.show();									
				}else
					holder.badgeView.hide();					
				// Checked after the count branch, so the main_hot_goods category never shows a
				// badge, even when its count is positive.
				if(model.stc_name.equals(context.getString(R.string.main_hot_goods)))
					holder.badgeView.hide();
			}else
				holder.badgeView.hide();
		}else
			holder.badgeView.hide();
		
		// Both branches set the background, text colour and marker visibility, so a recycled row
		// never keeps the styling of the row it last showed.
		if (mSelectedPos == position) {
			holder.ll_good_cate.setBackgroundColor(MResUtil.getColor(R.color.white));
			holder.tv_name.setTextColor(Color.parseColor("#35b15b"));
			holder.iv_good_green.setVisibility(View.VISIBLE);
		} else {
			holder.tv_name.setTextColor(Color.parseColor("#323232"));
			holder.ll_good_cate.setBackgroundColor(Color.parseColor("#f5f5f5"));
			holder.iv_good_green.setVisibility(View.GONE);
		}
		
		// Removes all four compound drawables from the name on every bind.
		holder.tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		return convertView;
	}
	
	private class ViewHolder{

		TextView tv_name;
		ImageView iv_cate_number;
		BadgeView badgeView;
		
		LinearLayout ll_good_cate;
		ImageView iv_good_green;
	}

}
