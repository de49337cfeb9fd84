/*
 * Screen shown while the app looks for the business and store nearest the saved location. A lookup
 * starts from onCreate when a latitude is already stored, from the HAS_LOCATION broadcast, or from
 * the retry button. Each lookup runs httpGetBusiness, which saves the first business and chains
 * into httpGetStoreInfor; that method saves the default store and moves to HomeTabActivity.
 * mOpenLink carries a link from a no-data failure to the open-store button. The back key and the
 * title bar's left button both lead to an exit confirmation.
 */
package com.obtetor.shop.location;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obtetor.common.api.API;
import com.obtetor.common.application.config.CommonWebModel;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MExitUtil;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.CommonWebViewActivity;
import com.obtetor.shop.HomeTabActivity;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.personal.SwitchStoreActivity;
import com.obtetor.shop.store.model.BusinessModel;
import com.obtetor.shop.store.model.JsonBusinessModel;
import com.obtetor.shop.store.model.JsonStoreInfoModel;
import com.obtetor.shop.store.model.JsonStoreModel;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.BusinessAPI;
import com.obtetor.shop.store.util.StoreAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 定位界面
 */
public class LocationActivity extends NetBaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for SwitchStoreActivity and matched in
     * onActivityResult.
     */
    private static final int REQUEST_CHOOSE_STORE = 0x1111;

    private LinearLayout ll_no_store, ll_waiting;
    private Button btn_open_store;
    private Button btn_retry;
    private Button btn_see_more;
    private boolean mIsHasStore = false;
    /**
     * Taken from a failure result whose err_code is ERROR_NO_DATA. It stays null until such a
     * failure arrives, and the open-store button passes whatever it holds as the web page URL.
     */
    private String mOpenLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.location_activity);

        findViews();
        // httpResponse is set up before any request is sent. Its own progress bar is turned off,
        // and httpGetBusiness shows an MProgressDialogUtil dialog instead.
        httpResponse.setRefreshEnable(true);
        httpResponse.setProgressBarEnable(false);
        // Registered before any request is sent. onDestroy unregisters it, so there is one
        // registration per activity instance.
        registerBoradcastReceiver();
        //无网络时打开网络设置
        if (!MNetUtil.checkNet(LocationActivity.this)) {
            // Opening the network settings does not stop onCreate. The latitude check below still
            // runs.
            MNetUtil.openNetworkSettings(this);
        }
        // Without a stored latitude nothing is requested here. The screen waits for the
        // HAS_LOCATION broadcast or for the retry button.
        if (MStringUtil.isOK(LocationUtil.getLat())) {
            httpGetBusiness(LocationUtil.getLat(), LocationUtil.getLon());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBoradcastReceiver();
    }

    /**
     * 设置显示页
     */
    private void setData() {
        if (mIsHasStore) {
            //有店铺
            ll_waiting.setVisibility(View.VISIBLE);
            ll_no_store.setVisibility(View.GONE);
        } else {
            //无店铺
            ll_waiting.setVisibility(View.GONE);
            ll_no_store.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求 某城市范围内的所有店铺列表
     *
     * @param lat 纬度
     * @param lon 经度
     */
    private void httpGetStore(String lat, String lon) {
        CXLOG.v("LocationActivity httpGetStore");
        MProgressDialogUtil.show(this, MResUtil.getString(R.string.dialog_title), getString(R.string.dialog_get_around_store), false);
        httpResponse.postData(JsonStoreModel.class, CommonRequestParams.getNearStoreList(lat, lon), new RequestDataHandler() {
            @Override
            public void onSuccess(Object rsltModel) {
                JsonStoreModel jsonModel = (JsonStoreModel) rsltModel;
                MProgressDialogUtil.cancel();

                final ArrayList<StoreModel> storeList = jsonModel.data;//周边店铺列表
                MXPLOG.i("" + storeList);

                if (storeList == null || storeList.size() == 0) {
                    return;
                }

                //信息处理
                CXLOG.d("LocationActivity handle before");
                StoreAPI.handleStoreList(storeList);
                CXLOG.d("LocationActivity handle after");
                final StoreModel storeModel = storeList.get(0);//取出第一个店铺信息

                if (storeModel == null) {
                    MToastUtil.show(getString(R.string.location_get_fial));
                    return;
                } else {
                    StoreAPI.saveStore(storeModel);
                    MDataAccess.saveValueByKey("store_type", storeModel.store_type);
                    MXPLOG.i("" + storeModel);
                    MXPLOG.i(storeModel.store_type + "");

                    LocationUtil.saveStoreLat(storeModel.point_lat + "");
                    LocationUtil.saveStoreLon(storeModel.point_lng + "");
                    MDataAccess.saveValueByKey("fresh", true);
                    //跳转
                    MActivityUtil.startActivity(LocationActivity.this, HomeTabActivity.class);
                    finish();
                }
            }

            @Override
            public void onFail(ResultModel error) {
                MProgressDialogUtil.cancel();

                if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
                    mOpenLink = error.openlink;
                    return;
                }

            }

        });
    }

    /**
     * 请求 某城市范围内的所有商家列表
     *
     * @param lat 纬度
     * @param lon 经度
     */
    private void httpGetBusiness(String lat, String lon) {
        CXLOG.v("LocationActivity httpGetStore");
        MProgressDialogUtil.show(this, MResUtil.getString(R.string.dialog_title), getString(R.string.dialog_get_around_store), false);
        httpResponse.postData(JsonBusinessModel.class, CommonRequestParams.getNearBusinessList(lat, lon), new RequestDataHandler() {
            @Override
            public void onSuccess(Object rsltModel) {
                JsonBusinessModel jsonModel = (JsonBusinessModel) rsltModel;
                // The dialog is closed at the start of both callbacks, so the chained
                // httpGetStoreInfor runs with no dialog on screen.
                MProgressDialogUtil.cancel();

                final ArrayList<BusinessModel> storeList = jsonModel.data;//周边商家列表
                MXPLOG.i("" + storeList);

                // A missing or empty list ends here with no message and leaves this screen as it
                // is.
                if (storeList == null || storeList.size() == 0) {
                    return;
                }

                // Only the first business is used, so the order of the returned list decides which
                // one is saved.
                final BusinessModel businessModel = storeList.get(0);//取出第一个商家信息

                if (businessModel == null) {
                    MToastUtil.show(getString(R.string.location_get_fial));
                    return;
                } else {
                    MXPLOG.i("" + businessModel);
                    BusinessAPI.saveBusiness(businessModel);
                    // The same coordinates are passed on, so the default store is looked up for
                    // the location that found this business.
                    httpGetStoreInfor(lat, lon);//拿到最近的店铺
                }
            }

            @Override
            public void onFail(ResultModel error) {
                MProgressDialogUtil.cancel();

                // When there is no business nearby, the screen still moves to HomeTabActivity and
                // finishes. Any other error code only closes the dialog and leaves this screen
                // showing.
                if (MGlobalConstants.ResultConstans.ERROR_NO_DATA == error.err_code) {
                    mOpenLink = error.openlink;
                    MActivityUtil.startActivity(LocationActivity.this, HomeTabActivity.class);
                    finish();
                    return;
                }

            }

        });
    }

    /**
     * 获取当前店铺的信息（默认返回最近的店铺）
     *
     * @param lat 纬度
     * @param lon 经度
     */
    public void httpGetStoreInfor(String lat, String lon) {
        // Only a non-null store is saved and leads to HomeTabActivity. A null store or any failure
        // leaves this screen showing.
        httpResponse.postData(JsonStoreInfoModel.class, CommonRequestParams.getStoreDefault(lat, lon), new RequestDataHandler() {
            @Override
            public void onSuccess(Object rsltModel) {
                JsonStoreInfoModel jsonModel = (JsonStoreInfoModel) rsltModel;
                StoreModel storeModel = jsonModel.data;

                if (storeModel != null) {
                    StoreAPI.saveStore(storeModel);
                    MActivityUtil.startActivity(LocationActivity.this, HomeTabActivity.class);
                    finish();
                }
            }

            @Override
            public void onFail(ResultModel error) {
            }
        });
    }

    /**
     * All three buttons use this activity as their click listener, and onClick tells them apart by
     * view id.
     */
    private void findViews() {

        ll_no_store = (LinearLayout) findViewById(R.id.ll_location_activity_no_store);
        ll_waiting = (LinearLayout) findViewById(R.id.ll_location_activity_waiting);

        btn_open_store = (Button) findViewById(R.id.btn_location_activity_open_store);
        btn_open_store.setOnClickListener(this);
        btn_retry = (Button) findViewById(R.id.btn_location_activity_retry);
        btn_retry.setOnClickListener(this);
        btn_see_more = (Button) findViewById(R.id.btn_location_activity_see_more);
        btn_see_more.setOnClickListener(this);

        //设置标题
        mTopView.setTitle(getString(R.string.location_around_store));
        //按钮监听
        mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {

            @Override
            public void onLeftClicked() {
                super.onLeftClicked();
                // The title bar's left button leads to the same exit confirmation as the back key.
                exit();
            }

            @Override
            public void onRightClicked() {
            }
        });
    }

    /**
     * 退出应用
     */
    private void exit() {

        // The listeners are set on MDialogUtil's btn_cancel and btn_ok after showDialog, and they
        // replace any listeners those buttons had before.
        MDialogUtil.showDialog(this, getString(R.string.dialog_exit_title), getString(R.string.dialog_you_sure_exit_title),
                getString(R.string.cancel), getString(R.string.dialog_exit), true);

        MDialogUtil.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_cancel is the button that exits: it clears the saved user, calls
                // MExitUtil.exit and then dismisses the dialog.
                UserAPI.clearUser();
                //退出
                MExitUtil.exit(LocationActivity.this);
                MDialogUtil.dialog.dismiss();
            }
        });

        MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_ok only closes the dialog and keeps the user on this screen.
                MDialogUtil.dialog.dismiss();
            }
        });

    }

    /**
     * super.onBackPressed is not called, so the back key does not close the screen directly and
     * always goes through the exit confirmation.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_location_activity_retry://重新定位
                // Retry runs the business lookup again only when a latitude is stored. Otherwise
                // it shows a waiting message and calls API.sendChangeAddress with this activity.
                if (MStringUtil.isOK(LocationUtil.getLat())) {
                    httpGetBusiness(LocationUtil.getLat(), LocationUtil.getLon());
                } else {
                    MToastUtil.show(getString(R.string.location_in_wait));
                    API.sendChangeAddress(this);
                }

                break;

            case R.id.btn_location_activity_open_store://打开店铺
                //进入H5界面
                Bundle bundle = new Bundle();
                CommonWebModel commonWebModel = new CommonWebModel();
                commonWebModel.title = MResUtil.getString(R.string.take_award);
                commonWebModel.url = mOpenLink;
                bundle.putSerializable("model", commonWebModel);
                MActivityUtil.startActivity(this, CommonWebViewActivity.class, bundle);
                break;

            case R.id.btn_location_activity_see_more://查看更多

                //跳转到选择店铺界面
                MActivityUtil.startActivityForResult(this, SwitchStoreActivity.class, REQUEST_CHOOSE_STORE);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        // Only RESULT_OK is handled, and super.onActivityResult is called only in that case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_STORE://选择商铺
                    // After a store is picked, the screen moves to AroundStoreActivity and
                    // finishes only when StoreAPI.isHasStore() is true. Otherwise it stays here.
                    if (StoreAPI.isHasStore()) {
                        //还有店铺
                        MActivityUtil.startActivity(LocationActivity.this, AroundStoreActivity.class);
                        finish();
                    }
                    break;
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, arg2);
        }
    }

    /**
     * Reacts to the location broadcast by starting the business lookup with the stored
     * coordinates. When no latitude is stored, it shows a toast instead.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CXLOG.i("LocationActivity onReceive " + action);

            // The receiver's filter admits only this action, so the check matches every intent the
            // receiver gets.
            if (action.equals("com.obtetor.shop.HAS_LOCATION")) {

                if (MStringUtil.isOK(LocationUtil.getLat())) {
                    httpGetBusiness(LocationUtil.getLat(), LocationUtil.getLon());
                } else {
                    MToastUtil.show("定位失败重新定位");
                }

            }
        }
    };

    /**
     * 注册广播接收器
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.obtetor.shop.HAS_LOCATION");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 注销广播接收器
     */
    public void unRegisterBoradcastReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking: each onResume call is paired with this onPause call.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
