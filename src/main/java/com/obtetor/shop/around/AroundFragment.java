/*
 * Shows a list of stores near the user's posted location and lets the user switch the current
 * store. The list comes from a three-stage fallback: nearby stores, then stores found by city,
 * then a template store, each stage starting only when the previous request fails. The stage that
 * succeeds decides whether a picked store is saved as a template store. Picking a different store
 * may first ask before clearing a non-empty cart, then saves the store and its coordinates,
 * broadcasts store and cart changes and opens AroundStoreActivity. A STORE_CHANGE broadcast,
 * registered in onCreate, restarts the chain.
 */
package com.obtetor.shop.around;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obtetor.common.api.API;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.personal.adapter.SwitchStoreListAdapter;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.model.JsonStoreModel;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.StoreAPI;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AroundFragment extends Fragment {
		
	private Activity mActivity;
	private View mView;
	ListView mXListView;
	private SwitchStoreListAdapter mAdapter;
	private HttpResponse httpResponse;
	/**
	 * Backs the list rows; item clicks index into it by position, so it must be the same list
	 * handed to the adapter.
	 */
	private ArrayList<StoreModel> storeList = new ArrayList<StoreModel>();
	/**
	 * True only when the last successful fetch came from stage 3, the template store.
	 */
	private boolean mIsTemplateStore = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity must be set first, because the HttpResponse and the receiver registration
		// below both use it.
		mActivity = this.getActivity();
		httpResponse = new HttpResponse(mActivity);
		httpResponse.setRefreshEnable(true);
		httpResponse.setProgressBarEnable(false);
		registerBoradcastReceiver();

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		// lat and lon start empty, so the first call fetches unless the posted coordinates are
		// also empty strings; later calls refetch only when the posted location differs from the
		// one last fetched here.
		if(!lat.equals(LocationUtil.getPostLat()) ||!lon.equals(LocationUtil.getPostLon()) ){
			lat = LocationUtil.getPostLat();
			lon = LocationUtil.getPostLon();
			
			httpGetStoreList(CommonRequestParams.getNearStoreList(lat,lon), 1);
		}
	}
	String lat = "";
	String lon = "";

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		  
		// The inflated view is kept across onCreateView calls, so the list and its adapter survive
		// the fragment's view being recreated.
		if(mView==null){
			mView = inflater.inflate(R.layout.around_fragment, container,false);
			mXListView = (ListView) mView.findViewById(R.id.lv_common_xlistview_list);
			
			mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position,
						long id) {
					// A store_work_state other than 1 means the store is not open, and it can't be
					// chosen.
					if(storeList.get(position).store_work_state != 1){
						MToastUtil.show("该店铺暂时停业，请选择其他店铺下单");
					}
					else if (storeList.get(position).store_id.equals(StoreAPI.getStoreId())) {
						MToastUtil.show(MResUtil.getString(R.string.switch_store_for)
								+ " "
								+ storeList.get(position).store_name);
						
						StoreAPI.saveStore(storeList
								.get(position));
						MActivityUtil
								.startActivity(mActivity, AroundStoreActivity.class);
					} else if (ShoppingCartAPI.isHasGoods()){
						MDialogUtil
								.showDialog(
										mActivity,
										MResUtil.getString(R.string.dialog_change_store_title),
										MResUtil.getString(R.string.dialog_change_store_clean_shopcart),
										MResUtil.getString(R.string.dialog_change),
										MResUtil.getString(R.string.cancel),
										true);
						// The OK listener is attached to the shared dialog button after
						// showDialog; position is final so this listener can capture it.
						MDialogUtil.btn_ok
								.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										handleSelected(position);
										MDialogUtil.dialog.dismiss();
									}
								});										
					} else {
						handleSelected(position);
					}
				}
			});
		}
		

		
		// A reused view may still be attached to its previous container and must be detached,
		// since a view can have only one parent and adding it again would fail.
		ViewGroup parent = (ViewGroup) mView.getParent();  
        if (parent != null) {  
            parent.removeView(mView);  
        } 

		return mView;
	}
	


	/**
	 * step names the fallback stage: 1 nearby, 2 city search, 3 template store. For example, if
	 * step 1 fails, onFail calls this with the city and step 2; if that fails too, step 3 runs; a
	 * step 3 failure shows the error. The progress dialog opens only at step 1 and stays up
	 * through the fallbacks until a success or the final failure.
	 */
	public void httpGetStoreList(RequestParams params, final int step) {
		// Every stage sends the page parameter as 50.
		params.put("page", "50");
		if(step == 1){
			MProgressDialogUtil.show(mActivity,
					MResUtil.getString(R.string.dialog_title),
					MResUtil.getString(R.string.switch_store_getting_store),
					false);
		}

		httpResponse.postData(JsonStoreModel.class, params,
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						MProgressDialogUtil.cancel();

						JsonStoreModel jsonModel = (JsonStoreModel) obj;
						// A response with no data replaces the previous list with an empty one, so
						// the rows shown always come from storeList.
						storeList = jsonModel.data != null ? jsonModel.data : new ArrayList<StoreModel>();
						// Steps 1 and 2 and any other value clear the template flag; only step 3
						// sets it.
						switch (step) {
						case 1:
							mIsTemplateStore = false;
							break;
						case 2:
							mIsTemplateStore = false;
							break;
						case 3:
							mIsTemplateStore = true;
							
							break;

						default:
							mIsTemplateStore = false;
							break;
						}
						if(storeList != null){
							startAdapter(storeList);
							MXPLOG.i("httpGetTemplateStore success");
							
						}
						
						// After a success, refresh is turned off; the STORE_CHANGE receiver turns
						// it back on before it refetches.
						httpResponse.setRefreshEnable(false);

					}

					@Override
					public void onFail(ResultModel error) {
						CXLOG.d("httpGetStoreList onfail " + step);
						switch (step) {
						case 1:
							String address = LocationUtil.getCity();
							httpGetStoreList(
									CommonRequestParams.getAddressRearchStore(address),
									step + 1);
							break;

						case 2:
							httpGetStoreList(
									CommonRequestParams.getTemplateStore(),
									step + 1);
							break;
						case 3:
							MProgressDialogUtil.cancel();
							MToastUtil.show(error.err_msg);
							break;
						default:

							break;
						}

					}
				});
		
	}
	
	/**
	 * A new adapter is built for each result instead of updating the old one.
	 */
	private void startAdapter(ArrayList<StoreModel> storeLists) {
		StoreAPI.handleStoreList(storeLists);
		MXPLOG.i("startAdapter:"+storeLists.size());

		mAdapter = new SwitchStoreListAdapter(mActivity,storeLists);
		mXListView.setAdapter(mAdapter);
		
	}
	
	/**
	 * Commits the switch: the template flag follows the stage that produced the list, the cart is
	 * emptied, store and cart change broadcasts go out, and the store's coordinates and model are
	 * saved before its page opens.
	 */
	private void handleSelected(int position) {

		String toast = MResUtil.getString(R.string.switch_store_for)
				+ " "
				+ storeList.get(position).store_name;

		if (mIsTemplateStore) {
			toast = toast
					+ "\n"
					+ MResUtil
							.getString(R.string.switch_store_not_order);
			StoreAPI.saveTemplateStore(true);
		} else {
			StoreAPI.saveTemplateStore(false);
		}

		ShoppingCartAPI.clearGoods();
		API.sendStoreChange(mActivity);
		API.sendShoppingCartChange(mActivity);

		LocationUtil.saveStoreLat(String
				.valueOf(storeList.get(position).point_lat));
		LocationUtil.saveStoreLon(String
				.valueOf(storeList.get(position).point_lng));
		StoreAPI.saveStore(storeList
				.get(position));
		MActivityUtil
				.startActivity(mActivity, AroundStoreActivity.class);

		MToastUtil.show(toast);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            CXLOG.i("Main onReceive " + action);
            if ("com.obtetor.shop.STORE_CHANGE".equals(action)){
            	MXPLOG.i("get change broadcast");

            	// These locals shadow the lat and lon fields, which stay unchanged here, so
            	// onActivityCreated still compares against the coordinates it last fetched.
            	String lat = LocationUtil.getPostLat();
				String lon = LocationUtil.getPostLon();

				MXPLOG.i("LocationUtil getPostLat:"+lat);
            	httpResponse.setSaveSdcardEnable(false);
            	httpResponse.setRefreshEnable(true);
            	httpResponse.setProgressBarEnable(false);
            	httpGetStoreList(CommonRequestParams.getNearStoreList(lat,lon), 1);
            }
        }
    };
    
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1: {
				if(MNetUtil.checkNet(mActivity)){
					String lat = LocationUtil.getPostLat();
					String lon = LocationUtil.getPostLon();
					httpGetStoreList(CommonRequestParams.getNearStoreList(lat,lon), 1);
				}
					break;
			}	
			case 2: {
				if(MNetUtil.checkNet(mActivity)){
					handler.sendEmptyMessage(1);
				}
				else{
					handler.sendEmptyMessageDelayed(2, 2000);
				}

				break;
			}
				
			default:
				break;
			}
		}
	};

	public void registerBoradcastReceiver(){  
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("com.obtetor.shop.STORE_CHANGE");  
        //注册广播        
        mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);  
    } 
	
	public void unRegisterBoradcastReceiver(){  
		mActivity.unregisterReceiver(mBroadcastReceiver);  
	}
	
	@Override
    public void onPause() {
        super.onPause();
        MXPLOG.i("AroundFragment onPause");
        // The page name given to onPageEnd matches the one given to onPageStart in onResume, so
        // start and end pair up as one page session.
        MobclickAgent.onPageEnd("FuJinScreen");
        MobclickAgent.onPause(mActivity);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MXPLOG.i("AroundFragment onResume");
        MobclickAgent.onPageStart("FuJinScreen");
        MobclickAgent.onResume(mActivity);  
    }
  

}
