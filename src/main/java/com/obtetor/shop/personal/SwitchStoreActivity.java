/*
 * Hosts the store switching screen. The store list fragment is always added; the history fragment
 * is added only for logged-in users, and its section is hidden otherwise. The top bar closes the
 * screen or opens StoreSearchActivity. The address line shows the saved location, and when none is
 * saved yet, a receiver for the location broadcast fills it in once that broadcast arrives. The
 * static instance lets other screens finish this activity.
 */
package com.obtetor.shop.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.address.util.AddressAPI;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.store.StoreSearchActivity;
import com.umeng.analytics.MobclickAgent;

public class SwitchStoreActivity extends NetBaseActivity {
	
	private LinearLayout ll_store_list;
	private LinearLayout ll_store_history;
	private TextView tv_address;
	/**
	 * Set in onCreate and not cleared here, so it refers to the most recently created instance;
	 * SwitchStoreHistoryFragment uses it to finish this screen.
	 */
	public static SwitchStoreActivity instance = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.swtich_store_activity);
		instance = this;
		
		// 切换店铺列表
		SwitchStoreListFragment switchStoreListFragment = new SwitchStoreListFragment();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transcaction = manager.beginTransaction();
		transcaction.add(R.id.fl_order_list_activity_container, switchStoreListFragment);
		// This login check and the one in findView must agree, so that the history container is
		// filled exactly when its section is visible.
		if (UserAPI.isLogin()) {
			SwitchStoreHistoryFragment switchStoreHistoryFragment = new SwitchStoreHistoryFragment();
			transcaction.add(R.id.fl_order_history_activity_container, switchStoreHistoryFragment);
		}
		// commit is asynchronous, so the fragments' views may not exist yet when findView runs;
		// findView touches only the activity's own views.
		transcaction.commit();
		findView();
		
		// The receiver is registered only when no address is saved yet; null and the empty string
		// both count as missing.
		if (LocationUtil.getAddress() == null || "".equals(LocationUtil.getAddress())){
			registerBoradcastReceiver();
		}
	}


	private void findView(){
		ll_store_list = (LinearLayout) findViewById(R.id.ll_swtich_activity_store_list);
		ll_store_history = (LinearLayout) findViewById(R.id.ll_swtich_activity_store_history);
		tv_address = (TextView) findViewById(R.id.tv_oerder_list_activity_address);
		
		// Can be null or empty here; the receiver replaces the text once a location arrives.
		tv_address.setText(LocationUtil.getAddress());
		if(UserAPI.isLogin()){
			ll_store_history.setVisibility(View.VISIBLE);
		}else{
			ll_store_history.setVisibility(View.GONE);
		}
		MXPLOG.i(AddressAPI.getAddressId());
		mTopView.setTitle(R.string.switch_store_title);
        mTopView.setBackButtonEnabled(true);
        mTopView.setRightButtonEnabled(true);
        mTopView.setRightButtonRes(R.drawable.selector_goods_search);
        mTopView.setRightButtomText("搜索");
        mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
            @Override
            public void onLeftClicked() {
            	SwitchStoreActivity.this.finish();
            }
 
            @Override
            public void onRightClicked() {				
            	MActivityUtil.startActivity(SwitchStoreActivity.this, StoreSearchActivity.class);
            }
        });
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the analytics session; onResume below resumes it.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			final String action = intent.getAction();
			CXLOG.i("LocationActivity onReceive " + action);
			// Shows the saved address only when store_type is not 1 and the network is up;
			// otherwise it shows the locating text. The action is logged but not checked, so any
			// intent delivered here is handled the same way.
			if (MDataAccess.getIntValueByKey("store_type") != 1 && MNetUtil.checkNet(SwitchStoreActivity.this)) {
				tv_address.setText(LocationUtil.getAddress());
			} else {
				tv_address.setText(MResUtil.getString(R.string.location_in));
			}
		}
	};
	
	
	/**
	 * Listens only for the HAS_LOCATION action.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.obtetor.shop.HAS_LOCATION");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	
	/**
	 * Must follow a matching registerBoradcastReceiver call, because unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	public void unRegisterBoradcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}
}
