/*
 * Shows the personal-center tab: a logged-in or logged-out header, the member's points, balance
 * and cashback amounts, and entries that open the login, registration, profile, password, address,
 * favorites and store-switch screens. onCreateView inflates the layout once and reuses it whenever
 * the view is recreated. onResume then calls setValue to choose the header from UserAPI.isLogin,
 * and when logged in httpGetPersonalInfor fills the three amounts and the fields later handed to
 * the detail screens. Two broadcast receivers are registered on the host activity in onCreate, and
 * onDestroy unregisters both, so the two must stay paired. The logout dialog posts a logout
 * request and, on success, clears local user, address and store data and redraws the logged-out
 * state.
 */
package com.obtetor.shop.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.address.AddressManagerActivity;
import com.obtetor.shop.address.util.AddressAPI;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.RegisterActivity;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.personal.model.GetPersonalInforModel;
import com.obtetor.shop.personal.model.JsonGetPersonalInforModel;
import com.obtetor.shop.store.util.BusinessAPI;
import com.obtetor.shop.store.util.StoreAPI;

/**
 * @Description: (个人中心首页页面)
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {
    private static final int REQUEST_ADDRESS = 0X01;

    private Button mBtnLogin, mBtnExit, mBtnRegist, mBtnSwitchStore;
    /**
     * Created with the fragment, registered for PERSON_REFRESH in onCreate and unregistered in
     * onDestroy.
     */
    private GetReceiver receiver = new GetReceiver();
    private RelativeLayout mRlAddress, mRlIntegral, mRlMoney, mRlBackCash, rl_favorites;
    private LinearLayout llPhone, llLogined, llNotLogin;
    private TextView mTvListPhone, mTvListIntegral, mTvListName, tv_money,
            tv_back_cash, tv_integral;
    /**
     * Host activity captured in onCreate; it is the context for both receivers, every request
     * helper and every screen launch.
     */
    Activity mActivity;
    private String phone;
    /**
     * Shared request helper: onResume changes its refresh and progress-bar settings before each
     * fetch, and the logout listener replaces it with a new instance.
     */
    private HttpResponse mHttpResponse;
    private View mView;
    private boolean mLoginFlag;
    /**
     * Amounts from the last successful personal-info response, kept as strings and passed to the
     * detail screens; they stay null until the first fetch succeeds.
     */
    private String member_points, cashback_amount, available_predeposit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mHttpResponse = new HttpResponse(mActivity);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PERSON_REFRESH");
        // Registered on the activity rather than the fragment, so unRegisterBoradcastReceiver must
        // unregister it through the same activity object.
        mActivity.registerReceiver(receiver, filter);

        registerBoradcastReceiver();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Views are looked up only on the first call; later calls reuse mView and every field
        // reference, so text and visibility set earlier carry over when the view is recreated.
        if (mView == null) {
            mView = inflater.inflate(R.layout.personal_activity, container,
                    false);
            mBtnLogin = (Button) mView.findViewById(R.id.btn_personal_login);
            mBtnExit = (Button) mView.findViewById(R.id.btn_personal_exit);
            mBtnRegist = (Button) mView.findViewById(R.id.btn_personal_regist);
            mBtnSwitchStore = (Button) mView.findViewById(R.id.btn_personal_switch_store);
            llLogined = (LinearLayout) mView
                    .findViewById(R.id.ll_personal_login);
            llNotLogin = (LinearLayout) mView
                    .findViewById(R.id.ll_personal_not_login);
            llPhone = (LinearLayout) mView
                    .findViewById(R.id.ll_personal_list_infor_phone);
            mRlAddress = (RelativeLayout) mView
                    .findViewById(R.id.rl_personal_list_infor_address);
            mRlIntegral = (RelativeLayout) mView
                    .findViewById(R.id.rl_personal_list_integral);
            mRlMoney = (RelativeLayout) mView
                    .findViewById(R.id.rl_personal_list_money);
            mRlBackCash = (RelativeLayout) mView
                    .findViewById(R.id.rl_personal_list_back_cash);
            rl_favorites = (RelativeLayout) mView
                    .findViewById(R.id.rl_personal_list_favorites);
            tv_integral = (TextView) mView
                    .findViewById(R.id.tv_personal_list_integral);
            tv_money = (TextView) mView
                    .findViewById(R.id.tv_personal_list_money);
            tv_back_cash = (TextView) mView
                    .findViewById(R.id.tv_personal_list_back_cash);
            mTvListPhone = (TextView) mView
                    .findViewById(R.id.tv_personal_list_infor_phone);

        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        // Runs on every onCreateView; because setOnClickListener replaces the previous listener,
        // repeating it does not stack handlers.
        listen();
        return mView;
    }

    private void listen() {
        mBtnExit.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnRegist.setOnClickListener(this);
        mBtnSwitchStore.setOnClickListener(this);
        mRlAddress.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        mRlIntegral.setOnClickListener(this);
        mRlMoney.setOnClickListener(this);
        mRlBackCash.setOnClickListener(this);
        rl_favorites.setOnClickListener(this);
        // The password row has no field, so it is looked up here directly.
        mView.findViewById(R.id.rl_personal_list_infor_password).setOnClickListener(this);
    }

    /**
     * Picks the header block from UserAPI.isLogin; it has to be called again after any change to
     * login state.
     */
    private void setValue() {
        if (UserAPI.isLogin()) {
            llPhone.setVisibility(View.VISIBLE);
            llNotLogin.setVisibility(View.GONE);
            phone = UserAPI.getLoginAccount();
            // Masks the account by keeping the first three characters and everything from index 7
            // on, so 13812345678 shows as 138****5678; the account needs at least seven characters
            // or substring throws.
            mTvListPhone.setText(phone.substring(0, 3) + "****"
                    + phone.substring(7, phone.length()));
        } else {
            llNotLogin.setVisibility(View.VISIBLE);
            llPhone.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_personal_login:
            MActivityUtil.startActivity(mActivity, LoginActivity.class);
            // After launching login, stores 2 under the LoginSwitchActivity key in MDataAccess.
            MDataAccess.saveValueByKey("LoginSwitchActivity", 2);
            break;
        case R.id.btn_personal_regist:
            Bundle bundle = new Bundle();
            bundle.putString("type", "regist");
            MActivityUtil.startActivity(mActivity, RegisterActivity.class,
                    bundle);
            break;
        case R.id.ll_personal_list_infor_phone:
            MActivityUtil.startActivity(mActivity,
                    PersonalInformationActivity.class);
            break;
        case R.id.rl_personal_list_infor_password:
            MActivityUtil.startActivity(mActivity,
                    UserPasswordEditActivity.class);
            break;
        case R.id.rl_personal_list_infor_address:
            // Address, points, balance, cashback and favorites all check login at click time and
            // send a logged-out user to LoginActivity instead.
            if (UserAPI.isLogin()) {
                goToAddress();
            } else {
                MActivityUtil.startActivity(mActivity, LoginActivity.class);
            }
            break;
        case R.id.rl_personal_list_integral:
            if (UserAPI.isLogin()) {
                Bundle bundleIntegra = new Bundle();
                bundleIntegra.putString("title_name",
                        getString(R.string.personal_list_integral));
                // Passes the points string from the last fetch, which is null if no fetch has
                // succeeded yet.
                bundleIntegra.putString("person_favorable", member_points);
                MActivityUtil.startActivity(mActivity, IntegralActivity.class,
                        bundleIntegra);
            } else {
                MActivityUtil.startActivity(mActivity, LoginActivity.class);
            }
            break;
        // Balance and cashback open the same PersonCountActivity and differ only in the title and
        // in which stored amount goes under person_favorable.
        case R.id.rl_personal_list_money:
            if (UserAPI.isLogin()) {
                Bundle bundleIntegra = new Bundle();
                bundleIntegra.putString("title_name",
                        getString(R.string.personal_list_money));
                bundleIntegra.putString("person_favorable", available_predeposit);
                MActivityUtil.startActivity(mActivity,
                        PersonCountActivity.class, bundleIntegra);
            } else {
                MActivityUtil.startActivity(mActivity, LoginActivity.class);
            }
            break;
        case R.id.rl_personal_list_back_cash:
            if (UserAPI.isLogin()) {
                Bundle bundleIntegra = new Bundle();
                bundleIntegra.putString("title_name",
                        getString(R.string.personal_list_back_cash));
                bundleIntegra.putString("person_favorable", cashback_amount);
                MActivityUtil.startActivity(mActivity,
                        PersonCountActivity.class, bundleIntegra);
            } else {
                MActivityUtil.startActivity(mActivity, LoginActivity.class);
            }
            break;
        case R.id.rl_personal_list_favorites:
            if (UserAPI.isLogin()) {
                MActivityUtil.startActivity(mActivity, FavoritesActivity.class);

            } else {
                MActivityUtil.startActivity(mActivity, LoginActivity.class);
            }
            break;
        case R.id.btn_personal_exit:
            // Here the exit string is passed before the cancel string, and btn_ok is the button
            // bound to logout below.
            MDialogUtil.showDialog(mActivity,
                    MResUtil.getString(R.string.exit),
                    MResUtil.getString(R.string.personal_exit_title),
                    MResUtil.getString(R.string.exit),
                    MResUtil.getString(R.string.personal_cancel), true);
            // The listener is attached to the static btn_ok of the dialog just shown; the cancel
            // button gets no listener in this method.
            MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mLoginFlag = false;
                    MXPLOG.i("key" + UserAPI.getAuthKey());
                    // A fresh HttpResponse replaces the field, so later onResume fetches go
                    // through this instance.
                    mHttpResponse = new HttpResponse(mActivity);
                    mHttpResponse.postData(ResultModel.class,
                            CommonRequestParams.getLoginOffParams(),
                            new RequestDataHandler() {
                                @Override
                                public void onSuccess(Object obj) {
                                    MXPLOG.i("LoginOff success");
                                    // Local user, address, store, business and post address are
                                    // cleared before setValue. setValue reads isLogin, so this
                                    // order makes it show the logged-out state. The member's
                                    // amounts are blanked as onResume does when logged out.
                                    UserAPI.clearUser();
                                    AddressAPI.clearAddress();
                                    StoreAPI.saveStore(null);
                                    BusinessAPI.saveBusiness(null);
                                    LocationUtil.clearPostAddress();
                                    setValue();
                                    tv_integral.setText("");
                                    tv_money.setText("");
                                    tv_back_cash.setText("");
                                }

                                @Override
                                public void onFail(ResultModel error) {
                                    // On failure the local user data is kept and the server
                                    // message is shown as a toast, so the screen stays in the
                                    // logged-in state.
                                    MToastUtil.show(error.err_msg);
                                    MXPLOG.i("LoginOff fail");
                                }
                            });

                    // Dismisses as soon as the request is posted, without waiting for onSuccess or
                    // onFail.
                    MDialogUtil.dialog.dismiss();
                }
            });
            break;
        case R.id.btn_personal_switch_store:
            MActivityUtil.startActivityForResult(mActivity,
                    SwitchStoreActivity.class, 0x1111);
            break;
        }
    }

    private void goToAddress() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "address");
        MActivityUtil.startActivity(mActivity, AddressManagerActivity.class,
                bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setValue runs first so the header matches the login state before the request returns;
        // the fetch then runs with refresh enabled and the progress bar disabled.
        setValue();
        if (UserAPI.isLogin()) {
            mHttpResponse.setRefreshEnable(true);
            mHttpResponse.setProgressBarEnable(false);
            httpGetPersonalInfor();
        } else {
            // When logged out, the amounts are blanked so values from an earlier session do not
            // stay visible in the cached view.
            tv_integral.setText("");
            tv_money.setText("");
            tv_back_cash.setText("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers from onCreate; Android throws IllegalArgumentException when
        // unregistering a receiver that was never registered, so registration and this call must
        // stay in step.
        unRegisterBoradcastReceiver();
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.obtetor.shop.HAS_LOCATION");
        // 注册广播
        mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    public void unRegisterBoradcastReceiver() {
        mActivity.unregisterReceiver(mBroadcastReceiver);
        mActivity.unregisterReceiver(receiver);
    }

    /**
     * 更新个人信息
     */
    private void httpGetPersonalInfor() {
        // Posts getPersonalInfor; on success the three amounts are stored and written to the text
        // views, while a null response or null data returns early and leaves the previous values
        // in place.
        mHttpResponse.postData(JsonGetPersonalInforModel.class,
                CommonRequestParams.getPersonalInfor(),
                new RequestDataHandler() {
                    @Override
                    public void onSuccess(Object obj) {
                        JsonGetPersonalInforModel jsonGetPersonalInforModel = (JsonGetPersonalInforModel) obj;
                        if (null == jsonGetPersonalInforModel) {
                            return;
                        }
                        GetPersonalInforModel getPersonalInforModel = jsonGetPersonalInforModel.data;
                        if (null == getPersonalInforModel) {
                            return;
                        }
                        member_points = getPersonalInforModel.member_points;
                        cashback_amount = getPersonalInforModel.cashback_amount;
                        available_predeposit = getPersonalInforModel.available_predeposit;

                        // store_collect is parsed as an integer: for "0" the current StoreAPI
                        // store id is sent to httpGetFavoritesStore, and for "1" no request is
                        // made.
                        if (Integer.valueOf(getPersonalInforModel.store_collect) == 0) {
                            // 拉取收藏店铺id信息
                            String store_id = StoreAPI.getStoreId();
                            httpGetFavoritesStore(store_id);
                        }
                        tv_integral.setText(member_points);
                        tv_money.setText(available_predeposit);
                        tv_back_cash.setText(cashback_amount);
                    }

                    @Override
                    public void onFail(ResultModel error) {
                        // On failure only a toast is shown, and the stored amounts and views keep
                        // their earlier values.
                        MToastUtil.show(error.err_msg);
                    }
                });
    }

    /**
     * 拉取收藏店铺信息
     */
    public void httpGetFavoritesStore(String store_id) {
        // Posts the given store id with type "store" through getStoreFavorites; neither callback
        // reads the response.
        mHttpResponse.postData(ResultModel.class,
                CommonRequestParams.getStoreFavorites(store_id, "store"),
                new RequestDataHandler() {

                    @Override
                    public void onSuccess(Object obj) {
                    }

                    @Override
                    public void onFail(ResultModel error) {
                    }
                });
    }

    /**
     * 地址选择广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CXLOG.i("LocationActivity onReceive " + action);
            if (action.equals("com.obtetor.shop.HAS_LOCATION")) {

            }
        }
    };

    public class GetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns refresh back on for the shared request helper before any reload.
            mHttpResponse.setRefreshEnable(true);
            GJCLOG.v("get info okokokok!");
            // A hidden phone row means the fragment last showed the logged-out state; only then is
            // onResume re-run to redraw the header and, if now logged in, fetch the amounts. If
            // the row is already visible, the broadcast changes nothing else.
            if (llPhone.getVisibility() == View.GONE) {
                onResume();
            }
        }
    }
}
