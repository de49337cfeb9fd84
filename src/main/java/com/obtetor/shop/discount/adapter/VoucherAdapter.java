/*
 * Binds a list of VoucherModel to rows of voucher_list_adapter, with at most one row selected.
 * mLastPosition holds that row index, or -1 for none. A tap on a row or on its radio button calls
 * changeImageVisable, which toggles the index and calls notifyDataSetChanged. getView then sets
 * every visible radio button's checked state from mLastPosition, so only the matching row shows as
 * checked. The activity seeds the index with setChooseItem and reads it back with getChooseItem.
 */
package com.obtetor.shop.discount.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.utils.MDateTimeUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.discount.model.VoucherModel;

import java.util.ArrayList;

public class VoucherAdapter extends BaseAdapter
{

  LayoutInflater     mInflater = null;
  ArrayList<VoucherModel> list;
  private Context mContext;
  private boolean isChoose=false;

  /**
   * Either -1 or an index into list. setChooseItem stores any int without a range check.
   */
  private int mLastPosition = -1;           //标记上一次选的位置
  
  /**
   * This constructor turns choice mode off, so no radio buttons are shown.
   */
  public VoucherAdapter(Context context, ArrayList<VoucherModel> list)
  {
    this.list = list;
    mContext = context;
    this.mInflater = LayoutInflater.from(context);
    isChoose=false;
  }
  
  public VoucherAdapter(Context context, ArrayList<VoucherModel> list,boolean isChoose)
  {
    this.list = list;
    mContext = context;
    this.mInflater = LayoutInflater.from(context);
    this.isChoose=isChoose;
  }

  @Override
  public int getCount()
  {
    return list.size();
  }

  /**
   * Rows are bound straight from list in getView. getItem returns null for every position.
   */
  @Override
  public Object getItem(int position)
  {
    return null;
  }

  @Override
  public long getItemId(int position)
  {
    return 0;
  }
  
  private class ViewHolder
  {
    TextView tv_limit;
    TextView tv_name;
    TextView tv_number;
    TextView tv_price;
    TextView tv_time;
    RadioButton rb_use;
    TextView tv_type;
  }

  @Override
  public View getView(final int position, View view, ViewGroup parent)
  {
    ViewHolder holder;
    // Recycled rows reuse the holder kept in the view's tag, which avoids repeated findViewById
    // lookups.
    if (view == null)
    {
      view = mInflater.inflate(R.layout.voucher_list_adapter, null);
      holder = new ViewHolder();
      holder.tv_name = (TextView) view.findViewById(R.id.tv_use_place);
      holder.tv_price = (TextView) view.findViewById(R.id.tv_voucher_price);
      holder.tv_limit = (TextView) view.findViewById(R.id.tv_voucher_limit);
      holder.tv_time = (TextView) view.findViewById(R.id.tv_time_limit);
      holder.rb_use = (RadioButton) view.findViewById(R.id.rb_voucher_use);
      holder.tv_number = (TextView) view.findViewById(R.id.tv_order_number_limit);
      holder.tv_type = (TextView) view.findViewById(R.id.tv_use_type);
      view.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) view.getTag();
    }
    VoucherModel item = list.get(position);
    // A null store_id shows one text, "0" shows the all-stores text, and any other value shows the
    // store name followed by a suffix.
    if(item.store_id == null){
    	holder.tv_name.setText(mContext.getString(R.string.discount_use_way_this));
    }else if(item.store_id.equals("0")){
    	holder.tv_name.setText(mContext.getString(R.string.discount_all_store));
    }else{
    	holder.tv_name.setText(item.store_name+mContext.getString(R.string.discount_use_way));
    }
    // The date range is shown as start, separator, end, each formatted by MDateTimeUtil.
    holder.tv_time.setText(MDateTimeUtil.getYYMMddEN(item.start_time)+mContext.getString(R.string.discount_time_sign)+MDateTimeUtil.getYYMMddEN(item.end_time));
    // The price is styled through HTML: the currency unit and the enlarged amount are both drawn
    // in one font color.
    holder.tv_price.setText(Html
        .fromHtml("<font color='#f8b551'>"+mContext.getString(R.string.money_unit)+ "<big>" + item.price + "</big></font>"));
    holder.tv_limit.setText(mContext.getString(R.string.all) + item.user_limit+mContext.getString(R.string.subtract));
    holder.tv_number.setText(mContext.getString(R.string.voucher_order_id)+item.order_id);
    holder.tv_type.setText(item.type);
    if(isChoose){
    	holder.rb_use.setVisibility(View.VISIBLE);
    	// The listener is set again on each bind because the position it captures changes when a
    	// view is recycled.
    	holder.rb_use.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			changeImageVisable(position);
    		}
    	});
    }else{
    	holder.rb_use.setVisibility(View.GONE);
    }
    // The checked state is set in both branches because a recycled view keeps whatever state its
    // last row had.
    if(position==mLastPosition){
    	GJCLOG.v(position+"vs"+mLastPosition);
    	holder.rb_use.setChecked(true);
    }
    else{
    	GJCLOG.v(position+"vs"+mLastPosition);
    	holder.rb_use.setChecked(false);
    }
    return view;
  }
  /**
   * Example: with mLastPosition at 2, a tap on 4 sets it to 4, and a second tap on 4 sets it back
   * to -1.
   */
  public void changeImageVisable(int position) {
	  if(position!=mLastPosition){
		  mLastPosition = position;  //记录单选键位置
	  }
	  else{
		  GJCLOG.v("-1-1-1-1");
		  mLastPosition=-1;
	  }
	  notifyDataSetChanged();
  }
  public int getChooseItem(){
	  return this.mLastPosition;
  }
  
  /**
   * Does not refresh the list, so it has to be called before the adapter is attached, as the
   * activity does.
   */
  public void setChooseItem(int pos){
	  this.mLastPosition = pos;
  }
}
