/*
 * Shows the cart screen for the current store: the goods list, a freight row and a bottom order
 * bar fragment. onCreate loads the store's delivery thresholds, findViews builds the views and the
 * bar, and setData then decides freight visibility from the cart total and binds the list. A
 * quantity change in a row calls the bar's notifyDataChange and then setData, so both panels are
 * recomputed from ShoppingCartAPI. The bar's order button opens the order submit screen and closes
 * this one. A missing store or an empty cart makes the screen finish itself.
 */
package com.obtetor.shop.shoppingcart;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.api.API;
import com.obtetor.common.api.ErrorToast;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.order.OrderSubmitActivity;
import com.obtetor.shop.order.util.MNumberKeepDigits;
import com.obtetor.shop.order.view.ScrollListview;
import com.obtetor.shop.shoppingcart.adapter.ShoppingcartGoodsAdapter;
import com.obtetor.shop.shoppingcart.fragment.ShoppingOrderFragment;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.StoreAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 
 * 购物车
 * 
 */
public class ShoppingCartActivity extends NetBaseActivity {

	private LinearLayout ll_discount;// 距离免运费距离

	private String mStartPrice;

	private String mFreePrice;

	private String mPostPrice;// 运费

	private StoreModel mStoreModel;

	/**
	 * Delivery plan taken from the store in onCreate: 2 uses separate start and free-freight
	 * thresholds, and any other store value is kept here as 1.
	 */
	private int mdelivery_plan = 1;

	private RelativeLayout rl_discount;

	private RelativeLayout rl_post_price;

	private TextView tv_discount_info, tv_discount_price;

	private TextView tv_freight_price;

	private TextView tv_freight_total;

	private ScrollListview lv_list;

	// bottom fragemnt
	private ShoppingOrderFragment mShoppingOrderFragment;

	ShoppingcartGoodsAdapter mGoodsAdapter;
	/**
	 * Read from the incoming extras and passed on unchanged to the order submit screen.
	 */
	private boolean isLinJia = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewMerge(R.layout.shopping_cart_activity);
		mStoreModel = StoreAPI.getStore();
		// Without a store there are no thresholds to compare against, so the screen shows the
		// data-null toast and closes before any view lookup.
		if (mStoreModel == null) {
			ErrorToast.dataNull();
			this.finish();
		} else {
			if(bundle != null){
				isLinJia = bundle.getBoolean("isLinJia", false);
				GJCLOG.v("shopping cart isLinJia" + isLinJia);
			}
			if (mStoreModel.delivery_plan == 2) {
				mStartPrice = mStoreModel.store_start_price;
				mFreePrice = mStoreModel.store_free_price;
				mdelivery_plan = 2;
			} else {
				// Outside plan 2 the free-freight price serves as the single threshold; mFreePrice
				// stays null and is read only under plan 2.
				mStartPrice = mStoreModel.store_free_price;
				mdelivery_plan = 1;
			}
			mPostPrice = mStoreModel.store_post_price;
			// findViews must run before setData, which writes to the views it looks up.
			findViews();
			setData();
		}
	}

	/**
	 * Recomputes freight visibility from the current cart total and rebinds the list. It runs at
	 * creation and again after each quantity change in a row. Blank or unparseable thresholds stay
	 * 0, and the parse failure is only logged.
	 */
	private void setData() {
		double freePrice = 0;
		double postPrice = 0;
		double startPrice = 0;
		try {
			if (MStringUtil.isOK(mStartPrice)) {
				startPrice = Double.parseDouble(mStartPrice);
			}
		} catch (Exception e) {
			CXLOG.e("notifyDataChange startPrice " + e.toString());
		}

		try {
			if (MStringUtil.isOK(mPostPrice)) {
				postPrice = Double.parseDouble(mPostPrice);
			}
		} catch (Exception e) {
			CXLOG.e("notifyDataChange PostPrice " + e.toString());
		}

		double goodsPrice = Double.parseDouble(ShoppingCartAPI.getPrice());

		/**
		 * 计件最低免运费
		 */
		if (mdelivery_plan == 2) {
			try {
				if (MStringUtil.isOK(mFreePrice)) {
					freePrice = Double.parseDouble(mFreePrice);
				}
			} catch (Exception e) {
				CXLOG.e("notifyDataChange FreePrice " + e.toString());
			}
			// Freight is charged only between the start and free thresholds; e.g. start 20, free
			// 50 and a cart of 30 shows the postage row, while a cart of 55 hides it.
			if (startPrice <= goodsPrice && goodsPrice < freePrice) {
				tv_freight_price.setText(this.getString(R.string.money_unit)
						+ mPostPrice);
				rl_post_price.setVisibility(View.VISIBLE);
			} else {
				ll_discount.setVisibility(View.GONE);
				rl_post_price.setVisibility(View.GONE);
			}
		}
		/**
		 * 商家免运费
		 */
		else {
			// Freight is waived once the cart reaches the threshold; e.g. threshold 50 and postage
			// 5: a cart of 60 hides the row and a cart of 40 shows it. A zero threshold or zero
			// postage keeps the row visible.
			if (startPrice > 0 && postPrice > 0 && goodsPrice >= startPrice) {
				ll_discount.setVisibility(View.GONE);
				rl_post_price.setVisibility(View.GONE);
			} else {
				GJCLOG.v("get subprice:" + mPostPrice);
				rl_post_price.setVisibility(View.VISIBLE);
				tv_freight_price.setText(this.getString(R.string.money_unit)
						+ MNumberKeepDigits.priceKeepDigits(mPostPrice));
			}
		}
		CXLOG.e("post price " + mPostPrice);
		// The total text comes from stored data under key "a", not from the values computed above.
		tv_freight_total.setText(this.getString(R.string.money_unit)
				+ MDataAccess.getStringValueByKey("a"));
		// 商品列表
		ArrayList<GoodsModel> goodsList = ShoppingCartAPI.getGoodsList();
		// An empty cart, e.g. after the last item is reduced to zero, broadcasts the change
		// through API and closes the screen.
		if (goodsList.size() == 0) {
			API.sendShoppingCartChange(ShoppingCartActivity.this);
			this.finish();
		} else {
			// A new adapter is built on each call, so the rebind after a quantity change uses the
			// latest goods list.
			mGoodsAdapter = new ShoppingcartGoodsAdapter(this, goodsList);
			mGoodsAdapter
					.setOnShoppingcartButtonClick(new ShoppingOrderFragment.IOnShoppingcartButtonClick() {
						@Override
						public void onClick() {
							// The bar is refreshed first, then setData reruns, and setData may
							// finish the screen if the cart is now empty.
							mShoppingOrderFragment.notifyDataChange();
							setData();
						}
					});
			lv_list.setAdapter(mGoodsAdapter);
		}
	}

	private void findViews() {
		rl_discount = (RelativeLayout) findViewById(R.id.rl_shoppingcart_activity_discount);
		// 距离XX免运费
		tv_discount_price = (TextView) findViewById(R.id.tv_shoppingcart_activity_discount_price);
		tv_freight_price = (TextView) findViewById(R.id.tv_shoppingcart_activity_post_price);
		rl_post_price = (RelativeLayout) findViewById(R.id.rl_shoppingcart_activity_post_price);
		// 距离…免运费整体布局
		ll_discount = (LinearLayout) findViewById(R.id.ll_shopping_cart_activity_discount);
		// 商品列表
		lv_list = (ScrollListview) findViewById(R.id.lv_goods_cart_activity_list);
		// 运费总价
		tv_freight_total = (TextView) findViewById(R.id.tv_shoppingcart_activity_discount_total);
		mTopView.setTitle(this.getString(R.string.shopping_cart));
		// bottom fragment
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transcaction = manager.beginTransaction();
		// isIn true makes the bottom bar add freight under plan 2 and show the confirm text. The
		// cart icon is hidden. A screen recreated from saved state takes back its restored bar.
		mShoppingOrderFragment = (ShoppingOrderFragment) manager.findFragmentById(R.id.fl_shoppingcart_bottom);
		if (mShoppingOrderFragment == null) {
			mShoppingOrderFragment = ShoppingOrderFragment.newInstance("shoppingcart",true, false);
			transcaction.add(R.id.fl_shoppingcart_bottom, mShoppingOrderFragment);
		}
		// The listener is set on both new and restored bars, because the callback is a plain field
		// and is not part of the fragment's saved arguments.
		mShoppingOrderFragment
				.setOnShoppingcartButtonClick(new ShoppingOrderFragment.IOnShoppingcartButtonClick() {
					@Override
					public void onClick() {
						Bundle nBundle = new Bundle();
						nBundle.putString("ActivityType","ShoppingCart");
						nBundle.putBoolean("isLinJia",isLinJia); 
						MActivityUtil.startActivity(ShoppingCartActivity.this,
								OrderSubmitActivity.class,nBundle);
						// Finishing here keeps the cart off the back stack once the order screen
						// starts.
						ShoppingCartActivity.this.finish();
					}
				});
		transcaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is paired: it resumes here and pauses in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
