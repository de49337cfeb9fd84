/*
 * Binds each cart item to a row showing the name, unit price, a presell marker, a plus/minus
 * quantity control and the line total. Quantities are read again from ShoppingCartAPI on every
 * bind, so a row follows the cart rather than the list passed in. The screen's click callback is
 * handed to each row's quantity control, and this is how a change in one row triggers a refresh of
 * the whole screen.
 */
package com.obtetor.shop.shoppingcart.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.order.util.MNumberKeepDigits;
import com.obtetor.shop.shoppingcart.fragment.ShoppingOrderFragment;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.shoppingcart.view.GoodsAddReduceView;

import java.util.ArrayList;

public class ShoppingcartGoodsAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	ArrayList<GoodsModel> list;
	private Context mContext;
	private ShoppingOrderFragment.IOnShoppingcartButtonClick iButtonClick;

	public ShoppingcartGoodsAdapter(Context context,
			ArrayList<GoodsModel> list) {
		this.list = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setOnShoppingcartButtonClick(ShoppingOrderFragment.IOnShoppingcartButtonClick iButtonClick) {
		this.iButtonClick = iButtonClick;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item and a constant id; nothing here looks rows up by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup par) {

		final GoodsModel model = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.shoppingcart_goods_adapter, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_goods_adapter_name);// 商品名称
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_goods_adapter_price);// 商品价格
			holder.ll_goods_count = (RelativeLayout) convertView
					.findViewById(R.id.ll_shoppingcart_goods_adapter_num);// 加减按钮
			// The quantity control wraps the row's count layout and is kept in the holder, so a
			// recycled row reuses it. The goods id given here belongs to the item that first
			// inflated the row, and setData below rebinds the control to the current item.
			holder.goodsAddReduceView = new GoodsAddReduceView(mContext,
					holder.ll_goods_count,model.goods_id);
			holder.tv_price_total = (TextView) convertView
					.findViewById(R.id.tv_goods_adapter_price_total);// 总价
			holder.btn_goods_presell = (Button) convertView
					.findViewById(R.id.btn_goods_adapter_presell);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Goods no longer in the cart get a count of 0, which also makes their line total 0.
		if(ShoppingCartAPI.getModelById(model.goods_id)!=null){
			model.add_num = ShoppingCartAPI.getModelById(model.goods_id).add_num;
		}else{
			model.add_num = 0;
		}
		holder.goodsAddReduceView.setData(model);
		// Set only when the screen supplied a callback; otherwise the control keeps whatever
		// listener it already had.
		if (iButtonClick != null){
			holder.goodsAddReduceView.setOnShoppingcartButtonClick(iButtonClick);
		}
		// Any booking value other than null or "0" shows the presell button.
		if (model.goods_open_booking==null||model.goods_open_booking.equals("0")) {
			holder.btn_goods_presell.setVisibility(View.GONE);
		}else{
			holder.btn_goods_presell.setVisibility(View.VISIBLE);
		}
		holder.tv_name.setText(model.goods_name);
		holder.tv_price.setText(Html.fromHtml("<font color='#ff870f'>"+mContext.getResources().getString(R.string.money_unit)
						+ "<big>"+ MNumberKeepDigits.priceKeepDigits(model.goods_price)+ "</big></font>/" + model.goods_unit));

		// The line total is unit price times count, kept to two digits; e.g. 12.5 x 3 gives 37.5
		// before formatting.
		holder.tv_price_total.setText(mContext.getResources().getString(R.string.money_unit)
						+ MNumberKeepDigits.doublePriceKeepDigits(
								MNumberKeepDigits.doubleKeepDigits(2, Double.valueOf(model.goods_price)*model.add_num)));

		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;// 名称
		TextView tv_price;// 价格
		TextView tv_price_total;// 总价
		RelativeLayout ll_goods_count;// 数量
		GoodsAddReduceView goodsAddReduceView;
		Button btn_goods_presell;
	}
}
