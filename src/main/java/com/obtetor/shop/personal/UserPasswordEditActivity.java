/*
 * Changes the account password. Each onResume builds a new HttpResponse and fetches the personal
 * info, whose need_old_passwd decides whether the old-password field is shown and required. The
 * save button checks that the new and confirm fields are filled and equal, then posts the change.
 * The screen closes only when the reply carries err_code ERROR_00. Until the info reply arrives,
 * needOldPasswd keeps its default of 0, so the old password is neither required nor sent.
 */
package com.obtetor.shop.personal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MSoftKeyboardUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.personal.model.GetPersonalInforModel;
import com.obtetor.shop.personal.model.JsonGetPersonalInforModel;

public class UserPasswordEditActivity extends Activity implements View.OnClickListener {

    private Button  btn_clearold;
    private Button  btn_clearnew;
    private Button  btn_clearsure;
    private Button btn_save;

    private EditText et_inputold;
    private EditText et_inputnew;
    private EditText et_inputsure;

    private String oldPassword;
    private String newPassword;
    private String surePassword;
    private TopView mTopView;
    private GetPersonalInforModel getPersonalInforModel;
    private HttpResponse mHttpResponse;
    /**
     * 0 means the old password is not needed; any other value requires it.
     */
    private int needOldPasswd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_password_activity);
        findViews();

    }
    private void findViews() {
        et_inputold = (EditText) findViewById(R.id.et_user_password_old);
        et_inputnew = (EditText) findViewById(R.id.et_user_password_new);
        et_inputsure = (EditText) findViewById(R.id.et_user_password_sure);
        btn_save = (Button) findViewById(R.id.btn_user_password_save);

        mTopView = new TopView(this);
        mTopView.setTitle(R.string.user_password_edit);
        mTopView.setBackButtonEnabled(true);
        mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
            @Override
            public void onRightClicked() {
            }

            @Override
            public void onLeftClicked() {
                finish();
            }
        });

        btn_save.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the save button registers this listener, so no other id reaches the switch.
        switch (v.getId()) {
            case R.id.btn_user_password_save :{
                MSoftKeyboardUtil mSoftKeyboardUtil = new MSoftKeyboardUtil(UserPasswordEditActivity.this);
                mSoftKeyboardUtil.HideSoftKeyboard();
                oldPassword = et_inputold.getText().toString();
                newPassword = et_inputnew.getText().toString();
                surePassword = et_inputsure.getText().toString();
                // In this branch any typed old password is discarded: oldPassword becomes null
                // before the request.
                if (needOldPasswd == 0) {
                    // Both new fields must be non-empty and equal. For example, new "abc123" with
                    // confirm "abc124" fails the equals check, and nothing is sent.
                    if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(surePassword)) {
                        MToastUtil.show(R.string.error_password_null);
                    } else if (!newPassword.equals(surePassword)) {
                        MToastUtil.show(R.string.error_newpassword_not_same);
                    } else {
                        oldPassword = null;
                        // surePassword is sent as the new password; here it equals newPassword.
                        httpUpdatePassWord(oldPassword,surePassword);
                    }
                } else {
                    // With the old password required, all three fields must be filled before the
                    // match check runs.
                    if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(surePassword)) {
                        MToastUtil.show(R.string.error_password_null);
                    } else if (!newPassword.equals(surePassword)) {
                        MToastUtil.show(R.string.error_newpassword_not_same);
                    } else{
                        httpUpdatePassWord(oldPassword,surePassword);
                    }
                }
                break;
            }
        }
    }

    private void httpGetPersonalInfor() {
        mHttpResponse.postData(JsonGetPersonalInforModel.class, CommonRequestParams.getPersonalInfor(), new RequestDataHandler() {
            @Override
            public void onSuccess(Object object) {
                JsonGetPersonalInforModel jsonGetPersonalInforModel = (JsonGetPersonalInforModel)object;
                if (jsonGetPersonalInforModel != null) {
                    getPersonalInforModel = jsonGetPersonalInforModel.data;
                    if (getPersonalInforModel != null) {
                        // Copied for onClick, which picks its validation from it; the same value
                        // shows or hides the old-password field below.
                        needOldPasswd = getPersonalInforModel.need_old_passwd;
                        // btn_clearold is never bound to a view
                        if (needOldPasswd == 0) {
                            et_inputold.setVisibility(View.GONE);
                            if (btn_clearold != null) {
                                btn_clearold.setVisibility(View.GONE);
                            }
                        } else {
                            et_inputold.setVisibility(View.VISIBLE);
                            if (btn_clearold != null) {
                                btn_clearold.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

            }

            @Override
            public void onFail(ResultModel error) {
                MToastUtil.show(error.err_msg);
            }
        });
    }
    private void httpUpdatePassWord(String old_password,String password) {
        mHttpResponse.postData(ResultModel.class, CommonRequestParams.updatePassWord(old_password,password), new RequestDataHandler() {
            @Override
            public void onSuccess(Object object) {
                ResultModel resultModel = (ResultModel)object;
                // A success callback with any other err_code, or a null model, shows nothing and
                // keeps the screen open.
                if ((resultModel != null) && (resultModel.err_code == MGlobalConstants.ResultConstans.ERROR_00)) {
                    MToastUtil.show(resultModel.err_msg);
                    finish();
                }
            }

            @Override
            public void onFail(ResultModel error) {
                MToastUtil.show(error.err_msg);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Created here rather than in onCreate, so every resume brings a fresh HttpResponse and a
        // fresh info fetch, and later save requests use that latest instance.
        mHttpResponse = new HttpResponse(this);
        mHttpResponse.setRefreshEnable(true);
        httpGetPersonalInfor();

    }
}
