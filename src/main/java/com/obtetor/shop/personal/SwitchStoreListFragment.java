/*
 * Shows a list of stores the user can switch to: the nearby list or the history list, chosen by
 * the boolean argument. Once the activity is created, the fragment requests that list. For the
 * nearby list, a failed request falls back to a search by the current city and then to the
 * template store list. A success from the template step marks the choice as a template store. Each
 * response replaces storeList and gets a fresh adapter. Tapping a row saves that store; a
 * different store also clears the shopping cart, after a confirm dialog when the cart holds goods.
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
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 切换门店列表
 */
public class SwitchStoreListFragment extends Fragment {

	ScrollListview mXListView;
	/**
	 * Set only when the template-store request (step 3) succeeds, and never reset. handleSelected
	 * then appends the switch_store_not_order string to its toast and saves the template flag as
	 * true.
	 */
	private boolean mIsTemplateStore;

	private Activity mActivity;
	private SwitchStoreListAdapter mAdapter;
	private HttpResponse httpResponse;
	/**
	 * Replaced wholesale by each successful response and passed to the adapter, so item click
	 * positions index the same list the rows show.
	 */
	private ArrayList<StoreModel> storeList = new ArrayList<StoreModel>();
	private ArrayList<StoreModel> storeHistoryList = new ArrayList<StoreModel>();
	private ArrayList<StoreModel> mDataListCache = new ArrayList<StoreModel>();
	private int mPage = 1;
	private boolean isHistory = false;



	/**
	 * Stores the flag under "type", which onActivityCreated reads back into isHistory. Without
	 * arguments isHistory stays false and the nearby list is loaded.
	 */
	public static SwitchStoreListFragment newInstance(boolean isHistory) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("type", isHistory);
		SwitchStoreListFragment f = new SwitchStoreListFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// Its own progress bar is turned off; httpGetStoreList shows an MProgressDialogUtil dialog
		// for step 1 instead.
		httpResponse = new HttpResponse(mActivity);
		httpResponse.setRefreshEnable(true);
		httpResponse.setProgressBarEnable(false);


	}

	@Override
	public void onResume() {
		super.onResume();
		// With no network, message 2 starts polling every 2000 ms and loads the list once a
		// connection appears.
		if (!MNetUtil.checkNet(mActivity)) {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MXPLOG.i("onActivityCreated ");

		Bundle bundle = getArguments();
		if (bundle != null) {
			isHistory = bundle.getBoolean("type");
		}


		// Without a network this does nothing; the polling that onResume starts loads the list
		// later.
		loadStoreList();
	}

	/**
	 * Requests the list that isHistory selects, when the network is up.
	 */
	private void loadStoreList() {
		if (MNetUtil.checkNet(mActivity)) {
			String lat = LocationUtil.getLat();
			String lon = LocationUtil.getLon();
			// The nearby list starts the fallback chain at SWITCH_STORE_NEAR. The history list
			// also uses step 1, so it gets the progress dialog, but its failure ends without any
			// fallback.
			if(!isHistory)
				httpGetStoreList(CommonRequestParams.getNearStoreList(lat, lon), SWITCH_STORE_NEAR);
			else
                httpGetStoreList(CommonRequestParams.getstoreHistoreyList(), 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.common_scrollview, null);

		mXListView = (ScrollListview)view.findViewById(R.id.lv_common_xlistview_list);

		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Choosing the store that is already current only re-saves it and closes with
				// RESULT_OK, leaving the cart and the template flag as they are.
				String curId = storeList.get(position).store_id;
				if (curId.equals(StoreAPI.getStoreId())) {
					MToastUtil.show(MResUtil.getString(R.string.switch_store_for) + " " + storeList.get(position).store_name);
					StoreAPI.saveStore(storeList.get(position));
					mActivity.setResult(Activity.RESULT_OK);
					mActivity.finish();
				} else {
					// A different store with an empty cart switches at once. Otherwise the switch
					// waits for the dialog's OK button, which runs handleSelected and so clears
					// the cart.
					if (!ShoppingCartAPI.isHasGoods()) {
						handleSelected(position);
					} else {
						MDialogUtil.showDialog(
								mActivity,
								MResUtil.getString(R.string.dialog_change_store_title),
								MResUtil.getString(R.string.dialog_change_store_clean_shopcart),
								MResUtil.getString(R.string.dialog_change),
								MResUtil.getString(R.string.cancel), true);
						// Set after showDialog, so the listener goes on the button that call left
						// in MDialogUtil.btn_ok.
						MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								handleSelected(position);
								MDialogUtil.dialog.dismiss();
							}
						});
					}
				}
				// For the history list, SwitchStoreActivity is closed through its static instance
				// after whichever branch above ran.
				if (isHistory) {
					SwitchStoreActivity.instance.finish();
				}
			}
		});


		return view;
	}

	/**
	 * Saves the store's coordinates as strings, clears the cart and saves the store before sending
	 * the store and cart change notices. It then shows the toast, sets RESULT_OK, starts
	 * HomeTabActivity and finishes the activity.
	 */
	private void handleSelected(int position) {
		String toastSentence = MResUtil.getString(R.string.switch_store_for) + " " + storeList.get(position).store_name;
		if (mIsTemplateStore) {
			toastSentence += ("\n" + MResUtil.getString(R.string.switch_store_not_order));
			StoreAPI.saveTemplateStore(true);
		} else {
			StoreAPI.saveTemplateStore(false);
		}
		LocationUtil.saveStoreLat(String.valueOf(storeList.get(position).point_lat));
		LocationUtil.saveStoreLon(String.valueOf(storeList.get(position).point_lng));
		ShoppingCartAPI.clearGoods();
		StoreAPI.saveStore(storeList.get(position));
		API.sendStoreChange(mActivity);
		API.sendShoppingCartChange(mActivity);
		MToastUtil.show(toastSentence);
		mActivity.setResult(Activity.RESULT_OK);
		MActivityUtil.startActivity(mActivity, HomeTabActivity.class);
		mActivity.finish();
	}

	/**
	 * Steps of the nearby fallback chain: onFail moves from 1 to 2 to 3 by step + 1, and a failure
	 * at step 3 ends with the error toast.
	 */
	private static final int SWITCH_STORE_NEAR = 1;
	private static final int SWITCH_STORE_ADDRESS = 2;
	private static final int SWITCH_STORE_TEMPLATE = 3;
	public void httpGetStoreList(RequestParams params, final int step) {
			// Every request sends page as "50".
			params.put("page", "50");

			//只在第一步显示进度框
			if (step == 1) {
				MProgressDialogUtil.show(mActivity, MResUtil.getString(R.string.dialog_title), MResUtil.getString(R.string.switch_store_getting_store), false);
			}
		// The callback captures step, so each retry made from onFail carries its own step number.
		httpResponse.postData(JsonStoreModel.class, params, new RequestDataHandler() {
			@Override
			public void onSuccess(Object obj) {
				// Success at any step closes the dialog opened at step 1.
				MProgressDialogUtil.cancel();
				JsonStoreModel jsonModel = (JsonStoreModel) obj;
				switch (step) {
					case SWITCH_STORE_TEMPLATE:
						mIsTemplateStore = true;
						break;
				}
				// A null data field leaves the previous list and its adapter in place.
				if (jsonModel.data != null) {
					storeList = jsonModel.data;
					startAdapter(storeList);
					MXPLOG.i("httpGetTemplateStore success");
				}
			}

			@Override
			public void onFail(ResultModel error) {
				CXLOG.d("httpGetStoreList onfail " + step);
				// For example, a failed nearby request (step 1) asks for stores by
				// LocationUtil.getCity() at step 2. If that fails too, the template list is
				// requested at step 3.
				if(!isHistory) {
					switch (step) {
						case SWITCH_STORE_NEAR: {
							String address = LocationUtil.getCity();
							httpGetStoreList(CommonRequestParams.getAddressRearchStore(address), step + 1);
							break;
						}
						case SWITCH_STORE_ADDRESS: {
							httpGetStoreList(CommonRequestParams.getTemplateStore(), step + 1);
							break;
						}
						case SWITCH_STORE_TEMPLATE: {
							MProgressDialogUtil.cancel();
							MToastUtil.show(error.err_msg);
							break;
						}
					}
				}else{
					MProgressDialogUtil.cancel();
					MToastUtil.show(error.err_msg);
				}
			}


		});
	}

	private void startAdapter(ArrayList<StoreModel> storeLists) {
		// StoreAPI.handleStoreList runs on the list before it goes to a new adapter, which
		// replaces the previous one on every load.
		StoreAPI.handleStoreList(storeLists);
		MXPLOG.i("startAdapter:" + storeLists.size());
		mAdapter = new SwitchStoreListAdapter(mActivity, storeLists);
		mXListView.setAdapter(mAdapter);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Requests the list that isHistory selects, as onActivityCreated does.
				case 1:
					loadStoreList();
					break;
				case 2:
					if (MNetUtil.checkNet(mActivity)) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessageDelayed(2, 2000);
					}
					break;
			}
		}
	};

}
