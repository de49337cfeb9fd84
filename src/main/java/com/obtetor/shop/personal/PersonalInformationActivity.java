/*
 * Shows the logged-in account with its middle digits masked and offers a password-change entry and
 * a logout button. Logout goes through a confirmation dialog whose confirming button posts the
 * logout request. On success the local user is cleared, an address-change broadcast is sent, order
 * and store-list flags are set, and the activity finishes. Umeng analytics session calls are
 * paired in onResume and onPause.
 */
package com.obtetor.shop.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.api.API;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.util.MDialogUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description: (个人中心个人信息页面)
 */
public class PersonalInformationActivity extends NetBaseActivity implements
        View.OnClickListener {
    private TextView tv_phone_number;
    private RelativeLayout rl_password;
    private Button btn_exit;
    private HttpResponse mHttpResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.personal_information_activity);
        findView();
        listen();
    }

    private void findView() {
        rl_password = (RelativeLayout) findViewById(R.id.rl_personal_information_activity_password);
        tv_phone_number = (TextView) findViewById(R.id.tv_personal_information_activity_phone_number);
        btn_exit = (Button) findViewById(R.id.btn_personal_information_activity_exit);
        mTopView.setTitle(MResUtil.getString(R.string.personal_infor));
        // Read once during onCreate, so the screen needs a logged-in account of at least seven
        // characters; 13812345678 displays as 138****5678.
        String phone = UserAPI.getLoginAccount();
        tv_phone_number.setText(phone.substring(0, 3) + "****"
                + phone.substring(7, phone.length()));
    }

    private void listen() {
        btn_exit.setOnClickListener(this);
        rl_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_personal_information_activity_password:
            MActivityUtil.startActivity(this, UserPasswordEditActivity.class);
            break;
        case R.id.btn_personal_information_activity_exit:
            // The cancel string comes before the exit string here, the reverse of
            // PersonalFragment, and logout is bound to btn_cancel while btn_ok only dismisses.
            MDialogUtil.showDialog(this,
                    MResUtil.getString(R.string.exit),
                    MResUtil.getString(R.string.personal_exit_title),
                    MResUtil.getString(R.string.personal_cancel),
                    MResUtil.getString(R.string.exit), true);
            // 确定退出登录
            MDialogUtil.btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MXPLOG.i("key" + UserAPI.getAuthKey());
                    mHttpResponse = new HttpResponse(
                            PersonalInformationActivity.this);
                    mHttpResponse.postData(ResultModel.class,
                            CommonRequestParams.getLoginOffParams(),
                            new RequestDataHandler() {
                                @Override
                                public void onSuccess(Object obj) {
                                    MXPLOG.i("LoginOff success");
                                    UserAPI.clearUser();
                                    // 创建broadcast并发送
                                    API.sendChangeAddress(
                                            PersonalInformationActivity.this);
                                    // Sets ORDER_REFRASH and AroundStoreActivity.fistInFlag for
                                    // other screens to read; this class does not read either of
                                    // them.
                                    MDataAccess.saveValueByKey("ORDER_REFRASH", true);
                                    AroundStoreActivity.fistInFlag = true;
                                    // Finishing only on success keeps the screen open when logout
                                    // fails, with the error shown as a toast.
                                    PersonalInformationActivity.this.finish();
                                }

                                @Override
                                public void onFail(ResultModel error) {
                                    MToastUtil.show(error.err_msg);
                                    MXPLOG.i("LoginOff fail");
                                }
                            });
                    // Dismissed right after posting, before the logout result arrives.
                    MDialogUtil.dialog.dismiss();
                }

            });

            // 取消退出登录
            MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MDialogUtil.dialog.dismiss();
                }
            });
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking for this page; this call and the one in onResume must stay
        // paired.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
