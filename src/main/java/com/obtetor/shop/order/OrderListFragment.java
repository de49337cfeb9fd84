/*
 * Shows the signed-in user's orders in a paged XListView and opens an order's detail screen on
 * tap. httpList loads page 1 and replaces the list and adapter, and loadMore appends later pages,
 * with both sharing mParams and mPage. Reloads come from pull-to-refresh, an ORDER_CHANGE
 * broadcast, the adapter's onFresh, and the ORDER_REFRASH flag checked when the activity is
 * created and on resume. While offline, a Handler polls until the network returns. onCreateView
 * must set up the views before onActivityCreated uses them, and onCreate registers the receiver
 * that onDestroy unregisters.
 */
package com.obtetor.shop.order;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obtetor.common.api.ErrorToast;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.NoDataView;
import com.obtetor.common.views.XListView;
import com.obtetor.common.views.XListViewAdapterListener;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.adapter.OrderListAdapter;
import com.obtetor.shop.order.model.JsonOrderListModel;
import com.obtetor.shop.order.model.OrderModel;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class OrderListFragment extends Fragment {

	XListView mXListView;
	private RequestParams mParams;
	private OrderListAdapter mAdapter;
	private HttpResponse mHttpResponse;
	private Activity mActivity;
	private LinearLayout ll_no_data_view;
	/**
	 * Rows the adapter shows: httpList replaces it with each page-1 result, loadMore appends to
	 * it, and the item click indexes into it by position.
	 */
	private ArrayList<OrderModel> mDataList = new ArrayList<OrderModel>();
	/**
	 * Holds only the most recent page fetched by loadMore, before it is appended to mDataList.
	 */
	private ArrayList<OrderModel> mDataListCache = new ArrayList<OrderModel>();
	private NoDataView mNoDataView;
	/**
	 * Next page number to request: httpList resets it to 1 and each full page raises it by one.
	 */
	private int mPage = 1;
	private GetReceiver receiver = new GetReceiver();
	private boolean isFirst = true; // 第一次启动不进行listview的刷新

	public static OrderListFragment newInstance(RequestParams params) {
		return newInstance(params, "");
	}

	public static OrderListFragment newInstance(RequestParams params,
			String type) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", params);
		bundle.putString("type", type);
		OrderListFragment fragment = new OrderListFragment();
		fragment.setArguments(bundle);
		fragment.isFirst = true;
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered on the host activity here and unregistered in onDestroy, so
		// ORDER_CHANGE broadcasts reload the list for the fragment's whole lifetime.
		mActivity = getActivity();
		mHttpResponse = new HttpResponse(mActivity);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.ORDER_CHANGE");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		// Drops any pending message 1 or 2 so the offline poll cannot keep running after the
		// fragment is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CXLOG.i("onActivityCreated ");
		Bundle bundle = getArguments();
		if (bundle != null) {
			mParams = (RequestParams) bundle.getSerializable("model");
		}
		// Pull-to-refresh reloads from page 1 through httpList; pull-up goes to loadMore, which
		// asks for page mPage.
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mHttpResponse.setRefreshEnable(true);
				httpList(mParams);
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);
		// ORDER_REFRASH is read and cleared here, so a set flag turns refresh on for this one
		// load; otherwise refresh is off.
		if (MDataAccess.getBooleanValueByKey(
				"ORDER_REFRASH", false)) {
			mHttpResponse.setRefreshEnable(true);
			MDataAccess.saveValueByKey("ORDER_REFRASH",
					false);
		} else {
			mHttpResponse.setRefreshEnable(false);
		}
		// Without a login no request is sent, and the list stays empty until a later trigger.
		if (UserAPI.isLogin()) {
			httpList(mParams);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// While offline, message 2 polls every 2 s until the network returns (one poll at a time,
		// dropped in onDestroy). Message 1 then reloads from page 1.
		if (!MNetUtil.checkNet(mActivity)) {
			handler.removeMessages(2);
			handler.sendEmptyMessage(2);
		} else if (!isFirst) { // 第一次进不刷新
			if (!UserAPI.isLogin()) { // 不登录不刷新
			} else {
				if (MDataAccess.getBooleanValueByKey(
						"ORDER_REFRASH", false)) {
					mHttpResponse.setRefreshEnable(true);
					MDataAccess.saveValueByKey(
							"ORDER_REFRASH", false);
					httpList(mParams);
				} else {
					mHttpResponse.setRefreshEnable(false);
				}
			}

		}
		isFirst = false;
	}

	/**
	 * 请求网络数据
	 * 
	 * @param params
	 */
	public void httpList(RequestParams params) {
		// Null params, as when no "model" argument was set, log an error and send nothing.
		if (params == null) {
			GJCLOG.e("httpList error");
			return;
		}
		// curpage and key are written into this same params object, which loadMore reuses, so the
		// auth key is sent with every later page too.
		mParams = params;
		mPage = 1;
		mParams.put("curpage", String.valueOf(mPage));
		mParams.put("key", UserAPI.getAuthKey());
		mHttpResponse.postData(JsonOrderListModel.class, mParams,
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						ll_no_data_view.setVisibility(View.GONE);
						onLoadfinished();
						JsonOrderListModel jsonModel = (JsonOrderListModel) obj;
						// A success replaces the list and adapter outright, dropping any pages
						// loadMore appended. mDataList is the very list given to the adapter,
						// which is why loadMore's addAll shows up after notifyDataSetChanged.
						mDataList = jsonModel.data;
						mAdapter = new OrderListAdapter(mActivity, mDataList);
						mXListView.setAdapter(mAdapter);
						
						mAdapter.setOnOrderListFreshLisner(new OrderListAdapter.IOnOrderListFreshLisner() {
							
							@Override
							public void onFresh() {
								mHttpResponse.setRefreshEnable(true);
								httpList(mParams);
							}
						});
						
						// Fewer than COUNT_PER_PAGE rows means the last page, so load-more is
						// switched off. A full page advances mPage and switches it back on: after
						// page 1, loadMore asks for curpage 2.
						if (mDataList.size() < MGlobalConstants.Config.COUNT_PER_PAGE) {
							hideLoadMore();
						} else {
							mPage++;
							mXListView.setPullLoadEnable(true);
						}
						mHttpResponse.setRefreshEnable(false);
						// 设置刷新状态为原始状态
						MDataAccess
								.saveValueByKey(
										"ORDER_REFRASH",
										false);
						MDataAccess.saveValueByKey("order_num", 0);
					}

					@Override
					public void onFail(ResultModel error) {
						MToastUtil.show(error.err_msg);
						mXListView.stopRefresh();
						// With no rows yet, the no-network view is shown; if rows remain from an
						// earlier load, they stay and the view is hidden.
						if (mDataList.size() == 0) {
							ll_no_data_view.setVisibility(View.VISIBLE);
							mNoDataView
									.setBackgroundResource(R.drawable.icon_store_big);
							mNoDataView.setText(getString(R.string.order_no_net));
							mNoDataView.iv_prompt
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											hideLoadMore();
										}
									});
						} else {
							ll_no_data_view.setVisibility(View.GONE);
						}
						// This is checked after the branch above, so an ERROR_NO_DATA failure
						// always shows the empty view with its own text and background, even when
						// rows are already listed.
						if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
							ll_no_data_view.setVisibility(View.VISIBLE);
							mNoDataView.setText(getString(R.string.order_whitout_data));
							mNoDataView.setBackgroundResource(R.color.bg_wifi);
						}
					}

				});

	}

	/**
	 * Relies on mParams already holding key from httpList, and on mPage. Trace: a full page 1 sets
	 * mPage to 2; a full page 2 is appended and sets it to 3; a short page 3 is appended, leaves
	 * mPage at 3 and turns load-more off.
	 */
	private void loadMore() {
		mParams.put("curpage", String.valueOf(mPage));
		mHttpResponse.postData(JsonOrderListModel.class, mParams,
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						onLoadfinished();
						if (obj != null) {
							JsonOrderListModel jsonModel = (JsonOrderListModel) obj;
							mDataListCache = jsonModel.data;
							if (mDataListCache.size() == 0) {
								CXLOG.d("load more data size == 0");
								ErrorToast.NoMoreData();
								hideLoadMore();
							} else {
								mDataList.addAll(mDataListCache);
								mAdapter.notifyDataSetChanged();
								if (mDataListCache.size() < MGlobalConstants.Config.COUNT_PER_PAGE) {
									hideLoadMore();
									ErrorToast.NoMoreData();
								} else {
									mPage++;
								}
							}
						} else {
							CXLOG.d("load more data null");
							hideLoadMore();
						}
					}

					@Override
					public void onFail(ResultModel error) {
						// A failure keeps mPage as it was and turns load-more off; only a full
						// page-1 result in httpList turns it back on.
						hideLoadMore();
					}
				});

	}

	/**
	 * 不再加载更多,监听器失效,需要再次监听
	 */
	private void hideLoadMore() {
		// Every path that ends paging calls this; load-more is switched on again only in
		// onActivityCreated and after a full page 1 in httpList.
		mXListView.setPullLoadEnable(false);
	}

	/**
	 * 加载完成,停止刷新和加载,设置为刷新
	 */
	private void onLoadfinished() {
		// Both success handlers call this first, so the header and footer spinners stop before the
		// list changes; httpList's failure path stops only the refresh.
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		mXListView.setRefreshTime(mActivity.getString(R.string.just_now));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views found here are the ones onActivityCreated and the callbacks use, so this must
		// run first; mNoDataView wraps the empty-view layout with the activity taken in onCreate.
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.common_xlistview, null);
		view.setBackgroundColor(getActivity().getResources().getColor(
				R.color.slide_list_gray));
		mXListView = (XListView) view
				.findViewById(R.id.lv_common_xlistview_list);
		mXListView.setDivider(null);
		mXListView.setDividerHeight(MResUtil.getDimen(R.dimen.dp_5));
		ll_no_data_view = (LinearLayout) view
				.findViewById(R.id.ll_common_xlistview_nonet);
		mNoDataView = new NoDataView(mActivity, ll_no_data_view);
		mXListView
				.setOnItemClickListener(new XListViewAdapterListener(
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The clicked position indexes mDataList directly, and the order
								// id goes to the detail screen under the key "id".
								OrderModel model = mDataList.get(position);
								Bundle bundle = new Bundle();
								bundle.putString(
										"id",
										model.order_id);
								GJCLOG.v("passid:" + model.order_id);
								MActivityUtil.startActivity(getActivity(),
										OrderDetailActivity.class, bundle);
							}
						}));
		return view;
	}

	public class GetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any ORDER_CHANGE broadcast forces a refresh-enabled reload from page 1, whatever the
			// login state or isFirst.
			mHttpResponse.setRefreshEnable(true);
			httpList(mParams);
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int result = msg.what;
			switch (result) {
			case 1: // 有网络时请求数据
				if (MNetUtil.checkNet(mActivity)) {
					httpList(mParams);
				}
				break;
			case 2: // 等待网络恢复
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
