/*
 * Shows a paged, pull-to-refresh list of events, fetched with HttpResponse.postData and displayed
 * through an EventAdapter. A fresh load resets the page to 1 and replaces both the data list and
 * the adapter, while loadMore appends the next page to the same list and notifies the adapter. The
 * shared mPage counter advances only when a full page of COUNT_PER_PAGE items arrives, and
 * pull-to-load is turned off after a short or failed page. The view must exist (onCreateView)
 * before any load, since every path touches mXListView. Outcomes of fresh loads are reported to an
 * optional IOnOrderListFreshLisner.
 */
package com.obtetor.shop.active.fragment;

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
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.NoDataView;
import com.obtetor.common.views.XListView;
import com.obtetor.common.views.XListViewAdapterListener;
import com.obtetor.shop.active.EventDetailActivity;
import com.obtetor.shop.active.adapter.EventAdapter;
import com.obtetor.shop.active.model.EventModel;
import com.obtetor.shop.active.model.JsonEventModel;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class EventFragment extends Fragment {

	private Activity mActivity;
	private EventAdapter mAdapter;
	private HttpResponse mHttpResponse;
	/**
	 * This list object is handed to the adapter, so loadMore appends directly into the adapter's
	 * data, and item clicks index into it by position.
	 */
	private ArrayList<EventModel> mDataList = new ArrayList<EventModel>();
	private ArrayList<EventModel> mDataListCache = new ArrayList<EventModel>();
	/**
	 * Page number for the next request: set to 1 by each fresh load and incremented after every
	 * full page.
	 */
	private int mPage = 1;
	private LinearLayout ll_no_data_view;
	private NoDataView mNoDataView;
	XListView mXListView;
	/**
	 * Default query, replaced in onActivityCreated when type is "Business" and overwritten by
	 * whatever params a fresh load receives.
	 */
	private RequestParams mParams = CommonRequestParams.getEventsListParams();
	private String type;

	IOnOrderListFreshLisner mIOnOrderListFreshLisner = null;

	public void setOnOrderListFreshLisner(IOnOrderListFreshLisner ionListFreshLisner) {
		mIOnOrderListFreshLisner = ionListFreshLisner;
	}

	/**
	 * Fired only after a fresh load that returned at least one event.
	 */
	private void notifyFresh() {
		if (mIOnOrderListFreshLisner != null) {
			mIOnOrderListFreshLisner.onFresh();
		}
	}

	/**
	 * Fired only when the server answers with the no-data error code.
	 */
	private void notifyCancel() {
		if (mIOnOrderListFreshLisner != null) {
			mIOnOrderListFreshLisner.onCancel();
		}
	}

	public interface IOnOrderListFreshLisner {
		void onFresh();

		void onCancel();
	}

	/**
	 * Packs the params and the type into the fragment arguments; onActivityCreated reads only
	 * "type" back to choose the query.
	 */
	public static EventFragment newInstance(RequestParams rp, String type) {

		Bundle bundle = new Bundle();
		bundle.putSerializable("model", rp);
		bundle.putString("type", type);
		EventFragment newFragment = new EventFragment();
		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The httpEventList overloads return without doing anything until mHttpResponse exists, so
		// a load requested before onCreate is ignored.
		mActivity = getActivity();
		mHttpResponse = new HttpResponse(mActivity);
		mHttpResponse.setRefreshEnable(true);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CXLOG.i("onActivityCreated ");

		Bundle bundle = getArguments();
		if (bundle != null) {

			type = bundle.getString("type");

			if ("Business".equals(type)) {

				mParams = CommonRequestParams.getBusinessEventsListParams();

			}
		}

		// Pull-to-refresh reloads page 1 with the current params, and pull-to-load requests mPage.
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// set refresh true, refresh force = true
				httpEventList(mParams, true);
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);

		// When offline at this point nothing loads here; the polling that onResume starts covers
		// that case.
		if (MNetUtil.checkNet(mActivity)) {
			httpEventList(mParams);
			GJCLOG.v("change");

		}

	}

	// 1: load the list if online; 2: poll every 2s until the network is back
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (MNetUtil.checkNet(mActivity)) {

					httpEventList(mParams);
				}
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

	@Override
	public void onResume() {
		super.onResume();
		// Starts the two-second network poll only when the device is offline on resume.
		if (!MNetUtil.checkNet(mActivity)) {
			handler.sendEmptyMessage(2);
		}
	}

	public void httpEventList(RequestParams params) {
		if (mHttpResponse == null) {
			CXLOG.e("EventFragment httpEventList null");
			return;
		}
		// Both shorter overloads force a refresh, and this one also enables load-more.
		httpEventList(params, true, true);
	}

	/**
	 * 重载函数
	 * 
	 * @param params
	 * @param isRefresh
	 *            是否刷新
	 */
	public void httpEventList(RequestParams params, boolean isRefresh) {
		MXPLOG.i("notifyFresh");
		if (mHttpResponse == null) {
			CXLOG.e("EventFragment httpEventList null");
			return;
		}
		httpEventList(params, isRefresh, true);
	}

	/**
	 * 清空之前的listview
	 */
	public void clearList() {
		// Swaps in an empty adapter and disables load-more, but mDataList keeps its old contents.
		ArrayList<EventModel> lis = new ArrayList<EventModel>();
		CXLOG.d("clearList activity " + (mActivity == null));
		if (mActivity != null) {
			mAdapter = new EventAdapter(mActivity, lis);
			mXListView.setAdapter(mAdapter);
			mXListView.setPullLoadEnable(false);
		}
	}

	/**
	 * 重载函数
	 * 
	 * @param params
	 * @param isRefreshForce
	 *            true 强制刷新
	 * @param isLoadMoreEnable
	 *            加载更多 数据
	 */
	public void httpEventList(RequestParams params, boolean isRefreshForce, boolean isLoadMoreEnable) {
		if (mHttpResponse == null) {
			return;
		}
		if (params == null) {
			GJCLOG.e("httpEventList error");
			return;
		}
		// Load-more is enabled or disabled before the request is sent; a short page or an error
		// may turn it off again in the callbacks.
		mXListView.setPullLoadEnable(isLoadMoreEnable);
		mHttpResponse.setRefreshEnable(isRefreshForce);
		mHttpResponse.setProgressBarEnable(false);
		// Storing the params here means later loadMore calls and countdown reloads repeat this
		// same query.
		mParams = params;
		mPage = 1;

		// Every fresh load requests page 1, whatever page had been reached before.
		mParams.put("curpage", String.valueOf(mPage));

		mHttpResponse.postData(JsonEventModel.class, mParams, new RequestDataHandler() {
			@Override
			public void onSuccess(Object obj) {
				onLoadfinished();
				ll_no_data_view.setVisibility(View.GONE);
				mXListView.setVisibility(View.VISIBLE);
				JsonEventModel jsonModel = (JsonEventModel) obj;
				// The response list replaces mDataList, and a new adapter is built around it
				// instead of the old one being updated.
				mDataList = jsonModel.data;
				mAdapter = new EventAdapter(mActivity, mDataList);
				mAdapter.setOnOrderEventTimeLisner(new EventAdapter.IOnEventTimeFreshLisner() {

					@Override
					public void onFresh() {
						// Any row's countdown refresh triggers a full reload of page 1 with the
						// current mParams.
						httpEventList(mParams);
					}
				});
				mXListView.setAdapter(mAdapter);

				// With fewer items than a full page there is nothing more to fetch, so load-more
				// is hidden; with a full page mPage becomes 2, so the next loadMore asks for page
				// 2.
				if (mDataList.size() < MGlobalConstants.Config.COUNT_PER_PAGE) {
					hideLoadMore();
				} else {
					mPage++;
				}

				if (mDataList.size() != 0) {

					notifyFresh();
				}
				// Clears this static flag on AroundStoreActivity after every successful fresh
				// load.
				AroundStoreActivity.fistInFlag = false;
			}

			@Override
			public void onFail(ResultModel error) {
				onLoadfinished();
				// The no-data code swaps the list for the empty-state view; any other error keeps
				// the list visible but empties it and shows the server message.
				if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
					mXListView.setVisibility(View.GONE);
					ll_no_data_view.setVisibility(View.VISIBLE);
					mNoDataView.setText("暂无活动");
					// set the notify fresh cancel
					notifyCancel();
				} else {

					// 其他错误时清空列表
					mAdapter = new EventAdapter(mActivity, new ArrayList<EventModel>());
					mXListView.setAdapter(mAdapter);

					MToastUtil.show(error.err_msg);
				}
				hideLoadMore();
			}
		});

	}

	/**
	 * load more data
	 */
	private void loadMore() {

		// Relies on mParams and mPage from the last fresh load, and on mAdapter already existing
		// for notifyDataSetChanged.
		mParams.put("curpage", String.valueOf(mPage));
		mHttpResponse.postData(JsonEventModel.class, mParams, new RequestDataHandler() {
			@Override
			public void onSuccess(Object obj) {
				onLoadfinished();
				if (obj != null) {
					JsonEventModel jsonModel = (JsonEventModel) obj;
					mDataListCache = jsonModel.data;
					if (mDataListCache.size() != 0) {
						mDataList.addAll(mDataListCache);
						mAdapter.notifyDataSetChanged();
						// Example: a page shorter than COUNT_PER_PAGE is still appended, then
						// load-more is hidden and the no-more-data toast is shown, and mPage stays
						// the same.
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
				// Any load-more failure simply stops further paging; mPage is left unchanged.
				hideLoadMore();
			}

		});
	}

	private void hideLoadMore() {
		mXListView.setPullLoadEnable(false);
	}

	private void onLoadfinished() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		// Reads resources through mActivity, so this needs the fragment to have been created.
		mXListView.setRefreshTime(mActivity.getResources().getString(R.string.just_soon));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CXLOG.i("EventFragment onCreateView");
		// The layout is inflated without a parent; the list and the no-data area both come from
		// this one layout.
		RelativeLayout lay = (RelativeLayout) inflater.inflate(R.layout.common_xlistview, null);
		ll_no_data_view = (LinearLayout) lay.findViewById(R.id.ll_common_xlistview_nonet);
		mNoDataView = new NoDataView(mActivity, ll_no_data_view);
		mXListView = (XListView) lay.findViewById(R.id.lv_common_xlistview_list);
		mXListView.setOnItemClickListener(new XListViewAdapterListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CXLOG.d("goods_onclick");
				// The click position is used directly as an index into mDataList.
				EventModel model = mDataList.get(position);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putSerializable("model", model);
				bundle.putString("id", model.activity_info_id);
				// The detail screen receives the whole model, its activity_info_id and the clicked
				// position.
				MActivityUtil.startActivity(getActivity(), EventDetailActivity.class, bundle);
			}
		}));

		return lay;
	}

}
