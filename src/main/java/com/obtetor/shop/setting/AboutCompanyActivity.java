/*
 * Shows the app's about screen. It labels the version text with the app name and the installed
 * version, makes the customer-phone text start a call, and sets the title bar with a back button.
 * It also reports page pause and resume to the analytics agent.
 */
package com.obtetor.shop.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetor.common.utils.MAppInfoUtil;
import com.obtetor.common.utils.MPhoneUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于小地版本声明界面
 * 
 */
public class AboutCompanyActivity extends NetBaseActivity {
    private TextView tv_app_info;// 版本号
    private TextView tv_customer_phone;// 客服电话
    private TextView tv_phone;
    private LinearLayout ll_tel;
    /**
     * 提醒取消
     */
    private static final int MMAlertSelect1 = 0;
    /**
     * 提醒确定不了解
     */
    private static final int MMAlertSelect2 = 1;
    /**
     * 提醒取消
     */
    private static final int MMAlertSelect3 = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.about_company_activity);
        tv_app_info = (TextView) findViewById(R.id.tv_about_company_activity_version_name);
        // The label is the app_name string, then a space, the letter V and the installed version
        // name, so version name 3.2 shows as the app name followed by " V3.2".
        tv_app_info.setText(MResUtil.getString(R.string.app_name) + " V"
                        + MAppInfoUtil.getAppVersionName(this));
        tv_customer_phone = (TextView) findViewById(R.id.tv_about_company_activity_customer_phone);
        tv_customer_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap passes this activity and a fixed number to MPhoneUtil.callPhone; no other
                // state is read.
                MPhoneUtil.callPhone(AboutCompanyActivity.this,
                                "400-000-0000");

            }
        });

        mTopView.setTitle(getString(R.string.setting_app_about));
        mTopView.setBackButtonEnabled(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause report here is matched by the resume report below, so the analytics agent can
        // time the visit.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


}
