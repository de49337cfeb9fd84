/*
 * Shows a list of stores returned by a server request and switches the app's current store when
 * the user taps one. The host calls httpGetStoreList with its own request parameters. A successful
 * reply replaces storeList and a new adapter is built on it, and the tap handler reads storeList
 * by the same position. Switching writes the chosen store, its coordinates and an emptied cart
 * into shared app state, broadcasts both changes, opens AroundStoreActivity and finishes the host
 * activity. onCreate and onCreateView must have run before a reply arrives, because the callbacks
 * use httpResponse, mActivity and mXListView.
 */
package com.obtetor.shop.personal;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obtetor.common.api.API;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.XListView;
import com.obtetor.common.views.XListViewAdapterListener;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.personal.adapter.SwitchStoreListAdapter;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.model.JsonStoreModel;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.StoreAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class SearchStoreListFragment extends Fragment {

	XListView mXListView;
	private Activity mActivity;
	private SwitchStoreListAdapter mAdapter;
	private boolean mIsTemplateStore;
	/**
	 * Created in onCreate with refresh and cancel enabled and its progress bar off;
	 * httpGetStoreList shows its own dialog on the first step instead.
	 */
	private HttpResponse httpResponse;
	/**
	 * Replaced, not appended to, by each successful reply; the click handler indexes into
	 * whichever list is current.
	 */
	private ArrayList<StoreModel> storeList = new ArrayList<StoreModel>();
	/**
	 * Set from the "type" argument in onActivityCreated; stays false when the fragment has no
	 * arguments.
	 */
	private boolean isSearch = false;	

	/**
	 * Stores the flag under the "type" key that onActivityCreated reads back, so it survives
	 * fragment re-creation through the arguments bundle.
	 */
	public static SearchStoreListFragment newInstance(boolean isSearch) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("type", isSearch);
		SearchStoreListFragment fragment = new SearchStoreListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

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
		httpResponse.setCancelEnable(true);

	}
	
	/**
	 * Adds page "50" to the caller's own params object. The blocking dialog shows only for step 1,
	 * and step is otherwise used only in the failure log. Both callbacks cancel the dialog, so a
	 * reply of either kind takes it off screen.
	 */
	public void httpGetStoreList(RequestParams requestParams, final int step) {
		requestParams.put("page", "50");
		if (step == 1) {
			MProgressDialogUtil.show(mActivity, MResUtil.getString(R.string.dialog_title),
					MResUtil.getString(R.string.switch_store_getting_store),
					true);
		}
		httpResponse.postData(JsonStoreModel.class, requestParams,
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						MProgressDialogUtil.cancel();
						JsonStoreModel jsonModel = (JsonStoreModel) obj;
						// storeList is replaced with the server's list. If data is null,
						// storeList and the adapter keep the previous rows.
						if (jsonModel.data != null) {
							storeList = jsonModel.data;
							// Each success builds a fresh adapter rather than notifying the old
							// one, so mAdapter wraps the newest storeList.
							startAdapter(storeList);
							MXPLOG.i("httpGetTemplateStore success");
						}
					}

					@Override
					public void onFail(ResultModel error) {
						CXLOG.d("httpGetStoreList onfail " + step);
						MProgressDialogUtil.cancel();
						MToastUtil.show(error.err_msg);
						// Before the first successful load mAdapter is null.
						if(storeList != null && mAdapter != null) {
							// Empties storeList, which the tap handler indexes, and asks the
							// adapter to redraw.
							storeList.clear();
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MXPLOG.i("onActivityCreated ");
		Bundle bundle = getArguments();
		if (bundle != null) {
			isSearch = bundle.getBoolean("type");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout_ attributes on the layout's root are not
		// resolved against container.
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.common_xlistview, null);
		mXListView = (XListView) view.findViewById(R.id.lv_common_xlistview_list);
		// Paging and pull-to-refresh are both off; the list comes from a single request.
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(false);
		mXListView.setOnItemClickListener(new XListViewAdapterListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Tapping the store that is already current skips handleSelected: the
						// store is saved again and AroundStoreActivity opens, but the cart and
						// coordinates stay as they are and no change broadcasts are sent.
						if (storeList.get(position).store_id
								.equals(StoreAPI.getStoreId())) {
							MToastUtil.show(MResUtil.getString(R.string.switch_store_for)
									+ " "
									+ storeList.get(position).store_name);
							StoreAPI.saveStore(storeList.get(position));
							mActivity.setResult(Activity.RESULT_OK);
							MActivityUtil.startActivity(mActivity, AroundStoreActivity.class);
							mActivity.finish();
						} else if (ShoppingCartAPI.isHasGoods()) {
							MDialogUtil.showDialog(
									mActivity,
									MResUtil.getString(R.string.dialog_change_store_title),
									MResUtil.getString(R.string.dialog_change_store_clean_shopcart),
									MResUtil.getString(R.string.dialog_change), 
									MResUtil.getString(R.string.cancel), true);
							// The confirm listener is attached through MDialogUtil's static btn_ok
							// after showDialog has run, with position captured as final for it.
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
				}));
		return view;
	}
	

	
	/**
	 * Writes the shared state first and sends the store and cart change broadcasts afterwards, so
	 * receivers read the new store and the emptied cart. The toast gains a second line only when
	 * mIsTemplateStore is set, and the same flag is persisted through saveTemplateStore.
	 */
	private void handleSelected(int position) {
		String toast = MResUtil.getString(R.string.switch_store_for) + " "
				+ storeList.get(position).store_name;
		if (mIsTemplateStore) {
			toast += "\n" + MResUtil.getString(R.string.switch_store_not_order);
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
		MToastUtil.show(toast);
		mActivity.setResult(Activity.RESULT_OK);
		MActivityUtil.startActivity(mActivity, AroundStoreActivity.class);
		mActivity.finish();
	}

	/**
	 * Called only from the success callback; it needs mXListView from onCreateView.
	 */
	private void startAdapter(ArrayList<StoreModel> storeLists) {
		MXPLOG.i("startAdapter:" + storeLists.size());
		mAdapter = new SwitchStoreListAdapter(mActivity, storeLists);
		mXListView.setAdapter(mAdapter);
	}

}
