/*
 * Shows a paged goods list in an XListView with pull-to-refresh and load-more, fetched with
 * RequestParams from the arguments. Every first-page load goes through the three-argument
 * httpGoodsList, which resets the page to 1, replaces the adapter and advances mPage only when a
 * full page came back. loadMore then posts the same params with that page and appends the rows.
 * When the device is offline at resume, a Handler polls every two seconds and loads once the
 * network returns. Hosts learn of a non-empty first page through onFresh and of a no-data reply
 * through onCancel.
 */
package com.obtetor.shop.goods.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obtetor.common.api.ErrorToast;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.NoDataView;
import com.obtetor.common.views.XListView;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.goods.adapter.GoodsOldAdapter;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.goods.model.JsonGoodsModel;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class GoodsFragment extends Fragment {
	XListView mXListView;
	private ArrayList<GoodsModel> mDataList = new ArrayList<GoodsModel>();
	private NoDataView mNoDataView;
	private LinearLayout ll_no_data_view;

	private GoodsOldAdapter mAdapter;
	/**
	 * Holds only the latest load-more page, before it is appended to mDataList.
	 */
	private ArrayList<GoodsModel> mDataListCache = new ArrayList<GoodsModel>();
	private HttpResponse mHttpResponse;
	/**
	 * The next page to request: set to 1 by each first-page load and raised by one after each full
	 * page.
	 */
	private int mPage = 1;
	private RequestParams mParams;
	IOnOrderListFreshLisner mIOnOrderListFreshLisner;
	private Activity mActivity;

	public void setOnOrderListFreshLisner(
			IOnOrderListFreshLisner ionListFreshLisner) {
		mIOnOrderListFreshLisner = ionListFreshLisner;
	}

	private void notifyFresh() {
		if (mIOnOrderListFreshLisner != null) {
			mIOnOrderListFreshLisner.onFresh();
		}
	}

	private void notifyCancel() {
		if (mIOnOrderListFreshLisner != null) {
			mIOnOrderListFreshLisner.onCancel();
		}
	}

	/**
	 * 刷新商品数量
	 */
	public void refreshNum(String cate_id, String version) {
		// When an adapter already exists, this only redraws the current rows and sends no request.
		// Otherwise it fetches the business list for cate_id and version, and those params become
		// mParams for later refreshes and load-more.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			httpGoodsList(
					CommonRequestParams.getBusinessGoodsList(cate_id, version),
					true);
		}
	}

	public static GoodsFragment newInstance(RequestParams params, String type) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", params);
		bundle.putString("type", type);
		GoodsFragment fragment = new GoodsFragment();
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
		mHttpResponse = new HttpResponse(mActivity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CXLOG.i("onActivityCreated ");

		Bundle bundle = getArguments();
		if (bundle != null) {
			mParams = (RequestParams) bundle.getSerializable("model");
		}
		// Pull-to-refresh reloads page 1 with force refresh on, and pull-to-load asks for mPage.
		mXListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				httpGoodsList(mParams, true);
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);
		// When offline here, nothing loads now; onResume, which runs afterwards, starts the
		// network poll instead.
		if (MNetUtil.checkNet(mActivity)) {
			httpGoodsList(mParams);
			GJCLOG.v("change");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// One poll at a time: a poll still waiting from an earlier resume goes on.
		if (!MNetUtil.checkNet(mActivity) && !handler.hasMessages(2)) {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The poll ends with the fragment.
		handler.removeCallbacksAndMessages(null);
	}

	// 1: load the list if online; 2: wait for the network, retrying every 2 seconds
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Case 2 either hands off to case 1 at once or schedules itself again, and case 1 reloads
		// with the stored mParams.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (MNetUtil.checkNet(mActivity)) {
					httpGoodsList(mParams);
				}
				break;
			case 2:
				if (MNetUtil.checkNet(mActivity)) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessageDelayed(2, 2000L);
				}
				break;
			default:
				break;
			}
		};
	};

	public void httpGoodsList(RequestParams params) {
		if (mHttpResponse == null) {
			CXLOG.e("GoodsFragment httpGoodsList null");
		} else {
			// Force refresh is off and load-more is on.
			httpGoodsList(params, false, true);
		}
	}

	public void httpGoodsList(RequestParams params, boolean isRefresh) {
		MXPLOG.i("notifyFresh");
		if (mHttpResponse == null) {
			CXLOG.e("GoodsFragment httpGoodsList null");
		} else {
			httpGoodsList(params, isRefresh, true);
		}
	}

	/**
	 * Swaps in an empty adapter and turns off load-more, but only while an activity is attached.
	 */
	public void clearList() {
		ArrayList<GoodsModel> dataList = new ArrayList<GoodsModel>();
		CXLOG.d("clearList activity " + (mActivity == null));
		if (mActivity != null) {
			mAdapter = new GoodsOldAdapter(mActivity, dataList,
					getFragmentManager());
			mXListView.setAdapter(mAdapter);
			mXListView.setPullLoadEnable(false);
		}
	}

	/**
	 * The params are kept as mParams and changed in place with curpage 1, so refresh and loadMore
	 * reuse the same object, and any caller holding it sees the change.
	 */
	public void httpGoodsList(RequestParams params, boolean isRefreshForce,
			boolean isLoadMoreEnable) {
		if (mHttpResponse == null) {
			return;
		}
		if (params == null) {
			GJCLOG.e("httpGoodsList error");
			return;
		}
		// Apart from onActivityCreated, this is the only place load-more is turned back on after
		// hideLoadMore.
		mXListView.setPullLoadEnable(isLoadMoreEnable);
		mHttpResponse.setRefreshEnable(isRefreshForce);
		mHttpResponse.setProgressBarEnable(false);
		mParams = params;
		mPage = 1;
		mParams.put("curpage", String.valueOf(mPage));
		mHttpResponse.postData(JsonGoodsModel.class, mParams,
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						onLoadfinished();
						ll_no_data_view.setVisibility(View.GONE);
						mXListView.setVisibility(View.VISIBLE);
						JsonGoodsModel jsonModel = (JsonGoodsModel) obj;
						mDataList = jsonModel.data;
						mAdapter = new GoodsOldAdapter(mActivity, mDataList,
								getFragmentManager());
						mXListView.setAdapter(mAdapter);
						// Example with a page size of 10: 10 rows set mPage to 2 and keep
						// load-more on, while 7 rows turn it off and mPage stays 1.
						if (mDataList.size() < MGlobalConstants.Config.COUNT_PER_PAGE) {
							hideLoadMore();
						} else {
							mPage++;
						}
						// 通知商品界面刷新
						if (mDataList.size() != 0) {
							notifyFresh();
						}
						// Clears a static flag on AroundStoreActivity after each successful
						// first-page load, even an empty one.
						AroundStoreActivity.fistInFlag = false;
					}

					@Override
					public void onFail(ResultModel error) {
						// The indicators stop as on success. The no-data code swaps in the empty
						// view and fires onCancel. Any other error shows an empty adapter and the
						// server message. Both paths turn off load-more.
						onLoadfinished();
						if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
							mXListView.setVisibility(View.GONE);
							ll_no_data_view.setVisibility(View.VISIBLE);
							mNoDataView.setText("暂无商品");
							notifyCancel();
						} else {
							mAdapter = new GoodsOldAdapter(mActivity,
									new ArrayList<GoodsModel>(),
									getChildFragmentManager());
							mXListView.setAdapter(mAdapter);
							MToastUtil.show(error.err_msg);
						}
						hideLoadMore();
					}
				});

	}

	/**
	 * Reuses mParams from the last first-page load, so it must follow one; on failure mPage is
	 * left unchanged.
	 */
	private void loadMore() {
		mParams.put("curpage", String.valueOf(mPage));
		mHttpResponse.postData(JsonGoodsModel.class, mParams,
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						onLoadfinished();
						if (obj != null) {
							JsonGoodsModel jsonModel = (JsonGoodsModel) obj;
							mDataListCache = jsonModel.data;
							if (mDataListCache.size() != 0) {
								// Appends into the same list the adapter was built on, so
								// notifyDataSetChanged shows the new rows without a new adapter.
								mDataList.addAll(mDataListCache);
								mAdapter.notifyDataSetChanged();
								// Example with a page size of 10: a page of 4 rows is shown, then
								// load-more is turned off with a no-more-data toast.
								if (mDataListCache.size() < MGlobalConstants.Config.COUNT_PER_PAGE) {
									hideLoadMore();
									ErrorToast.NoMoreData();
								} else {
									mPage++;
								}
							} else {
								CXLOG.d("load more data size == 0");
								ErrorToast.NoMoreData();
								hideLoadMore();
							}
						} else {
							CXLOG.d("load more data null");
							hideLoadMore();
						}
					}

					@Override
					public void onFail(ResultModel error) {
						hideLoadMore();
					}
				});
	}

	/**
	 * Turns off pull-to-load only; pull-to-refresh stays on.
	 */
	private void hideLoadMore() {
		mXListView.setPullLoadEnable(false);
	}

	/**
	 * Stops both indicators, whichever one was active, and stamps the refresh time with the
	 * just_soon string; it needs mActivity to be set.
	 */
	private void onLoadfinished() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		mXListView.setRefreshTime(mActivity.getResources().getString(
				R.string.just_soon));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CXLOG.i("GoodsFragment onCreateView");

		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.common_xlistview, null);
		ll_no_data_view = (LinearLayout) view
				.findViewById(R.id.ll_common_xlistview_nonet);
		// mActivity comes from onCreate, which runs before onCreateView.
		mNoDataView = new NoDataView(mActivity, ll_no_data_view);
		mXListView = (XListView) view
				.findViewById(R.id.lv_common_xlistview_list);
		return view;
	}

	/**
	 * onFresh fires after a first-page load with at least one row, and onCancel after the server's
	 * no-data code; load-more fires neither.
	 */
	public interface IOnOrderListFreshLisner {
		void onFresh();

		void onCancel();
	}
}
