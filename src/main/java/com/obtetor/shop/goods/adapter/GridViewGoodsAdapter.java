/*
 * Shows GoodsModel items as grid cells from gridview_goods_adapter, each with image, name, unit,
 * price, a purchase state, a limit badge and a quantity control. Each getView reuses or creates
 * the cell's ViewHolder and copies add_num from the cart through ShoppingCartAPI.getModelById. It
 * then loads or resets the image, sets the purchase-state views, and builds a new
 * GoodsAddReduceView whose callbacks drive the restriction prompt. It fills the text fields last.
 * Tapping the image shows GoodsDetailFragment through the FragmentManager passed in. The pre-sell
 * button starts GoodsPresellActivity with the model in a Bundle.
 */
package com.obtetor.shop.goods.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.GoodsPresellActivity;
import com.obtetor.shop.goods.fragment.GoodsDetailFragment;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.order.util.MNumberKeepDigits;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.shoppingcart.view.GoodsAddReduceView;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class GridViewGoodsAdapter extends BaseAdapter{

	LayoutInflater mInflater = null;
	ArrayList<GoodsModel> list;
	MAsyncImageLoaderUtil mAsyncImageLoaderUtil = null;
	/**
	 * Used only to show the goods detail dialog from an image tap.
	 */
	FragmentManager fm;
	private Context mContext;


	/**
	 * The list is kept by reference, and image taps read the item from it when the click happens.
	 */
	public GridViewGoodsAdapter(Context context, ArrayList<GoodsModel> list, FragmentManager fragmentManager){
		this.list = list;
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
		this.fm = fragmentManager;
		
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
	public View getView(final int position, View convertView, ViewGroup par) {
		ViewHolder holder = null;
		if(convertView == null){
			// Views are looked up only for a new cell. A recycled cell gets its holder back from
			// the tag.
			convertView = mInflater.inflate(R.layout.gridview_goods_adapter, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_goods_adapter_name);
			holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_goods_adapter_unit);
			holder.tv_if_buy = (TextView) convertView.findViewById(R.id.tv_goods_adapter_if_buy_infor);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_goods_adapter_price);
			holder.tv_restriction_prompt= (TextView) convertView.findViewById(R.id.tv_goods_adapter_restriction_prompt);
			holder.ll_goods_count = (RelativeLayout) convertView.findViewById(R.id.ll_goods_adapter_num);
			holder.iv_logo= (ImageView) convertView.findViewById(R.id.iv_goods_adapter_logo);
			holder.iv_restriction =(ImageView) convertView.findViewById(R.id.iv_goods_adapter_restriction);
			holder.rl_goods_adapter = (RelativeLayout) convertView.findViewById(R.id.rl_goods_adapter);
			holder.rl_restriction_prompt=(RelativeLayout) convertView.findViewById(R.id.rl_goods_adapter_restriction_prompt);
			holder.tv_unit= (TextView) convertView.findViewById(R.id.tv_goods_adapter_unit);
			holder.btn_goods_presell = (Button) convertView.findViewById(R.id.btn_goods_adapter_presell);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final GoodsModel model = list.get(position);
		// Copying add_num on every bind keeps the quantity in step with the cart. Goods that are
		// not in the cart are set back to 0.
		if(ShoppingCartAPI.getModelById(model.goods_id) != null) {
			model.add_num = ShoppingCartAPI.getModelById(model.goods_id).add_num;
		} else {
			model.add_num = 0;
		}
		// The image is loaded only for goods that have a real (non-placeholder) image
		if(model.goods_image_url.equals("http://shop-a.example/data/upload/shop/common/default_goods_image_160.gif")||
				model.goods_image_url_big.equals("http://shop-a.example/data/upload/shop/common/default_goods_image_160.gif")||
				model.goods_image_url.equals("http://shop-b.example/data/upload/shop/common/default_goods_image_160.gif")||
				model.goods_image_url_big.equals("http://shop-b.example/data/upload/shop/common/default_goods_image_360.gif")||
				model.goods_image_url.equals("http://shop-a.example/data/upload/shop/store/goods/1016/2014/12/30/1016_04732775378495254_160.jpg")||
				model.goods_image_url_big.equals("http://shop-a.example/data/upload/shop/store/goods/1016/2014/12/30/1016_04732775378495254_360.jpg")){
			// Unlike the list row, the logo container stays visible; placeholder goods show the
			// no-image picture (an empty url, which also drops a recycled cell's pending load) and
			// no click listener.
			MXPLOG.i("goods_image_url gone");
			mAsyncImageLoaderUtil.loadImageAsync(null, holder.iv_logo);
			// Clears any listener left from an earlier item that had a real image, so a
			// placeholder cell opens no detail dialog.
			holder.iv_logo.setOnClickListener(null);
		}else{
			MXPLOG.i("goods_image_url visible");
			// A final copy lets the load callback and the click listener share this cell's holder.
			// The cached bitmap belongs to the cell view, not to the item.
			final ViewHolder holder1 = holder;
			mAsyncImageLoaderUtil.loadImageAsync(model.goods_image_url, holder.iv_logo,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Caches the loaded bitmap so that a later tap can pass it to the
							// detail dialog.
							holder1.mBitmap = loadedImage;
						}
					});
			holder.iv_logo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoodsDetailFragment goodsDetailFragment;
					// Before loading finishes, the dialog gets null instead of a bitmap. The item
					// comes from the list at click time, using the position captured at bind time.
					if(holder1.mBitmap != null) {
						goodsDetailFragment = GoodsDetailFragment.newInstance(list.get(position),holder1.mBitmap, true);
					}else {
						goodsDetailFragment = GoodsDetailFragment.newInstance(list.get(position),null, true);
					}
					goodsDetailFragment.show(fm, "dialog");
				}
			});
			
		}
		
		MXPLOG.i("goods_booking_type:"+model.goods_booking_type);
		// Same three-way choice as the list row. If if_buy is 1 and goods_open_booking is null or
		// "0", the quantity control shows. If if_buy is 1 and goods_open_booking has another
		// value, the pre-sell button shows. If if_buy is anything else, tv_if_buy shows its fixed
		// text.
		if(model.if_buy == 1){
			if (model.goods_open_booking == null || model.goods_open_booking.equals("0")) {
				holder.btn_goods_presell.setVisibility(View.GONE);
				holder.ll_goods_count.setVisibility(View.VISIBLE);
				holder.tv_if_buy.setVisibility(View.GONE);
			}else{
				holder.btn_goods_presell.setVisibility(View.VISIBLE);
				holder.ll_goods_count.setVisibility(View.GONE);
				holder.tv_if_buy.setVisibility(View.GONE);
			}
		}else{
			holder.btn_goods_presell.setVisibility(View.GONE);
			holder.ll_goods_count.setVisibility(View.GONE);
			holder.tv_if_buy.setVisibility(View.VISIBLE);
			holder.tv_if_buy.setText("补货中");
		}
		// Replaced on every bind, so the button always opens the pre-sell screen for the model now
		// in the cell.
		holder.btn_goods_presell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("goods_model", model);
				MActivityUtil.startActivity(mContext, GoodsPresellActivity.class, bundle);
			}
		});
		
		// INVISIBLE keeps the prompt's space, so the cell's height stays the same when the prompt
		// shows or hides. The off callback below uses INVISIBLE for the same reason.
		holder.rl_restriction_prompt.setVisibility(View.INVISIBLE);
		// A new instance is made on each getView and replaces the one left on the holder by the
		// cell's previous bind.
		holder.goodsAddReduceView = new GoodsAddReduceView(mContext, holder.ll_goods_count, model.goods_id, true);
		holder.goodsAddReduceView.setData(model);
		final ViewHolder holder1 = holder;
		// The limit prompts join a string resource, goods_limit_num and the piece resource. For
		// example, a limit of 5 reads goods_restriction_two + "5" + shopping_cart_piece. The
		// already-bought prompt uses a single resource.
		holder.goodsAddReduceView.setOnRestrictionPrompt(new GoodsAddReduceView.OnRestrictionPrompt() {
			@Override
			public void setOneOnShowRestrictionPrompt() {
				holder1.rl_restriction_prompt.setVisibility(View.VISIBLE);
				holder1.tv_restriction_prompt.setText(MResUtil.getString(R.string.goods_restriction_one)+model.goods_limit_num +MResUtil.getString(R.string.shopping_cart_piece));
			}
			@Override
			public void setOffShowRestrictionPrompt() {
				holder1.rl_restriction_prompt.setVisibility(View.INVISIBLE);
			}
			@Override
			public void setTwoOnShowRestrictionPrompt() {
				holder1.rl_restriction_prompt.setVisibility(View.VISIBLE);
				holder1.tv_restriction_prompt.setText(MResUtil.getString(R.string.goods_restriction_two)+model.goods_limit_num +MResUtil.getString(R.string.shopping_cart_piece));
			}
			@Override
			public void setOneOnShowHasBuy() {
				holder1.rl_restriction_prompt.setVisibility(View.VISIBLE);
				holder1.tv_restriction_prompt.setText(MResUtil.getString(R.string.goods_restriction_one_buyed));
			}
		});
		// A goods_limit_buy of "1" or "2" chooses the badge drawable. Null or any other value
		// hides the badge.
		if (model.goods_limit_buy!=null&&model.goods_limit_buy.equals("1")) {
			holder.iv_restriction.setVisibility(View.VISIBLE);
			holder.iv_restriction.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.restriction_one));
		} else if(model.goods_limit_buy!=null&&model.goods_limit_buy.equals("2")) {
			holder.iv_restriction.setVisibility(View.VISIBLE);
			holder.iv_restriction.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.restriction_two));
	    }else{
	    	holder.iv_restriction.setVisibility(View.GONE);
	    }
		holder.tv_name.setText(model.goods_name);
		// Unlike the list row, the unit has its own text view, so the price text below has no
		// "/unit" suffix.
		holder.tv_unit.setText(model.goods_unit);
		// Red HTML text made of money_unit and the enlarged price from
		// MNumberKeepDigits.priceKeepDigits.
		holder.tv_price.setText(Html.fromHtml("<font color='#fd5050'>"
				+ mContext.getResources().getString(R.string.money_unit) + "<big>"
				+ MNumberKeepDigits.priceKeepDigits(model.goods_price) + "</big></font>"));
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_name;
		TextView tv_unit;
		TextView tv_price;
		TextView tv_if_buy;
		TextView tv_restriction_prompt;
		Button btn_goods_presell;
		RelativeLayout ll_goods_count;
		ImageView iv_logo;
		ImageView iv_restriction;
		
		RelativeLayout rl_goods_adapter;
		RelativeLayout rl_goods_logo;
		RelativeLayout rl_restriction_prompt;
		GoodsAddReduceView goodsAddReduceView;
		
		/**
		 * Last bitmap loaded into this cell's image, handed to the detail dialog on a tap.
		 */
		Bitmap mBitmap;
	}

}
