/*
 * Shows a store home page inside a support Fragment. The first time a view is created, it inflates
 * a layout, places a child goods-grid fragment, and posts a home-page request whose activity list
 * and goods categories fill two scrolling lists; tapping a row opens a detail screen. onAttach
 * stores the host activity, and onCreate then uses it to build three HttpResponse helpers and
 * register two broadcast receivers on that activity; onDestroy unregisters both. A STORE_CHANGE
 * broadcast reloads the page directly. Address- and store-change toast broadcasts go through a
 * Handler that shows a dialog, and confirming a store switch saves the new store and its
 * coordinates, then reloads the page.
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
import android.widget.LinearLayout;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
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
import com.obtetor.common.views.NoDataView;
import com.obtetor.shop.active.EventDetailActivity;
import com.obtetor.shop.active.adapter.EventAdapter;
import com.obtetor.shop.active.model.EventModel;
import com.obtetor.shop.app_32.Manifest;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.HomeGoodsListActivity;
import com.obtetor.shop.goods.adapter.HomeGoodsCateAdapter;
import com.obtetor.shop.goods.fragment.GridsViewGoodsFragment;
import com.obtetor.shop.goods.model.GoodsCateModel;
import com.obtetor.shop.location.LocationActivity;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.order.view.ScrollListview;
import com.obtetor.shop.personal.model.GetPersonalInforModel;
import com.obtetor.shop.personal.model.JsonGetPersonalInforModel;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.StoreAPI;

import java.util.ArrayList;

/**
 * 商家首页
 */

public class MainBusinessFragment extends Fragment {
    /**
     * Static, so every instance shares it: onCreate sets it true and each onPause sets it false.
     */
    public static boolean fistInFlag;
    public static int storeGoodsLimit = 0;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate; onCreate needs it to
     * build the HttpResponse helpers and register the receivers.
     */
    Activity mActivity;
    /**
     * 正常发请求
     */
    private HttpResponse mHttpResponse;
    /**
     * Used by httpGetAd and by the address-change dialog, which turns its refresh on before
     * opening the location screen.
     */
    private HttpResponse httpResponse;
    FragmentTransaction transcaction;
    /**
     * Configured in onCreate with refresh on and no progress bar; it carries only the
     * personal-info request.
     */
    private HttpResponse dataHttpResponse;
    private GetPersonalInforModel getPersonalInforModel;
    private View mView;
    /**
     * Field bundle that onCreate fills with "type" = "slide"; the click listeners build their own
     * local bundles that shadow it.
     */
    Bundle bundle = new Bundle();

    /**
     * Set to true when a STORE_CHANGE broadcast arrives.
     */
    private boolean mIsStoreChange = false;

    private ScrollListview slv;//活动
    private ScrollListview slv_cate;//列表
    private LinearLayout ll_no_data_view;
    private NoDataView mNoDataView;
    /**
     * Replaced by reference with the response list in httpHomePageInfo, so it may become null; the
     * event click listener indexes it by row position.
     */
    private ArrayList<EventModel> mDataList = new ArrayList<EventModel>();
    private ArrayList<GoodsCateModel> mCateDataList = new ArrayList<GoodsCateModel>();

    public static MainBusinessFragment newInstance() {
        MainBusinessFragment fragment = new MainBusinessFragment();
        return fragment;
    }

    /**
     * Posts the home-page params through mHttpResponse. On success it swaps both lists for the
     * response arrays. Each list is hidden when its array is null or empty; otherwise it gets a
     * new adapter. For example, 3 activities and a null goods_class show 3 event rows and hide
     * slv_cate. On failure the lists and adapters keep their previous contents.
     */
    private void httpHomePageInfo() {
        mHttpResponse.postData(JsonHomePageAllModel.class, CommonRequestParams.getHomePageInfo(), new RequestDataHandler() {
            @Override
            public void onSuccess(Object obj) {
                final JsonHomePageAllModel jsonModel = (JsonHomePageAllModel) obj;
                mDataList =jsonModel.data.activity_list;
                mCateDataList = jsonModel.data.goods_class;
                if(mDataList==null||mDataList.size()==0){
                    slv.setVisibility(View.GONE);
                }else{
                slv.setVisibility(View.VISIBLE);
                EventAdapter adapter = new EventAdapter(mActivity, mDataList);
                slv.setAdapter(adapter);
                }
                if(mCateDataList==null||mCateDataList.size()==0){
                    slv_cate.setVisibility(View.GONE);
                }else{
                    slv_cate.setVisibility(View.VISIBLE);
                    HomeGoodsCateAdapter mAdapter = new HomeGoodsCateAdapter(mActivity, mCateDataList);
                    slv_cate.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFail(ResultModel error) {
                if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {

                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MXPLOG.i("MainFragemtn onCreateView");
        // The view is cached in mView, so inflation, listener setup, the child fragment and the
        // first request happen only on the first call; later calls return the same view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.main_business_fragment,
                    container, false);
            GJCLOG.i("home view seting....");
            slv = (ScrollListview) mView.findViewById(R.id.lv_common_scroll_list);
            slv_cate = (ScrollListview) mView.findViewById(R.id.lv_common_scroll_cate_list);
            slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    // arg2 is the row position, valid because the adapter was built from this same
                    // list.
                    EventModel model = mDataList.get(arg2);

                    Bundle bundle = new Bundle();
                    bundle.putInt("position", arg2);
                    bundle.putSerializable("model", model);
                    bundle.putString("id", model.activity_info_id);
                    MActivityUtil.startActivity(getActivity(), EventDetailActivity.class, bundle);
                }
            });
            slv_cate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    // Position indexes mCateDataList, the list the category adapter was built
                    // from.
                    GoodsCateModel model = mCateDataList.get(arg2);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", arg2);
                    bundle.putSerializable("model", model);
                    MActivityUtil.startActivity(getActivity(), HomeGoodsListActivity.class, bundle);
                }
            });
            setHomePageView();
            httpHomePageInfo();

        }
        // A cached view can still be attached to its previous container, and a container throws
        // IllegalStateException when asked to add a view that already has a parent, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {

        // Kept before super.onAttach so that mActivity is ready for onCreate.
        mActivity = activity;
        super.onAttach(activity);

    }

    /**
     * Each call replaces whatever sits in fl_content_container_goods with a new
     * GridsViewGoodsFragment built from the home-page params and "Events". commitAllowingStateLoss
     * lets the call also run from a broadcast or a dialog after the state has been saved, where a
     * plain commit would throw.
     */
    private void setHomePageView() {
        transcaction = getChildFragmentManager().beginTransaction();
        GridsViewGoodsFragment mGridsViewGoodsFragment = GridsViewGoodsFragment
                .newInstance(CommonRequestParams.getHomePageInfo(),"Events");
        transcaction.replace(R.id.fl_content_container_goods, mGridsViewGoodsFragment);
        transcaction.commitAllowingStateLoss();


    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MXPLOG.i("MainFragment onCreate");

        fistInFlag = true;
        // Three separate helpers, so each request keeps its own progress-bar and refresh settings.
        mHttpResponse = new HttpResponse(mActivity);
        httpResponse = new HttpResponse(mActivity);
        dataHttpResponse = new HttpResponse(mActivity);
        dataHttpResponse.setRefreshEnable(true);
        dataHttpResponse.setProgressBarEnable(false);
        // Both receivers are registered on the host activity here and unregistered in onDestroy,
        // so they live from onCreate to onDestroy.
        registerBoradcastReceiver();
        addressBoradcastReceiver();
        bundle.putString("type", "slide");

        // Personal info is requested only when the stored auth key is not the string "-1".
        if (!UserAPI.getAuthKey().equals("-1")) {
            httpGetPersonalInfor();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MXPLOG.i("MainFragment onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        MXPLOG.i("MainFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MXPLOG.i("MainFragment onPause");
        fistInFlag = false;
    }

    /**
     * On success it stores false under "user_record_msg"; on failure it only logs err_msg.
     */
    private void httpRecordMsg(String store_id) {
        mHttpResponse.postData(ResultModel.class, CommonRequestParams.getRecordMsg(store_id),
                new RequestDataHandler() {
                    @Override
                    public void onSuccess(Object obj) {
                        MXPLOG.i("UserRecordMsg success");
                        MDataAccess.saveValueByKey("user_record_msg", false);
                    }

                    @Override
                    public void onFail(ResultModel error) {
                        MXPLOG.i(error.err_msg);
                    }
                });
    }

    /**
     * The data is kept only when the parsed model is non-null; failures leave
     * getPersonalInforModel as it was.
     */
    private void httpGetPersonalInfor() {
        dataHttpResponse.postData(JsonGetPersonalInforModel.class, CommonRequestParams.getPersonalInfor(),
                new RequestDataHandler() {
                    @Override
                    public void onSuccess(Object obj) {
                        JsonGetPersonalInforModel jsonGetPersonalInforModel = (JsonGetPersonalInforModel) obj;
                        if (jsonGetPersonalInforModel != null) {
                            getPersonalInforModel = jsonGetPersonalInforModel.data;
                        }
                    }

                    @Override
                    public void onFail(ResultModel error) {
                    }
                });
    }

    /**
     * 购物车广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CXLOG.i("Main onReceive " + action);
            // 退出应用
            if (action.equals("com.obtetor.shop.REQUEST_EXIT")) {
                MLogUtil.d("onrev exit in main");

            }
            else if ("com.obtetor.shop.SHOPPINGCART_CHANGE".equals(action)) {
                try {
                    GJCLOG.v("shoppingcart_change do something");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("com.obtetor.shop.STORE_CHANGE".equals(action)) {
                // Runs the same reload as confirming the store dialog: new list data plus a new
                // child grid fragment.
                GJCLOG.v("get change broadcast");
                mIsStoreChange = true;
                httpHomePageInfo();
                setHomePageView();
            }


        }
    };

    /**
     * Listens for three actions with no sender permission, so any sender can reach it.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.obtetor.shop.REQUEST_EXIT");
        myIntentFilter.addAction("com.obtetor.shop.SHOPPINGCART_CHANGE");
        myIntentFilter.addAction("com.obtetor.shop.STORE_CHANGE");
        mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Android throws IllegalArgumentException when asked to unregister a receiver that is not
     * registered, so this must run once, after both register methods.
     */
    public void unRegisterBoradcastReceiver() {
        mActivity.unregisterReceiver(mAddressBroadcastReceiver);
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Handles two toast actions; onReceive tells them apart.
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
        // The host activity is still attached when onDestroy runs, so mActivity can still
        // unregister the receivers.
        unRegisterBoradcastReceiver();

    }

    /**
     * Written by the store_change_toast receiver and read later when the user confirms the store
     * dialog.
     */
    private StoreModel newStoreModel;
    private BroadcastReceiver mAddressBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When MNetUtil.checkNet(mActivity) returns false, both toast actions are dropped and
            // no dialog appears.
            if (MNetUtil.checkNet(mActivity)) {
                if (action.equals("addess_change_toast")) {
                    // The dialog is shown later from handleMessage rather than inside onReceive: 0
                    // means an address change, 1 means a store change.
                    handler.sendEmptyMessage(0);
                } else if (action.equals("store_change_toast")) {
                    // The extra uses the same key as the action string and is held until the
                    // confirm button reads it.
                    newStoreModel = (StoreModel) intent.getSerializableExtra("store_change_toast");
                    MXPLOG.i("STORE_CHANGE_TOAST");
                    handler.sendEmptyMessage(1);
                }

            }
        }
    };

    /**
     * Both cases use the static MDialogUtil dialog and buttons, so the listeners must be set right
     * after showDialog to bind to the dialog just shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final Activity activity = getActivity();
            MXPLOG.i("activity:" + activity);
            switch (msg.what) {
                case 0:
                    // Address change: btn_ok only dismisses, while btn_cancel turns on refresh for
                    // httpResponse, calls ShoppingCartAPI.clearGoods(), opens LocationActivity and
                    // dismisses.
                    MDialogUtil.showDialog(activity, activity.getResources().getString(R.string.dialog_warm_prompt),
                            activity.getResources().getString(R.string.dialog_address_change_no_arrived),
                            activity.getResources().getString(R.string.dialog_keep_buy),
                            activity.getResources().getString(R.string.dialog_location_store), true);
                    MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MDialogUtil.dialog.dismiss();
                        }
                    });
                    MDialogUtil.btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            httpResponse.setRefreshEnable(true);
                            ShoppingCartAPI.clearGoods();
                            MActivityUtil.startActivity(mActivity, LocationActivity.class);
                            MDialogUtil.dialog.dismiss();
                        }
                    });
                    break;
                case 1:
                    // Store change: the two button-label resources are passed in the reverse order
                    // of case 0.
                    MDialogUtil.showDialog(activity, activity.getResources().getString(R.string.dialog_warm_prompt),
                            activity.getResources().getString(R.string.dialog_address_change_no_arrived),
                            activity.getResources().getString(R.string.dialog_location_store),
                            activity.getResources().getString(R.string.dialog_keep_buy), true);
                    MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 保存storemodel
                            StoreAPI.clearStore();
                            // The old store is cleared before the one from the toast broadcast is
                            // saved.
                            StoreAPI.saveStore(newStoreModel);
                            // 保存lat & lng
                            LocationUtil.saveStoreLat(String.valueOf(newStoreModel.point_lat));
                            LocationUtil.saveStoreLon(String.valueOf(newStoreModel.point_lng));//补充说明lng 为经度
                            // The new store's coordinates are saved as strings before the goods
                            // are cleared.
                            ShoppingCartAPI.clearGoods();
                            MDialogUtil.dialog.dismiss();
                            // A direct call runs this class's override, which calls
                            // super.onResume() and logs.
                            MainBusinessFragment.this.onResume();
                            // 重新加载新店铺的首页
                            httpHomePageInfo();
                            // Reloads the same way a STORE_CHANGE broadcast does.
                            setHomePageView();
                        }
                    });
                    MDialogUtil.btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MDialogUtil.dialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private void httpGetAd() {
        // This setting stays on the shared httpResponse helper for its later requests.
        httpResponse.setProgressBarEnable(false);
        httpResponse.postData(JsonAdModel.class, CommonRequestParams.getHomePageAdParams(), new RequestDataHandler() {
            @Override
            public void onSuccess(Object obj) {
                JsonAdModel jsonModel = (JsonAdModel) obj;
                HomePageModel homePageModel = jsonModel.data;
                // Reads top_ad from the response data and then calls loadAd.
                ArrayList<AdModel> list = homePageModel.top_ad;
                for (AdModel adModel : list) {
                }
                loadAd();
            }

            @Override
            public void onFail(ResultModel error) {

            }
        });
    }

    private void loadAd() {
    }

}
