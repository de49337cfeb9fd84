/*
 * Edits the signed-in member's name. It loads the saved user and pre-fills the field with
 * member_name. On save it posts the new name, and once the server accepts it, writes the name into
 * the saved user and closes. Without a saved user it shows an error toast and closes straight
 * away.
 */
package com.obtetor.shop.personal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obtetor.common.api.ErrorToast;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MSoftKeyboardUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.model.LoginModel;
import com.obtetor.shop.login.utils.UserAPI;

public class UserNameEditActivity extends Activity {

    private Button btn_clear;
    private Button btn_save;
    private EditText et_inputname;
    private TopView mTopView;
    private HttpResponse mHttpResponse;
    private LoginModel mUserInfoModel;
    /**
     * Last text submitted by the save button.
     */
    private String name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfoModel = UserAPI.getUser();
        // Finishing here skips setContentView, findViews and the HttpResponse, so no listener or
        // request is ever set up.
        if (mUserInfoModel == null) {
            ErrorToast.dataNull();
            finish();
        } else {
            setContentView(R.layout.user_info_name_activity);
            findViews();
            et_inputname.setText(mUserInfoModel.member_name);
            mHttpResponse = new HttpResponse(this);
            listener();
        }
    }


    private void listener() {

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_inputname.setText("");
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSoftKeyboardUtil mSoftKeyboardUtil = new MSoftKeyboardUtil(UserNameEditActivity.this);
                mSoftKeyboardUtil.HideSoftKeyboard();
                name = et_inputname.getText().toString();
                // Only an empty field is rejected; a name made of spaces passes TextUtils.isEmpty
                // and is sent.
                if (TextUtils.isEmpty(name)) {
                    MToastUtil.show(R.string.error_name_null);
                } else {
                    httpsetname(name);
                }
            }
        });
    }

    private void httpsetname(final String newName) {
        mHttpResponse.postData(ResultModel.class, CommonRequestParams.updateName(newName), new RequestDataHandler() {
            @Override
            public void onSuccess(Object object) {
                // The cached user changes only after the server accepts. A failed request leaves
                // the stored name as it was and keeps the screen open with the error text.
                mUserInfoModel.member_name = newName;
                UserAPI.saveUser(mUserInfoModel);
                MToastUtil.show(((ResultModel) object).err_msg);
                finish();
            }

            @Override
            public void onFail(ResultModel error) {
                MToastUtil.show(error.err_msg);
            }
        });
    }

    private void findViews() {
        btn_clear = (Button) findViewById(R.id.btn_user_name_clear);
        btn_save = (Button) findViewById(R.id.btn_user_name_save);
        et_inputname = (EditText) findViewById(R.id.et_user_name_edit);
        // The top bar's back button closes the screen without saving, and its right button does
        // nothing.
        mTopView = new TopView(this);
        mTopView.setTitle(R.string.user_name_edit);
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
    }

}
