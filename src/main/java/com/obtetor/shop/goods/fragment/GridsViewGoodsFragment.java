/*
 * Loads goods from the server into a grid, or shows a no-data view when the server reports none.
 * The request params and a type string come from the newInstance arguments. Type "home" is fetched
 * through httpNormalGoods and any other type through httpGoodsList; they parse different response
 * models but update the grid the same way. The view is inflated once and its first creation starts
 * the load, while a fragment that resumes offline polls the network through a Handler and loads
 * once it is back. Callers can reload with new params through the public httpGoodsList overloads,
 * which keep them in mParams for later loads.
 */
package com.obtetor.shop.goods.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.MyGridView;
import com.obtetor.common.views.NoDataView;
import com.obtetor.shop.JsonHomePageAllModel;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.goods.adapter.GridViewGoodsAdapter;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.goods.model.JsonGoodsModel;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class GridsViewGoodsFragment extends Fragment {
	MyGridView myGridView;
	private NoDataView mNoDataView;

	private LinearLayout ll_no_data_view;

	private RequestParams mParams;

	private Activity mActivity;

	private ArrayList<GoodsModel> mDataList;

	private GridViewGoodsAdapter mAdapter;

	private HttpResponse mHttpResponse;
	String type;
	View view;

	/**
	 * Optional callback: onCancel is called when a load ends with ERROR_NO_DATA, and each notify
	 * method does nothing while no listener is set.
	 */
	public interface IOnOrderListFreshLisner {
		public void onFresh();
		public void onCancel();
	}

	IOnOrderListFreshLisner mIOnOrderListFreshLisner;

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
	 * A no-argument Handler is tied to the looper of the thread that creates the fragment, so
	 * loadGoods and its view updates run there. Example: resumed offline with the network back
	 * after 5 s, message 2 checks at 0, 2, 4 and 6 s, and at 6 s sends message 1, which loads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 loads the way onCreateView does. If the network dropped again meanwhile,
			// nothing is sent.
			case 1:
				loadGoods();
				break;
			case 2:
				// poll every 2 seconds until the network comes back
				if (MNetUtil.checkNet(mActivity)) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessageDelayed(2, 2000);
				}
				break;
			default:
				break;
			}
		};
	};

	public static GridsViewGoodsFragment newInstance(RequestParams model,
			String type) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		bundle.putString("type", type);
		GridsViewGoodsFragment fragment = new GridsViewGoodsFragment();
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
		CXLOG.i("GridsViewGoods onCreate");
		// onCreate runs before onCreateView, so mActivity, mHttpResponse, mParams and type are
		// ready when the first load starts there.
		mActivity = getActivity();
		mHttpResponse = new HttpResponse(mActivity);
		// Refresh is enabled once here; each call to the three-argument httpGoodsList sets it
		// again.
		mHttpResponse.setRefreshEnable(true);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mParams = (RequestParams) bundle.getSerializable("model");
			type = bundle.getString("type");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CXLOG.i("GridsViewGoods onActivityCreated ");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Polling starts only when the fragment resumes offline, one poll at a time: a poll still
		// waiting from an earlier resume goes on. Online resumes rely on the load done in
		// onCreateView.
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

	/**
	 * Reloads with forced refresh; if mHttpResponse is not yet built by onCreate, it only logs an
	 * error.
	 */
	public void httpGoodsList(RequestParams params) {
		if (mHttpResponse == null) {
			CXLOG.e("GridsViewGoods httpGoodsList null");
		} else {
			httpGoodsList(params, true, true);
		}
	}
	/**
	 * Same as the one-argument form, but the caller chooses whether refresh is forced.
	 */
	public void httpGoodsList(RequestParams params, boolean isRefresh) {
		MXPLOG.i("notifyFresh");
		if (mHttpResponse == null) {
			CXLOG.e("GridsViewGoods httpGoodsList null");
		} else {
			httpGoodsList(params, isRefresh, true);
		}
	}

	/**
	 * Replaces the grid's adapter with one over an empty list. It is skipped while mActivity is
	 * null, and myGridView must already be bound by onCreateView.
	 */
	public void clearList(){
	    ArrayList<GoodsModel> dataList = new ArrayList<GoodsModel>();
	    CXLOG.d("clearList activity " + (mActivity == null));
        if (mActivity != null) {
            mAdapter = new GridViewGoodsAdapter(mActivity, dataList, getFragmentManager());
            myGridView.setAdapter(mAdapter);
        }
	}
	public void httpGoodsList(RequestParams params, boolean isRefreshForce,
			boolean isLoadMoreEnable) {
		if (mHttpResponse != null) {
			// Null params return before anything is sent, leaving mParams and the grid unchanged.
			if (params == null) {
				GJCLOG.e("GridsViewGoods httpGoodsList error");
				return;
			} else {
				mHttpResponse.setRefreshEnable(isRefreshForce);
				// The progress bar setting stays on mHttpResponse, so a later httpNormalGoods also
				// runs without it.
				mHttpResponse.setProgressBarEnable(false);

				// Kept so that a later loadGoods, for example from the network poll, repeats this
				// request.
				mParams = params;
				mHttpResponse.postData(JsonHomePageAllModel.class, mParams,
						new RequestDataHandler() {
							@Override
							public void onSuccess(Object obj) {
								// The no-data view is hidden first; a null or empty goods list
								// then hides the grid too, while a non-empty one gets a new
								// adapter. Any success also clears AroundStoreActivity.fistInFlag.
								ll_no_data_view.setVisibility(View.GONE);
								myGridView.setVisibility(View.VISIBLE);
								final JsonHomePageAllModel jsonModel = (JsonHomePageAllModel) obj;
								mDataList = jsonModel.data.linjia_goods_list;
								if (mDataList == null
										|| mDataList.size() == 0) {
									myGridView.setVisibility(View.GONE);
								} else {
									myGridView.setVisibility(View.VISIBLE);
									mAdapter = new GridViewGoodsAdapter(
											mActivity, mDataList,
											getFragmentManager());
									myGridView.setAdapter(mAdapter);
								}
								AroundStoreActivity.fistInFlag = false;
							}

							@Override
							public void onFail(ResultModel error) {
								// ERROR_NO_DATA shows the no-data view with its text and calls
								// onCancel. Any other error empties the grid and shows the
								// server's message in a toast without notifying the listener.
								if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
									myGridView.setVisibility(View.GONE);
									ll_no_data_view.setVisibility(View.VISIBLE);
									mNoDataView.setText("暂无商品");
									notifyCancel();
								} else {
									mAdapter = new GridViewGoodsAdapter(
											mActivity,
											new ArrayList<GoodsModel>(),
											getFragmentManager());
									myGridView.setAdapter(mAdapter);
									MToastUtil.show(error.err_msg);

								}
							}
						});
			}
		}
	}

	/**
	 * When the network is up, loads type "home" through httpNormalGoods and any other type through
	 * httpGoodsList with the last params.
	 */
	private void loadGoods() {
		if (MNetUtil.checkNet(mActivity)) {
			// type comes from the "type" argument and equals is called on it, so the fragment must
			// be created with a non-null type.
			if (type.equals("home")) {
				httpNormalGoods();
			} else {
				httpGoodsList(mParams);
			}
		}
	}

	/**
	 * Posts mParams with whatever refresh and progress bar settings mHttpResponse last received,
	 * and parses a JsonGoodsModel whose data field is the goods list itself. Success and failure
	 * are handled the same way as in httpGoodsList.
	 */
	private void httpNormalGoods() {
		mHttpResponse.postData(JsonGoodsModel.class, mParams,
                new RequestDataHandler() {
                    @Override
                    public void onSuccess(Object obj) {
                        ll_no_data_view.setVisibility(View.GONE);
                        myGridView.setVisibility(View.VISIBLE);
                        final JsonGoodsModel jsonModel = (JsonGoodsModel) obj;
                        mDataList = jsonModel.data;
                        if (mDataList == null || mDataList.size() == 0) {
                            myGridView.setVisibility(View.GONE);
                        } else {
                            myGridView.setVisibility(View.VISIBLE);
                            mAdapter = new GridViewGoodsAdapter(
                                    mActivity, mDataList,getFragmentManager());
                            myGridView.setAdapter(mAdapter);
                        }
                        AroundStoreActivity.fistInFlag = false;
                    }

                    @Override
                    public void onFail(ResultModel error) {
                        if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
                            myGridView.setVisibility(View.GONE);
                            ll_no_data_view.setVisibility(View.VISIBLE);
                            mNoDataView.setText("暂无商品");
                            notifyCancel();
                        } else {
                            mAdapter = new GridViewGoodsAdapter(mActivity,
                                    new ArrayList<GoodsModel>(),
                                            getFragmentManager());
                            myGridView.setAdapter(mAdapter);
                            MToastUtil.show(error.err_msg);

                        }
                    }
                });
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CXLOG.i("GridsViewGoods onCreateView");
		// the inflated view is cached and reused across onCreateView calls
		if (view == null) {
			view = inflater.inflate(
					R.layout.gridview_goods_fragment, null);
			ll_no_data_view = (LinearLayout) view
					.findViewById(R.id.ll_common_xlistview_nonet);
			// mActivity is already set here because onCreate runs before onCreateView.
			mNoDataView = new NoDataView(mActivity, ll_no_data_view);
			myGridView = (MyGridView) view
					.findViewById(R.id.lv_common_xlistview_list);
			// The load starts only on the first inflation; later onCreateView calls reuse the
			// cached grid and the data it already holds.
			loadGoods();
			
		}
		// The cached view may still be attached to the container of an earlier creation, and
		// Android throws when a view that has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}


}
