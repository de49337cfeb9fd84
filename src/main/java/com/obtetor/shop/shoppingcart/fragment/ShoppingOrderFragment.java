/*
 * Bottom order bar that shows the cart total, the item count and an order button whose text and
 * enabled state depend on the store's delivery thresholds. The arguments from newInstance set the
 * source type, the isIn flag and the cart icon's visibility. onCreate reads the icon flag,
 * onCreateView builds the views, and onActivityCreated loads the store thresholds and runs the
 * first notifyDataChange. Hosts call notifyDataChange after cart changes and updateStore after
 * store changes, and button and icon taps go to callbacks the host sets.
 */
package com.obtetor.shop.shoppingcart.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.common.application.MGlobalApplication;
import com.obtetor.common.data.MGlobalDataCache;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.util.MNumberKeepDigits;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.StoreAPI;

public class ShoppingOrderFragment extends Fragment {
	/**
	 * Called when the order button is tapped; while it is null, taps do nothing.
	 */
	private IOnShoppingcartButtonClick mIButtonClick;

	/**
	 * Called when the cart icon is tapped; while it is null, taps do nothing.
	 */
	private IOnShoppingcartButtonClick mIImageClick;
	
	private String mStartPrice;

	private String mFreePrice;

	private String mPostPrice;

	/**
	 * Source type from the arguments; under plan 1, "goods" keeps postage out of the total.
	 */
	private String mType;

	private TextView tv_price_real, tv_price_total;

	private Button btn_order;

	public ImageView iv_shoppingcart;

	private TextView tv_goods_num;

	private Activity mActivity;

	private int mdelivery_plan = 1;

	public void setOnShoppingcartButtonClick(
			IOnShoppingcartButtonClick iButtonClick) {
		this.mIButtonClick = iButtonClick;
	}
	
	public void setOnShoppingCartImageClick(IOnShoppingcartButtonClick iImageClick) {
		this.mIImageClick = iImageClick;
	}

	/**
	 * This overload leaves "isin" unset, so isIn reads false.
	 */
	public static ShoppingOrderFragment newInstance(String type,
			boolean shopIVshow) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		// shopIVshow goes in the arguments, so a fragment recreated from saved state keeps it.
		bundle.putBoolean("shopIVshow", shopIVshow);
		ShoppingOrderFragment fragment = new ShoppingOrderFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	public static ShoppingOrderFragment newInstance(String type,boolean isIn,
			boolean shopIVshow) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putBoolean("isin", isIn);
		bundle.putBoolean("shopIVshow", shopIVshow);
		ShoppingOrderFragment fragment = new ShoppingOrderFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	private boolean shopIVshow;
    private boolean isIn;
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// Read before onCreateView, which uses it to set the icon's visibility.
		shopIVshow = getArguments() != null && getArguments().getBoolean("shopIVshow");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CXLOG.i("onActivityCreated ");
		// Store data is loaded here rather than in onCreate because notifyDataChange writes to
		// views that exist only after onCreateView.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mType = bundle.getString("type");
			isIn = bundle.getBoolean("isin");
		}

		StoreModel storeModel = StoreAPI.getStore();
		if (storeModel != null) {
			if (storeModel.delivery_plan==2) {
				mStartPrice = storeModel.store_start_price;
				mFreePrice = storeModel.store_free_price;
				mdelivery_plan=2;
			} else {
				mStartPrice = storeModel.store_free_price;
				mdelivery_plan=1;;
			}
			mPostPrice = storeModel.store_post_price;
			notifyDataChange();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (iv_shoppingcart != null) {
			// Publishes the icon view to the global cache under "iv_shoppingcart" each time the
			// bar resumes.
			MGlobalDataCache.putShare("iv_shoppingcart", iv_shoppingcart);
		}
	}

	/**
	 * Loads the thresholds the same way as onActivityCreated, for use after the store changes; a
	 * null store leaves the old thresholds and display in place.
	 */
	public void updateStore(){
		StoreModel storeModel = StoreAPI.getStore();
		
		if (storeModel != null) {
			GJCLOG.v("update store:"+storeModel.toString());
			if(storeModel.delivery_plan==2){
				mStartPrice = storeModel.store_start_price;
				mFreePrice = storeModel.store_free_price;
				mdelivery_plan=2;
			}else{
				mStartPrice = storeModel.store_free_price;
				mdelivery_plan=1;
			}
			mPostPrice = storeModel.store_post_price;
			notifyDataChange();
		}else{
			GJCLOG.e("save store null");
		}
	}
	
	/**
	 * Recomputes the button state and the displayed total from the cart price and the loaded
	 * thresholds. Blank or unparseable thresholds count as 0.
	 */
	public void notifyDataChange() {
		double freePrice = 0;
		double postPrice = 0;
		double startPrice = 0;

		try {
			if (MStringUtil.isOK(mStartPrice)) {
				startPrice = Double.parseDouble(mStartPrice);
				
			}
		} catch (Exception e) {
			CXLOG.e("notifyDataChange FreePrice " + e.toString());
		}
        
		try {
			MXPLOG.i("postPrice"+postPrice);
			if (MStringUtil.isOK(mPostPrice)) {
				postPrice = Double.parseDouble(mPostPrice);
				MXPLOG.i("postPrice"+postPrice);
			}
		} catch (Exception e) {
			CXLOG.e("notifyDataChange PostPrice " + e.toString());
		}

		double goodsPrice = Double.parseDouble(ShoppingCartAPI.getPrice());
		// The total starts as goods only; only the branches below add postage.
		double priceTotal = goodsPrice;

		CXLOG.i("postPrice " + postPrice + "  startPrice "
				+ startPrice + " goodsPrice " + goodsPrice);
		
		if (mdelivery_plan == 2) {
			
			try {
				if (MStringUtil.isOK(mFreePrice)) {
					freePrice = Double.parseDouble(mFreePrice);
				}
			} catch (Exception e) {
				CXLOG.e("notifyDataChange FreePrice " + e.toString());
			}
			
			// 距离起送
			if (goodsPrice < startPrice) {
				setButton(MGlobalApplication.getInstance().getString(
						R.string.shopping_cart_differ)
						+ MNumberKeepDigits.doubleKeepDigits(1, startPrice
								- goodsPrice)
						+ MGlobalApplication.getInstance().getString(
								R.string.shopping_cart_post_price), false);
			}
			// 满足起售价
			else if (startPrice <= goodsPrice && goodsPrice < freePrice) {
				// With isIn the total includes postage; e.g. start 20, free 50, postage 5 and a
				// cart of 30 show 35, and without isIn they show 30.
				if(isIn){
					setButton(MGlobalApplication.getInstance().getString(
							R.string.shopping_cart_sure), true);
					priceTotal = postPrice + goodsPrice;
				}else{
					setButton(MGlobalApplication.getInstance().getString(
							R.string.shopping_cart_choose_right), true);
					priceTotal = goodsPrice;
				}
			}else if(goodsPrice>=freePrice){
				setButton(MGlobalApplication.getInstance().getString(
						R.string.shopping_cart_sure), true);
			}
		}
		/**
		 * start and free
		 */
		else if (postPrice == 0) {
			if (startPrice == 0) {
				if(isIn){
					setButton(MGlobalApplication.getInstance().getString(
							R.string.shopping_cart_sure), true);
				}else{
					setButton(MGlobalApplication.getInstance().getString(
							R.string.shopping_cart_choose_right), true);
				}
				
			} else if (goodsPrice < startPrice) {
				setButton(MGlobalApplication.getInstance().getString(
						R.string.shopping_cart_differ)
						+ MNumberKeepDigits.doubleKeepDigits(1, startPrice
								- goodsPrice)
						+ MGlobalApplication.getInstance().getString(
								R.string.shopping_cart_post_price), false);
			} else {
				if(isIn){
					setButton(MGlobalApplication.getInstance().getString(
							R.string.shopping_cart_sure), true);
				}else{
					setButton(MGlobalApplication.getInstance().getString(
							R.string.shopping_cart_choose_right), true);
				}
			}
		}
		else if (startPrice == 0) {
			setButton(MGlobalApplication.getInstance().getString(
					R.string.shopping_cart_choose_right), true);
			if ("goods".equals(mType)) {
				priceTotal = goodsPrice;
			} else {
				priceTotal = postPrice + goodsPrice;
			}
		} else {
			if ("goods".equals(mType)) {
				priceTotal = goodsPrice;
			} else {
				priceTotal = postPrice + goodsPrice;
				// Postage is dropped once the threshold is met; e.g. threshold 50 and postage 5: a
				// cart of 40 shows 45 and a cart of 60 shows 60.
				if (goodsPrice >= startPrice) {
					priceTotal = goodsPrice;
				}
			}
			if(isIn){
				setButton(MGlobalApplication.getInstance().getString(
						R.string.shopping_cart_sure), true);
			}else{
				setButton(MGlobalApplication.getInstance().getString(
						R.string.shopping_cart_choose_right), true);
			}
		}

		// The total is kept to two digits before formatting, and tv_price_total stays hidden.
		tv_price_real.setText(Html.fromHtml(MGlobalApplication.getInstance().getString(R.string.order_total_counts)
						+ "<font color = '#ff870f'><big>"
						+ MNumberKeepDigits.doublePriceKeepDigits(MNumberKeepDigits.doubleKeepDigits(2, priceTotal))
						+ "</big></font>"+MGlobalApplication.getInstance().getString(R.string.RMB_yuan)));
		tv_price_total.setVisibility(View.GONE);
		tv_goods_num.setText(Html.fromHtml("<font color = '#777777'><big>"
				+ ShoppingCartAPI.getNum() + "</big></font>"
				+ MGlobalApplication.getInstance().getString(R.string.shopping_cart_piece)));
	}

	/**
	 * Callers run this after onCreateView. setClickable here overrides the clickable state that
	 * setOnClickListener turned on, so a disabled button ignores taps.
	 */
	public void setButton(String text, boolean flag) {
		btn_order.setText(text);
		btn_order.setClickable(flag);
		if (flag) {
			btn_order.setBackgroundResource(R.drawable.selector_button_order_submit);
		} else {
			btn_order.setBackgroundResource(R.drawable.cant_order);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.shopping_cart_order_bottom_fragment, null);
		btn_order = (Button) view.findViewById(R.id.btn_goods_order);
		btn_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIButtonClick != null) {
					mIButtonClick.onClick();
				}
			}
		});
		tv_price_real = (TextView) view.findViewById(R.id.tv_goods_price);
		tv_price_total = (TextView) view
				.findViewById(R.id.tv_goods_total_price);
		tv_goods_num = (TextView) view.findViewById(R.id.tv_goods_num);
		iv_shoppingcart = (ImageView) view
				.findViewById(R.id.iv_goods_shoppingcart_num);
		if(shopIVshow){
			iv_shoppingcart.setVisibility(View.VISIBLE);
		}else{
			iv_shoppingcart.setVisibility(View.GONE);
		}
	
		iv_shoppingcart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIImageClick != null) {
					mIImageClick.onClick();
				}

			}
		});
		return view;
	}

	public interface IOnShoppingcartButtonClick {
		public void onClick();
	}

}
