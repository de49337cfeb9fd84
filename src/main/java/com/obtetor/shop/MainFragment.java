/*
 * Runs the shop's home screen. It loads the current store's goods categories into a side list and
 * swaps the child fragment in a shared content container between an event fragment and a goods
 * fragment. It also reacts to broadcasts about cart, store and address changes. onAttach keeps the
 * activity, and onCreate builds the HTTP helpers and registers both receivers, which onDestroy
 * unregisters. httpCateList fills mGoodsCateList and then calls loadGoodsList for
 * mGoodsCatePositionCurrent; store-change paths reset that position to 0 and reload, while address
 * and store toasts reach the UI as handler messages that open confirm dialogs.
 */
package com.obtetor.shop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.data.MGlobalDataCache;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MLogUtil;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.ActionsContentView;
import com.obtetor.common.views.IPicSwitchOnclickListener;
import com.obtetor.common.views.NoDataView;
import com.obtetor.common.views.PicSwitchBean;
import com.obtetor.common.views.PicSwitchView;
import com.obtetor.shop.active.fragment.EventFragment;
import com.obtetor.shop.app_32.Manifest;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.adapter.GoodsCateAdapter;
import com.obtetor.shop.goods.fragment.GoodsFragment;
import com.obtetor.shop.goods.model.GoodsCateModel;
import com.obtetor.shop.goods.model.JsonGoodsCateModel;
import com.obtetor.shop.location.LocationActivity;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.personal.model.GetPersonalInforModel;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.StoreDetailsActivity;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.StoreAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainFragment extends Fragment {
	private TextView tv_comment;
	private ImageView iv_close;
	private ImageView iv_comment;
	private ActionsContentView viewActionsContentView;
	private RelativeLayout llt_adv;
	private RelativeLayout llt_comment;
	Bundle bundle = new Bundle();// fragment传值，关键字
	FragmentTransaction transcaction;// fragment操作
	private NoDataView mNoDataView;// 请求网络错误
	private View mView;
	Activity mActivity;
	private ListView slideListView;
	private String[] slideListValue;

	/**
	 * Three separate HttpResponse helpers are used: mHttpResponse sends visit records,
	 * httpResponse loads categories and dataHttpResponse loads the home ads. All are created in
	 * onCreate, which runs before onCreateView uses httpResponse.
	 */
	private HttpResponse mHttpResponse;

	private HttpResponse httpResponse;

	private HttpResponse dataHttpResponse;
	private GetPersonalInforModel getPersonalInforModel;
	private Button btn_shopping;
	private StoreModel newStoreModel;

	/**
	 * Set to true by the STORE_CHANGE broadcast and back to false once a category list loads
	 * successfully.
	 */
	private boolean mIsStoreChange = false;

	private ListView lv_goods_cate;

	private ArrayList<GoodsCateModel> mGoodsCateList = new ArrayList<GoodsCateModel>();
	GoodsCateAdapter mGoodsCateAdapter;
	private LinearLayout ll_no_data_view;

	/**
	 * Index into mGoodsCateList of the selected category. It is reset to 0 whenever the store
	 * changes, and loadGoodsList reads its old value before updating it to decide whether to build
	 * a new GoodsFragment.
	 */
	private int mGoodsCatePositionCurrent = 0;

	private GoodsFragment mGoodsFragment;

	private PicSwitchView picSwitchView;

	private int lastX;
	private int lastY;

	private ArrayList<AdModel> mTopAdModelList = new ArrayList<AdModel>();
	private ArrayList<PicSwitchBean> picList = new ArrayList<PicSwitchBean>();

	/**
	 * Static, so the value is shared by every instance; it changes only when a response carries a
	 * non-empty store_goods_limit, otherwise it keeps the previous value (0 at start).
	 */
	public static int storeGoodsLimit = 0;// 店铺购买限制

	public static MainFragment newInstance() {
		MainFragment fragment = new MainFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		MXPLOG.i("MainFragemtn onCreateView");
		// The view and its child fragment are built only once and the cached view is returned on
		// later calls, so listeners and the first category request are not set up twice.
		if (mView == null) {
			mView = inflater.inflate(R.layout.main_fragment, container, false);
			tv_comment = (TextView) mView.findViewById(R.id.tv_class_comment);
			llt_adv = (RelativeLayout) mView.findViewById(R.id.llt_store_adv);
			llt_comment = (RelativeLayout) mView.findViewById(R.id.llt_class_comment);
			llt_adv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MActivityUtil.startActivity(mActivity, StoreDetailsActivity.class);
				}
			});
			iv_close = (ImageView) mView.findViewById(R.id.iv_store_adv_close);
			iv_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					llt_adv.setVisibility(View.GONE);
				}
			});
			iv_comment = (ImageView) mView.findViewById(R.id.iv_class_comment);
			iv_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					llt_comment.setVisibility(View.GONE);
				}
			});

			// Looked up in the host activity's layout, not in mView, so it can be null; it is
			// shared globally only when found.
			btn_shopping = (Button) getActivity().findViewById(R.id.btn_home_shoppingcard);
			if (btn_shopping != null) {

				MGlobalDataCache.putShare("iv_shoppingcart", btn_shopping);
			}
			ll_no_data_view = (LinearLayout) mView.findViewById(R.id.ll_common_xlistview_goods_nonet);
			mNoDataView = new NoDataView(mActivity, ll_no_data_view);
			lv_goods_cate = (ListView) mView.findViewById(R.id.lv_goods_cate);
			// 首页传值
			bundle.putString("type", "slide");// 首页滑动传值

			// The "Events" fragment fills the container until the first category load replaces it
			// via loadGoodsList.
			transcaction = this.getChildFragmentManager().beginTransaction();
			EventFragment mEventFragment = EventFragment
					.newInstance(null, "Events");
			transcaction.add(R.id.fl_content_container, mEventFragment);// 首页-滑动
			transcaction.commit();// 提交操作

			httpResponse.setRefreshEnable(true);
			httpResponse.setProgressBarEnable(false);
			httpCateList();

		}
		// A reused cached view may still be attached to the container from the previous view
		// creation, and adding a view that already has a parent throws IllegalStateException, so
		// it is detached first.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		// onAttach runs before onCreate, so mActivity is set when onCreate builds the HTTP helpers
		// and registers receivers on it.
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MXPLOG.i("MainFragment onCreate");
		mHttpResponse = new HttpResponse(mActivity);
		httpResponse = new HttpResponse(mActivity);
		dataHttpResponse = new HttpResponse(mActivity);
		dataHttpResponse.setRefreshEnable(true);
		dataHttpResponse.setProgressBarEnable(false);
		registerBoradcastReceiver();
		addressBoradcastReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MXPLOG.i("MainFragment onActivityCreated");
		httpGetAd();

	}

	@Override
	public void onResume() {
		super.onResume();
		MXPLOG.i("MainFragment onResume");
		MobclickAgent.onPageStart("LinJiaScreen"); // 手动统计页面
		MobclickAgent.onResume(mActivity); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MXPLOG.i("MainFragment onPause");
		MobclickAgent.onPageEnd("LinJiaScreen");
		MobclickAgent.onPause(mActivity);
	}

	/**
	 * Posts the category request. Success replaces the list, adapter and click listener and loads
	 * goods for the current position; failure picks what to show from err_code.
	 */
	private void httpCateList() {
		httpResponse.postData(JsonGoodsCateModel.class,
				CommonRequestParams.getBusinessGoodsCateList(),
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						lv_goods_cate.setVisibility(android.view.View.VISIBLE);
						ll_no_data_view.setVisibility(android.view.View.GONE);
						// Saves the current time in milliseconds as a string under
						// "system_curren_time" after every successful load.
						MDataAccess.saveValueByKey(
								"system_curren_time", ""
										+ System.currentTimeMillis());
						mIsStoreChange = false;
						JsonGoodsCateModel jsonModel = (JsonGoodsCateModel) obj;

						if (MStringUtil.isOK(jsonModel.store_goods_limit)) {
							// A value such as "5" becomes 5; a non-numeric string would make
							// parseInt throw NumberFormatException inside the callback.
							storeGoodsLimit = Integer.parseInt(jsonModel.store_goods_limit);
						}
						MXPLOG.i("Main_storeGoodsLimit:" + storeGoodsLimit);
						// The click listener reads stc_comment from this captured list, which
						// holds the same elements that mGoodsCateList held at load time.
						final ArrayList<GoodsCateModel> cateList = jsonModel.data;
						// A fresh list is built rather than clearing the old one, so the previous
						// adapter's backing list is left untouched.
						mGoodsCateList = new ArrayList<GoodsCateModel>();
						mGoodsCateList.addAll(cateList);

						mGoodsCateAdapter = new GoodsCateAdapter(mActivity,
								mGoodsCateList);
						lv_goods_cate.setAdapter(mGoodsCateAdapter);
						lv_goods_cate
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {

										loadGoodsList(arg2);
										// The comment bar is shown only for a non-null, non-empty
										// stc_comment; any other category hides it.
										if (cateList.get(arg2).stc_comment != null && !cateList.get(arg2).stc_comment.equals("")) {
											llt_comment.setVisibility(View.VISIBLE);
											tv_comment.setText(cateList.get(arg2).stc_comment);
											tv_comment.requestFocus();
										} else {
											llt_comment.setVisibility(View.GONE);
										}
									}
								});

						// After a store change the position is 0, so the first category of the new
						// store is loaded.
						loadGoodsList(mGoodsCatePositionCurrent);

					}

					@Override
					public void onFail(ResultModel error) {
						// Unknown errors and no-network keep the category list visible, hide the
						// no-data view and show a toast.
						if (MGlobalConstants.ResultConstans.ERROR_DONT_KNOW == error.err_code
								|| MGlobalConstants.ResultConstans.ERROR_NO_NET == error.err_code) {
							lv_goods_cate
									.setVisibility(android.view.View.VISIBLE);
							ll_no_data_view
									.setVisibility(android.view.View.GONE);
							MToastUtil
									.show(getActivity(),
											getActivity().getString(
													R.string.net_not));

						} else if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
							// 无数据
							lv_goods_cate.setVisibility(android.view.View.GONE);
							llt_comment.setVisibility(View.GONE);
							ll_no_data_view
									.setVisibility(android.view.View.VISIBLE);
							mNoDataView.setText("附近无店铺，请切换地址或在附近页面中下单");
						} else {
							// Any other error shows an empty category list and clears the goods
							// fragment if one exists.
							final ArrayList<GoodsCateModel> goodsCateList = new ArrayList<GoodsCateModel>();
							mGoodsCateAdapter = new GoodsCateAdapter(mActivity,
									goodsCateList);
							lv_goods_cate.setAdapter(mGoodsCateAdapter);
							if (mGoodsFragment != null) {
								mGoodsFragment.clearList();
							}

						}
					}
				});
	}

	/**
	 * 商品分类列表加载
	 */
	private void loadGoodsList(int position) {
		GJCLOG.d("cate position:" + position + "current posion:"
				+ mGoodsCatePositionCurrent);
		// Comparing on the literal avoids a NullPointerException when stc_id is null. The category
		// with this id gets an EventFragment in "Business" mode instead of a goods list, and its
		// stc_id is not saved.
		if ("100000".equals(mGoodsCateList.get(position).stc_id)) {
			// 加载促销商品
			MXPLOG.i("MainFragment loadGoodslist 促销商品");
			changeAdapterSelected(position);
			FragmentTransaction transcaction = this.getChildFragmentManager()
					.beginTransaction();
			EventFragment mEventFragment = EventFragment
					.newInstance(null, "Business");
			transcaction.replace(R.id.fl_content_container, mEventFragment);
			// commitAllowingStateLoss lets the swap run even after the fragment's state is saved,
			// for example when a network callback arrives late, instead of throwing
			// IllegalStateException.
			transcaction.commitAllowingStateLoss();
			GJCLOG.i("wocao wocao wocao");
		} else {

			// A new goods fragment also when the promotion page (at any position) replaced it
			if (mGoodsCatePositionCurrent == 0 || mGoodsFragment == null || !mGoodsFragment.isAdded()) {
				// The old position is still in mGoodsCatePositionCurrent here. Moving from
				// category 0 to 2 builds a new fragment, while moving from 2 to 3 with the
				// fragment still added reuses it.
				FragmentTransaction transcaction = this
						.getChildFragmentManager().beginTransaction();
				mGoodsFragment = GoodsFragment.newInstance(CommonRequestParams
								.getBusinessGoodsList(
										mGoodsCateList.get(position).stc_id,
										mGoodsCateList.get(position).stc_goods_version),
						"goods");
				transcaction.replace(R.id.fl_content_container, mGoodsFragment);
				transcaction.commitAllowingStateLoss();

			} else {
				// The existing goods fragment only reloads its list for the new category and
				// version, passing false.
				mGoodsFragment.httpGoodsList(CommonRequestParams
						.getBusinessGoodsList(
								mGoodsCateList.get(position).stc_id,
								mGoodsCateList.get(position).stc_goods_version), false);
			}
			MXPLOG.i("MainFragment loadGoodslist all");
			changeAdapterSelected(position);

			// Only categories that show a goods list store their stc_id.
			MDataAccess.saveValueByKey("stc_id",
					mGoodsCateList.get(position).stc_id);

		}

		MXPLOG.i("USER_RECORD_MSG:"
				+ MDataAccess.getBooleanValueByKey("user_record_msg"));
		// While the flag is true, each category load sends a visit record; httpRecordMsg clears
		// the flag only on success, so a failed send is retried on the next load.
		if (MDataAccess
				.getBooleanValueByKey("user_record_msg")) {
			mHttpResponse.setProgressBarEnable(false);
			httpRecordMsg(StoreAPI.getStoreId());
		}
	}

	/**
	 * @param position 商品分类切换时记录当前分类位置信息
	 */
	private void changeAdapterSelected(int position) {
		// Requires mGoodsCateAdapter to exist; httpCateList creates it before any call to
		// loadGoodsList.
		mGoodsCatePositionCurrent = position;
		mGoodsCateAdapter.setSelectedPos(position);
		mGoodsCateAdapter.notifyDataSetChanged();
	}

	/**
	 * 发送访问记录信息
	 *
	 * @param store_id 店铺id
	 */
	private void httpRecordMsg(String store_id) {
		// A successful post sets user_record_msg to false, which stops further sends from
		// loadGoodsList; a failure only logs err_msg.
		mHttpResponse.postData(ResultModel.class,
				CommonRequestParams.getRecordMsg(store_id),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						MXPLOG.i("UserRecordMsg success");
						MDataAccess
								.saveValueByKey(
										"user_record_msg",
										false);
					}

					@Override
					public void onFail(ResultModel error) {
						MXPLOG.i(error.err_msg);
					}
				});
	}

	/**
	 * Registered on the activity in onCreate without a permission. It listens for the exit,
	 * cart-change and store-change actions.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.obtetor.shop.REQUEST_EXIT");
		myIntentFilter.addAction("com.obtetor.shop.SHOPPINGCART_CHANGE");
		myIntentFilter.addAction("com.obtetor.shop.STORE_CHANGE");
		mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Unregisters both receivers registered in onCreate; onDestroy calls it.
	 */
	public void unRegisterBoradcastReceiver() {
		mActivity.unregisterReceiver(mAddressBroadcastReceiver);
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			CXLOG.i("Main onReceive " + action);

			GJCLOG.i("if equals"
					+ String.valueOf("com.obtetor.shop.SHOPPINGCART_CHANGE"
					.equals(action)));

			GJCLOG.i("ggCurrentGoods:" + mGoodsCatePositionCurrent);

			// The exit action only logs here.
			if (action.equals("com.obtetor.shop.REQUEST_EXIT")) {
				MLogUtil.d("onrev exit in main");

			} else if ("com.obtetor.shop.SHOPPINGCART_CHANGE".equals(action)) {
				// Any exception is printed and ignored, for example a NullPointerException when a
				// cart change arrives before the adapter exists.
				try {
					GJCLOG.i("shoppingcart_change do something");
					mGoodsCateAdapter.notifyDataSetChanged();
					if (mGoodsFragment != null && mGoodsCateList != null) {

						// Refreshes the goods counts for the selected category's id and version.
						mGoodsFragment.refreshNum(mGoodsCateList
								.get(mGoodsCatePositionCurrent).stc_id, mGoodsCateList.get(mGoodsCatePositionCurrent).stc_goods_version);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if ("com.obtetor.shop.STORE_CHANGE".equals(action)) {// 切换店铺时改变标志位
				GJCLOG.v("get change broadcast");
				// Resets the position so the reload starts at the first category of the new store.
				mIsStoreChange = true;
				mGoodsCatePositionCurrent = 0;
				httpCateList();
			}
		}
	};

	private BroadcastReceiver mAddressBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Both toasts are dropped while there is no network connection.
			if (MNetUtil.checkNet(mActivity)) {
				if (action.equals("addess_change_toast")) {
					// The dialog is built in the handler: message 0 opens the address-change
					// dialog and 1 opens the store-change dialog.
					handler.sendEmptyMessage(0);

				} else if (action.equals("store_change_toast")) {
					// Kept in a field so the store dialog's OK button can save it later.
					newStoreModel = (StoreModel) intent
							.getSerializableExtra("store_change_toast");
					MXPLOG.i("STORE_CHANGE_TOAST");
					handler.sendEmptyMessage(1);

				}
			}
		}
	};

	/**
	 * Registered with CHANGE_TOAST as the required sender permission and a null scheduler, so
	 * onReceive runs on the main thread.
	 */
	public void addressBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("addess_change_toast");
		myIntentFilter.addAction("store_change_toast");
		// only the app's own broadcasts (signature permission) reach it
		mActivity.registerReceiver(mAddressBroadcastReceiver, myIntentFilter,
				Manifest.permission.CHANGE_TOAST, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterBoradcastReceiver();

	}

	/**
	 * Created with the default constructor, this Handler is bound to the Looper of the thread that
	 * builds the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Activity activity = getActivity();
			MXPLOG.i("activity:" + activity);
			switch (msg.what) {
				case 0:
					// Address dialog: OK only dismisses; cancel clears the cart, opens
					// LocationActivity and dismisses.
					MDialogUtil.showDialog(
							activity,
							activity.getResources().getString(
									R.string.dialog_warm_prompt),
							activity.getResources().getString(
									R.string.dialog_address_change_no_arrived),
							activity.getResources().getString(
									R.string.dialog_keep_buy),
							activity.getResources().getString(
									R.string.dialog_location_store),
							true);
					MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							MDialogUtil.dialog.dismiss();
						}
					});
					MDialogUtil.btn_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							httpResponse.setRefreshEnable(true);
							ShoppingCartAPI.clearGoods();
							MActivityUtil.startActivity(mActivity, LocationActivity.class);
							MDialogUtil.dialog.dismiss();
						}
					});
					break;
				case 1:
					// Same title and message as case 0, with the two button labels passed in the
					// opposite order.
					MDialogUtil.showDialog(
							activity,
							activity.getResources().getString(
									R.string.dialog_warm_prompt),
							activity.getResources().getString(
									R.string.dialog_address_change_no_arrived),
							activity.getResources().getString(
									R.string.dialog_location_store),
							activity.getResources().getString(
									R.string.dialog_keep_buy),
							true);
					MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Replaces the saved store with newStoreModel, stores its coordinates
							// as strings, then clears the cart before reloading.
							StoreAPI.clearStore();
							StoreAPI.saveStore(newStoreModel);
							LocationUtil.saveStoreLat(newStoreModel.point_lat + "");
							LocationUtil.saveStoreLon(newStoreModel.point_lng + "");

							ShoppingCartAPI.clearGoods();
							MDialogUtil.dialog.dismiss();
							// Calling onResume directly restarts the analytics page timing.
							onResume();
							// 加载新店铺的分类和商品
							mGoodsCatePositionCurrent = 0;
							httpCateList();
						}
					});
					MDialogUtil.btn_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							MDialogUtil.dialog.dismiss();
						}
					});
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Called from onActivityCreated. It makes a new PicSwitchView and, on success, appends each
	 * top_ad entry to mTopAdModelList before calling loadAd; a failed request does nothing.
	 */
	private void httpGetAd() {

		picSwitchView = new PicSwitchView(mActivity);
		dataHttpResponse.setProgressBarEnable(false);
		dataHttpResponse.postData(JsonAdModel.class,
				CommonRequestParams.getHomePageAdParams(),
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						JsonAdModel jsonModel = (JsonAdModel) obj;
						HomePageModel homePageModel = jsonModel.data;
						ArrayList<AdModel> list = homePageModel.top_ad;
						for (AdModel admodel : list) {
							mTopAdModelList.add(admodel);
						}
						loadAd();
					}

					@Override
					public void onFail(ResultModel error) {

					}
				});
	}

	/**
	 * Turns each AdModel into a PicSwitchBean with its image link and title, appends it to picList
	 * and hands the list to picSwitchView; an empty ad list leaves everything unchanged.
	 */
	private void loadAd() {
		if (mTopAdModelList != null && mTopAdModelList.size() != 0) {
			for (AdModel adModel : mTopAdModelList) {
				PicSwitchBean picSwtichBean = new PicSwitchBean();
				picSwtichBean.imgUrl = adModel.image_link;
				picSwtichBean.title = adModel.title;
				picList.add(picSwtichBean);
			}
			picSwitchView.setAdapter(picList);
			picSwitchView.setOnClickListener(new IPicSwitchOnclickListener() {
				@Override
				public void onclick(int position) {

				}
			});
		}
	}

}
