/*
 * Shows the goods of one category taken from the launch bundle: a header image and name, a grid
 * fragment loaded with that category's goods request, and a bottom cart bar. onCreate reads the
 * model, looks up the views, builds the fragments in initData and registers the cart-change
 * receiver, which onDestroy unregisters. initData relies on both the model and the views, so the
 * order matters. Cart clicks check for a template store and then for goods before opening the cart
 * screen with an isLinJia flag. This activity stays open underneath the cart.
 */
package com.obtetor.shop.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.active.model.EventDetailModel;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.adapter.GoodsAdapter;
import com.obtetor.shop.goods.fragment.GridsViewGoodsFragment;
import com.obtetor.shop.goods.model.GoodsCateModel;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.shoppingcart.ShoppingCartActivity;
import com.obtetor.shop.shoppingcart.fragment.ShoppingOrderFragment;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.util.StoreAPI;
import com.umeng.analytics.MobclickAgent;

public class HomeGoodsListActivity extends NetBaseActivity {

	/**
	 * HTTP response helper created in onCreate with refresh enabled.
	 */
	private HttpResponse mHttpResponse;
	private ListView lv_list;
	private ScrollView sv_list;
	private MAsyncImageLoaderUtil masyncImageLoaderUtil = new MAsyncImageLoaderUtil();
	/**
	 * Category read from the launch bundle; initData uses its picture, name, id and goods version.
	 */
	private GoodsCateModel gcm;
	private GoodsAdapter adapter;
	private ImageView iv_top;
	private TextView tv_name;
	private EventDetailModel model;
	ShoppingOrderFragment mShoppingOrderFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.home_goods_list_activity);
		mHttpResponse = new HttpResponse(this);
		mHttpResponse.setRefreshEnable(true);
		// bundle is inherited from NetBaseActivity; the model is stored there under the key
		// "model".
		if(bundle!=null){
			gcm = (GoodsCateModel) bundle.getSerializable("model");
			GJCLOG.v("see id:"+gcm.toString());
		}
		// findViews must run before initData, which writes into iv_top and tv_name and reads gcm.
		findViews();
		initData();
		registerBoradcastReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver directly, which does the same as unRegisterBoradcastReceiver.
		unregisterReceiver(mBroadcastReceiver);
	}

	private void initData() {
		mShoppingOrderFragment = ShoppingOrderFragment.newInstance("goods", true);
		mShoppingOrderFragment.setOnShoppingcartButtonClick(new ShoppingOrderFragment.IOnShoppingcartButtonClick() {

			@Override
			public void onClick() {
				// The button path checks for a template store through StoreAPI.getStoreType() ==
				// 1.
				if (StoreAPI.getStoreType() == 1) {
					MDialogUtil
							.showDialog(
									HomeGoodsListActivity.this,
									getString(R.string.main_template_store),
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
					// Inside working hours the cart opens at once; outside them a confirm dialog
					// opens it only when OK is pressed.
					if(StoreAPI.isInWorking()){
						Bundle nBundle = new Bundle();
		    			nBundle.putBoolean("isLinJia", true);
		    			// This screen is not finished, unlike the search screen, so Back from the
		    			// cart returns here.
		    			MActivityUtil.startActivity(HomeGoodsListActivity.this, ShoppingCartActivity.class,nBundle);
					}else{
						String string1 = getString(R.string.dialog_title);
						String string2 = getString(R.string.dialog_store_not_running_time);
						String ok = getString(R.string.sure);
						String cancel = getString(R.string.cancel);
    					MDialogUtil.showDialog(HomeGoodsListActivity.this, string1, string2, ok, cancel, true);
    		    		MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
    						@Override
    						public void onClick(View v) {
    							Bundle nBundle = new Bundle();
    			    			nBundle.putBoolean("isLinJia", true);
    			    			MActivityUtil.startActivity(HomeGoodsListActivity.this, ShoppingCartActivity.class,nBundle);
    		    				MDialogUtil.dialog.dismiss();
    						}
    					});
					}
				} else {
					MToastUtil.show(getString(R.string.main_add_goods));
				}
			}
		});
		
		mShoppingOrderFragment
		.setOnShoppingCartImageClick(new ShoppingOrderFragment.IOnShoppingcartButtonClick() {

			@Override
			public void onClick() {
				// The image path reads the stored store_type instead and has no working-hours
				// check.
				if (MDataAccess.getIntValueByKey("store_type") == 1) {
					MDialogUtil
							.showDialog(
									HomeGoodsListActivity.this,
									getString(R.string.main_template_store),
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
	    			Bundle nBundle = new Bundle();
	    			nBundle.putBoolean("isLinJia", true);
	    			MActivityUtil.startActivity(HomeGoodsListActivity.this, ShoppingCartActivity.class,nBundle);
				} else {
					MToastUtil.show(getString(R.string.main_add_goods));
				}
			}
		});
		// The header image loads asynchronously while the name is set at once.
		masyncImageLoaderUtil.loadImageAsync(gcm.stc_pic,iv_top);
		tv_name.setText(gcm.stc_name);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transcaction = manager.beginTransaction();
		transcaction.add(R.id.fl_goods_list_bottom, mShoppingOrderFragment);
		// The grid's request is built from the category id and its goods version, so both must be
		// present on gcm.
		GridsViewGoodsFragment mGridsViewGoodsFragment = GridsViewGoodsFragment.newInstance(CommonRequestParams.getBusinessGoodsList(gcm.stc_id,gcm.stc_goods_version),"home");
		transcaction.add(R.id.fl_goods_list_gridview, mGridsViewGoodsFragment);
		// commitAllowingStateLoss does not throw if the state has already been saved, but the
		// transaction may then be lost on restore.
		transcaction.commitAllowingStateLoss();
		
	}

	private void findViews() {
		mTopView.setTitle("商品列表");
		mTopView.setBackButtonEnabled(true);
		// The right button is disabled, and its click handler below does nothing.
		mTopView.setRightButtonEnabled(false);
		mTopView.setRightButtonRes(R.drawable.selector_btn_top_phone);
		mTopView.setRightButtomText("电话");
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {

			@Override
			public void onRightClicked() {

			}

			@Override
			public void onLeftClicked() {
				finish();
			}
		});
		lv_list = (ListView) findViewById(R.id.lv_event_detail_goods_list);
		iv_top = (ImageView) findViewById(R.id.iv_events_list_bg);
		tv_name = (TextView) findViewById(R.id.tv_events_name);
		sv_list = (ScrollView)findViewById(R.id.sv_event_list);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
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
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * 监听购物车改变
	 */

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			CXLOG.i("EventDetail onReceive " + action);
			if ("com.obtetor.shop.SHOPPINGCART_CHANGE".equals(action)) {
				// Any exception from the cart bar refresh is caught and dropped so that delivering
				// the broadcast cannot crash the activity.
				try {
					mShoppingOrderFragment.notifyDataChange();
				} catch (Exception e) {

				}
			}
		}
	};
	
	/**
	 * 收到广播时清零保存的订单数
	 */
	public  class GetReceiver extends BroadcastReceiver {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	GJCLOG.v("hahahahha");
			MDataAccess.saveValueByKey("order_num", 0);
	    }  
	}  

}
