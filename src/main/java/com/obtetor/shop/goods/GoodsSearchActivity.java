/*
 * Runs a keyword goods search with a top search bar, a suggestion fragment, a results fragment and
 * a bottom shopping-cart bar, all added once in onCreate with the results and cart fragments
 * hidden. A keyword can come from the bar's search action, the Enter key or the suggestion
 * fragment, and each one goes through searchGoods. searchGoods saves the keyword to history, hides
 * the keyboard, swaps the suggestion fragment for the results and asks the results fragment to
 * load the search list. The results fragment shows or hides the cart bar through its refresh
 * listener. A receiver registered in onCreate and released in onDestroy refreshes the cart bar
 * whenever the cart changes.
 */
package com.obtetor.shop.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MAlertDialogUtil;
import com.obtetor.common.utils.MSoftKeyboardUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.fragment.GoodsFragment;
import com.obtetor.shop.goods.fragment.GoodsSearchFragment;
import com.obtetor.shop.goods.util.GoodsHotKeyWordsUtil;
import com.obtetor.shop.goods.views.TopbarSearchView;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.shoppingcart.ShoppingCartActivity;
import com.obtetor.shop.shoppingcart.fragment.ShoppingOrderFragment;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.util.StoreAPI;
import com.umeng.analytics.MobclickAgent;

public class GoodsSearchActivity extends FragmentActivity {

	/**
	 * Results fragment: searchGoods shows it and passes it the search request, and onSearchNull
	 * hides it again.
	 */
	private GoodsFragment mGoodsFragment;
	/**
	 * Suggestion fragment, the only visible content at start; its listener reports a keyword the
	 * user picked.
	 */
	private GoodsSearchFragment mGoodsSearchFragment;
	/**
	 * Bottom cart bar, hidden until the results fragment calls onFresh; the cart-change receiver
	 * also refreshes it.
	 */
	private ShoppingOrderFragment mShoppingOrderFragment;
	/**
	 * Wraps the top search layout and supplies the current text for the Enter key and the search
	 * and back callbacks.
	 */
	private TopbarSearchView mTopbarSearchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_search_activity);
		findViews();
		// onReceive runs on the main thread, so it cannot fire before this method has assigned
		// mShoppingOrderFragment further down.
		registerBoradcastReceiver();
		// The keyboard opens at once so the user can type straight away; the back button view
		// serves as the anchor.
		MSoftKeyboardUtil.showInputMethod(this,
				findViewById(R.id.btn_search_top_view_back));
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transcaction = manager.beginTransaction();

		mGoodsFragment = GoodsFragment.newInstance(null, "goods");
		mShoppingOrderFragment = ShoppingOrderFragment.newInstance("goods", true);

		mShoppingOrderFragment
				.setOnShoppingcartButtonClick(new ShoppingOrderFragment.IOnShoppingcartButtonClick() {

					@Override
					public void onClick() {
						// Decision order: a template store gets a blocking dialog, an empty cart
						// gets a toast, and otherwise working hours decide whether the cart opens
						// directly or only after confirmation.
						if (StoreAPI.getTemplateStore()) {
		    				MAlertDialogUtil.openDialog(GoodsSearchActivity.this,getString(R.string.good_template_store_not_order));
						}else if(ShoppingCartAPI.isHasGoods()){
							if(StoreAPI.isInWorking()){
								MActivityUtil.startActivity(
										GoodsSearchActivity.this,
										ShoppingCartActivity.class);
								
								// Finishing removes this screen from the back stack, so leaving
								// the cart does not return to the search.
								GoodsSearchActivity.this.finish();
							}else{
								String string1 = getString(R.string.dialog_title);
								String string2 = getString(R.string.dialog_store_not_running_time);
								String ok = getString(R.string.sure);
								String cancel = getString(R.string.cancel);
		    					MDialogUtil.showDialog(GoodsSearchActivity.this, string1, string2, ok, cancel, true);
		    		    		// The OK handler is attached through MDialogUtil's static btn_ok
		    		    		// after showDialog; no cancel handler is set here.
		    		    		MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
		    						@Override
		    						public void onClick(View v) {
		    							MActivityUtil.startActivity(GoodsSearchActivity.this, ShoppingCartActivity.class);
		    		    				MDialogUtil.dialog.dismiss();
		    		    				GoodsSearchActivity.this.finish();
		    						}
		    					});
							}
						}else{
							MToastUtil.show(getString(R.string.main_add_goods));
						}
					}
				});

		mShoppingOrderFragment
				.setOnShoppingCartImageClick(new ShoppingOrderFragment.IOnShoppingcartButtonClick() {

					@Override
					public void onClick() {
						// Unlike the button path, this reads the stored store_type directly and
						// treats 1 as a template store; it also skips the working-hours check.
						if (MDataAccess.getIntValueByKey("store_type") == 1) {
							MDialogUtil
									.showDialog(
											GoodsSearchActivity.this,
											getString(R.string.good_template_store_not_order),
											false);
							MXPLOG.i("当前为模板店，无法下单");
							MDialogUtil.btn_ok
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											MDialogUtil.dialog.dismiss();
										}
									});
						} else if (ShoppingCartAPI.isHasGoods()) {
							MActivityUtil.startActivity(GoodsSearchActivity.this, ShoppingCartActivity.class);
		    				GoodsSearchActivity.this.finish();
						} else {
							MToastUtil.show(getString(R.string.main_add_goods));
						}
					}
				});

		// The results fragment drives the cart bar: onFresh shows it and onCancel hides it.
		mGoodsFragment
				.setOnOrderListFreshLisner(new GoodsFragment.IOnOrderListFreshLisner() {

					@Override
					public void onFresh() {
						GJCLOG.e("setOnOrderListFreshLisner");
						getSupportFragmentManager().beginTransaction()
								.show(mShoppingOrderFragment).commit();
					}

					@Override
					public void onCancel() {
						GJCLOG.e("setOnOrderListFreshLisner+GoView");
						getSupportFragmentManager().beginTransaction()
								.hide(mShoppingOrderFragment).commit();
					}
				});

		mGoodsSearchFragment = GoodsSearchFragment.newInstance();
		mGoodsSearchFragment
				.setOnGoodsSearchLisner(new GoodsSearchFragment.IOnGoodsSearchLisner() {

					@Override
					public void onSearch(String keyword) {
						// The picked keyword is copied into the bar first, so a later Enter press
						// searches the same text.
						mTopbarSearchView.setSearchText(keyword);
						searchGoods(keyword);
					}
				});

		// Both content fragments share one container and are switched with hide/show rather than
		// replace, so each keeps its state.
		transcaction.add(R.id.fl_goods_search_activity_container, mGoodsFragment);
		transcaction.add(R.id.fl_goods_search_activity_container,mGoodsSearchFragment);
		transcaction.add(R.id.fl_goods_list_bottom, mShoppingOrderFragment);
		// Start state: only the suggestion fragment is visible.
		transcaction.hide(mGoodsFragment);
		transcaction.hide(mShoppingOrderFragment);
		transcaction.commit();

	}
	
	/**
	 * No emptiness check is done here, so the Enter key path passes the bar text unchanged, even
	 * when it is empty.
	 */
	private void searchGoods(String keyword) {
		GoodsHotKeyWordsUtil.addHistoryKeyWord(keyword);
		MSoftKeyboardUtil.hideInputMethod(GoodsSearchActivity.this, findViewById(R.id.btn_search_top_view_back));
		getSupportFragmentManager().beginTransaction().hide(mGoodsSearchFragment).show(mGoodsFragment).commit();
		mGoodsFragment.httpGoodsList(CommonRequestParams.getGoodsSearchList(keyword), true);
	}

	private void findViews() {
		mTopbarSearchView = new TopbarSearchView(GoodsSearchActivity.this,findViewById(R.id.rl_goods_search_activity_top_search));
		mTopbarSearchView.setOnSearchClick(new TopbarSearchView.IOnSearchClick() {
			@Override
			public void onSearch(String keyword) {
				searchGoods(keyword);
			}

			@Override
			public void onBack() {
				MSoftKeyboardUtil.hideInputMethod(GoodsSearchActivity.this,findViewById(R.id.btn_search_top_view_back));
				GoodsSearchActivity.this.finish();
			}

			// Goes back to suggestions by swapping the visibility of the two content fragments.
			@Override
			public void onSearchNull() {
				getSupportFragmentManager().beginTransaction().hide(mGoodsFragment).show(mGoodsSearchFragment).commit();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBoradcastReceiver();
	}

	/**
	 * 动态注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.obtetor.shop.SHOPPINGCART_CHANGE");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 动态取消接受广播
	 */
	public void unRegisterBoradcastReceiver() {
		// Must be paired with exactly one registerReceiver call; unregistering an unknown receiver
		// throws IllegalArgumentException.
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 监听购物车改变
	 */

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			CXLOG.i("Main onReceive " + action);
			if ("com.obtetor.shop.SHOPPINGCART_CHANGE".equals(action)) {
				mShoppingOrderFragment.notifyDataChange();
			}
		}
	};

	/**
	 * 监听系统物理按键点击事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter is handled here and reported as consumed, so it never reaches the focused view;
		// every other key goes through normal dispatch.
		boolean result = true;
		String SearchText = mTopbarSearchView.getSearchText();
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			searchGoods(SearchText);
			MSoftKeyboardUtil.hideInputMethod(GoodsSearchActivity.this,
					findViewById(R.id.btn_search_top_view_back));
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
	/**
	 * 友盟统计
	 */
	protected void onPause() {
		super.onPause();
		// Umeng session tracking needs the onPause/onResume calls paired in every activity.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
