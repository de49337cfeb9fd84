/*
 * Loads the user's store history from the server and lets the user switch to one of those stores
 * by tapping it. The request is sent from onActivityCreated. The reply replaces storeHistoryList
 * and a new adapter is built on it, and taps index into the same list. Switching clears the cart,
 * saves the store and its coordinates, broadcasts the changes, and opens HomeTabActivity before
 * finishing the host. If the network is down on resume, the handler keeps checking and sends the
 * request again once the network returns.
 */
package com.obtetor.shop.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obtetor.common.api.API;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.HomeTabActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.order.view.ScrollListview;
import com.obtetor.shop.personal.adapter.SwitchStoreListAdapter;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.model.JsonStoreModel;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.StoreAPI;

import java.util.ArrayList;

public class SwitchStoreHistoryFragment extends Fragment {

	ScrollListview mXListView;
	private Activity mActivity;
	private SwitchStoreListAdapter mAdapter;
	private boolean mIsTemplateStore;
	/**
	 * Progress bar off and refresh on; unlike the search fragment, cancel is not enabled.
	 */
	private HttpResponse httpResponse;
	/**
	 * Replaced by each successful reply; the click handler reads it by position.
	 */
	private ArrayList<StoreModel> storeHistoryList = new ArrayList<StoreModel>();
	private ArrayList<StoreModel> mDataListCache = new ArrayList<StoreModel>();
	private int mPage = 1;
	private boolean isSearch = false;	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		httpResponse = new HttpResponse(mActivity);
		httpResponse.setRefreshEnable(true);
		httpResponse.setProgressBarEnable(false);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The poll starts only when offline. With a connection, no reload is sent here, and the
		// list comes from the request in onActivityCreated.
		if (!MNetUtil.checkNet(mActivity)) {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MXPLOG.i("onActivityCreated ");
		// Runs on each activity creation, before any network check; when the device is offline,
		// onResume starts the poll that resends it.
		httpGetStoreHistoryList();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.common_scrollview, null);
		mXListView = (ScrollListview) view.findViewById(R.id.lv_common_xlistview_list);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The store that is already current is saved again and the host finishes with
				// RESULT_OK. HomeTabActivity is not opened, the cart is not cleared and no
				// broadcasts are sent.
				if (storeHistoryList.get(position).store_id
						.equals(StoreAPI.getStoreId())) {
					MToastUtil.show(MResUtil.getString(R.string.switch_store_for)
							+ " "
							+ storeHistoryList.get(position).store_name);
					StoreAPI.saveStore(storeHistoryList.get(position));
					mActivity.setResult(Activity.RESULT_OK);
					mActivity.finish();
				} else if (ShoppingCartAPI.isHasGoods()) {
					MDialogUtil.showDialog(
							mActivity,
							MResUtil.getString(R.string.dialog_change_store_title),
							MResUtil.getString(R.string.dialog_change_store_clean_shopcart),
							MResUtil.getString(R.string.dialog_change), 
							MResUtil.getString(R.string.cancel), true);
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
				// When isSearch is set, the switching screen is also closed through its static
				// instance, which requires SwitchStoreActivity to have been created.
				if (isSearch) {              
					SwitchStoreActivity.instance.finish();
				}
			}
		});
		return view;
	}
	

	
	/**
	 * Same sequence as the search list's version, with state saved first and the store and cart
	 * broadcasts after it, but it returns to HomeTabActivity. The toast gains its second line, and
	 * the template flag is saved as true, only when mIsTemplateStore is set.
	 */
	private void handleSelected(int position) {
		String toast = MResUtil.getString(R.string.switch_store_for) + " "
				+ storeHistoryList.get(position).store_name;
		if (mIsTemplateStore) {
			toast += "\n" + MResUtil.getString(R.string.switch_store_not_order);
			StoreAPI.saveTemplateStore(true);
		} else {
			StoreAPI.saveTemplateStore(false);
		}
		LocationUtil.saveStoreLat(String.valueOf(storeHistoryList.get(position).point_lat));
		LocationUtil.saveStoreLon(String.valueOf(storeHistoryList.get(position).point_lng));
		ShoppingCartAPI.clearGoods();
		StoreAPI.saveStore(storeHistoryList.get(position));
		API.sendStoreChange(mActivity);
		API.sendShoppingCartChange(mActivity);
		MToastUtil.show(toast);
		mActivity.setResult(Activity.RESULT_OK);
		MActivityUtil.startActivity(mActivity, HomeTabActivity.class);
		mActivity.finish();
	}

	/**
	 * A null data field keeps the previous rows. onFail is empty, so a failed request shows no
	 * message and leaves the list unchanged.
	 */
	public void httpGetStoreHistoryList() {
		httpResponse.postData(JsonStoreModel.class, CommonRequestParams.getstoreHistoreyList(),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						JsonStoreModel jsonModel = (JsonStoreModel) obj;
						if (jsonModel.data != null) {
							storeHistoryList = jsonModel.data;
							startAdapter(storeHistoryList);
							MXPLOG.i("httpGetTemplateStore success");
						}
						// This log runs on every success, whether or not data was present.
						MXPLOG.i("httpGetTemplateStore success");
					}

					@Override
					public void onFail(ResultModel error) {
					}
				});
	}

	private void startAdapter(ArrayList<StoreModel> storeLists) {
		// The list goes to StoreAPI.handleStoreList before the adapter wraps it, so the adapter
		// and the tap handler both see the list as that call leaves it.
		StoreAPI.handleStoreList(storeLists);
		MXPLOG.i("startAdapter:" + storeLists.size());
		mAdapter = new SwitchStoreListAdapter(mActivity, storeLists);
		mXListView.setAdapter(mAdapter);
	}
	
	// 2: poll every 2 seconds until the network is back, then 1: load the history list
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each offline check reposts message 2, so the poll stops only when a check finds the
			// network up.
			case 2: {
				if (MNetUtil.checkNet(mActivity)) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessageDelayed(2, 2000L);
				}
			}
				break;

			case 1:
				// Message 1 checks the network again; if it has dropped, nothing is sent and the
				// poll does not restart until the next offline onResume.
				if (MNetUtil.checkNet(mActivity)) {
					httpGetStoreHistoryList();
				}
				break;
			}
		}
	};

}
