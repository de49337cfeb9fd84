/*
 * Standalone activity for username and password login that reuses the login_activity layout inside
 * NetBaseActivity's frame. onCreate sets the content, configures the top bar and binds the views
 * and listeners. onResume prefills the username with the last saved account. The login button
 * checks the input and the network, hides the keyboard and calls login(). On success login stores
 * the user, may open HomeTabActivity on tab 3, and finishes.
 */
package com.obtetor.shop.login;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MSoftKeyboardUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.HomeTabActivity;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.model.JsonLoginModel;
import com.obtetor.shop.login.model.LoginModel;
import com.obtetor.shop.login.utils.UserAPI;
import com.umeng.analytics.MobclickAgent;

public class LoginingActivity extends NetBaseActivity implements
        View.OnClickListener {
	/**
	 * Holds the most recently created LoginingActivity; nothing in this class clears it.
	 */
	public static Activity instance=null;
    private EditText et_username, et_password;
    private Button btn_login;
    private TextView tv_fast_login, tv_find_password;
    private String userName;
    private String passWord;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.login_activity);
        instance=this;
        findViews();
        buttonListen();
    }

    private void buttonListen() {
        tv_find_password.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_find_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    private void findViews() {
        mTopView.setTitle(R.string.user_login);
        mTopView.setBackButtonEnabled(true);
        mTopView.setRightButtonEnabled(true);
        mTopView.setRightButtomText(MResUtil.getString(R.string.register), 16,
                R.color.white);
        // The right button opens RegisterActivity with type "regist" and keeps this screen on the
        // stack, while the left button closes it.
        mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {

            @Override
            public void onRightClicked() {
                Bundle bundle = new Bundle();
                bundle.putString("type", "regist");
                MActivityUtil.startActivity(LoginingActivity.this, RegisterActivity.class, bundle);
            }

            @Override
            public void onLeftClicked() {
                LoginingActivity.this.finish();
            }
        });
        et_username = (EditText) findViewById(R.id.et_login_activity_username);
        et_password = (EditText) findViewById(R.id.et_login_activity_password);
        btn_login = (Button) findViewById(R.id.btn_login_activity_login);
        tv_find_password = (TextView) findViewById(R.id.tv_login_activity_find_password);

        // Both fields hide the soft keyboard when they lose focus.
        et_password.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!arg1) {
                    MSoftKeyboardUtil.hideInputMethod(LoginingActivity.this, arg0);
                }
            }
        });
        et_username.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!arg1) {
                    MSoftKeyboardUtil.hideInputMethod(LoginingActivity.this, arg0);
                }
            }
        });

    }



    public void hideKeyBoard() {
        MSoftKeyboardUtil util = new MSoftKeyboardUtil(this);
        util.HideSoftKeyboard();
    }

    public void login(final String userName, String passWord) {
        // The account name is saved before the request is sent, so onResume prefills it even after
        // a failed attempt.
        UserAPI.saveLoginAccount(userName);
        HttpResponse httpResponse = new HttpResponse(LoginingActivity.this);
        httpResponse.setRefreshEnable(true);
        httpResponse.postData(JsonLoginModel.class,
                CommonRequestParams.getLoginParams(userName, passWord,MDataAccess.getStringValueByKey("clientid")),
                new RequestDataHandler() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(Object obj) {
                        JsonLoginModel jsonModel = (JsonLoginModel) obj;
                        LoginModel userInfoModel = jsonModel.data;
                        UserAPI.saveUser(userInfoModel);
                        MXPLOG.i(userInfoModel + "");
                        GJCLOG.v("login key saved");
                        new CommonRequestParams();
                        int value = MDataAccess
                                .getIntValueByKey("LoginSwitchActivity");
                        // A stored value of 1 is reset to 0 and opens HomeTabActivity with
                        // "tab_num" 3. Any other value just finishes this activity.
                        switch (value) {
                            case 1:
                                MDataAccess.saveValueByKey("LoginSwitchActivity", 0);
                                Bundle mBundle = new Bundle();
                                mBundle.putInt("tab_num", 3);
                                MActivityUtil.startActivity(
                                        LoginingActivity.this, HomeTabActivity.class,
                                        mBundle);
                                break;

                        }
                        LoginingActivity.this.finish();
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFail(ResultModel error) {
                        MToastUtil.show(error.err_msg);
                    }

                });

    }

    @Override
    protected void onResume() {
        // This runs on every return to the screen, for example back from registration, so the
        // username field always shows the last saved account when there is one.
        String accountLogin = UserAPI.getLoginAccount();
        if (MStringUtil.isOK(accountLogin)) {
            et_username.setText(accountLogin);
        }
        super.onResume();
        // Reports the resumed session to the analytics agent after the superclass has resumed.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_login_activity_find_password:
                Bundle bundle = new Bundle();
                bundle.putString("type", "resetPass");
                MActivityUtil.startActivity(LoginingActivity.this, RegisterActivity.class, bundle);
                // Unlike the register button, this closes the login screen after starting the
                // password reset.
                finish();
                break;
            case R.id.btn_login_activity_login:
                userName = et_username.getText().toString().trim();
                passWord = et_password.getText().toString().trim();
                // Only the case where both fields are empty is rejected here. For example, a
                // username with an empty password still goes on to the network check and login.
                if ("".equals(userName) && "".equals(passWord)) {
                    MToastUtil.show(R.string.no_password_username);
                } else {
                    if (!MNetUtil.checkNet(LoginingActivity.this)) {
                        MToastUtil.show(getString(R.string.net_not));
                    } else {
                        hideKeyBoard();
                        login(userName, passWord);
                    }
                }
                break;

            default:
                break;
        }
    }// onClick

}
