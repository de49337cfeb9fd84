/*
 * Drives the settings screen, routing taps on five rows through one click handler: update check,
 * QR-code sharing, cache clearing, feedback and the about page. onCreate finds the views, attaches
 * the handler and fills the version label. It then fetches the app's download link when no
 * "account_login" value is stored and registers the listener that answers the update check. The
 * update check shows a progress dialog that this listener cancels, and the download link saved by
 * getAppVersion is the value the QR screen encodes. Pause and resume are reported to the analytics
 * agent.
 */
package com.obtetor.shop.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalDataCache;
import com.obtetor.common.data.MGlobalStatic;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MAppInfoUtil;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MFileUtil;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.model.JsonAppVersionModel;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.util.MDialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:设置界面Activity
 */
public class SettingActivity extends NetBaseActivity implements View.OnClickListener {
    private RelativeLayout rl_setting_check_update;
    private RelativeLayout rl_setting_about_us;
    private RelativeLayout rl_setting_clean_cache;
    private RelativeLayout rl_settting_share_app;
    private RelativeLayout rl_settting_feed_back;
    private TextView tv_update_app_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.setting_activity);
        // findView must run before listener and setValue, because both dereference the view fields
        // it assigns.
        findView();
        listener();
        setValue();
        // The version request runs only when the stored "account_login" value is null or empty;
        // any non-empty value skips it.
        if (MDataAccess.getStringValueByKey("account_login") == null || MDataAccess.getStringValueByKey("account_login").equals("")) {
            getAppVersion();
        }

        // Registered in onCreate, before any row can be tapped, so the update check started from
        // onClick reports here; the first step cancels the progress dialog shown at that tap.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                MProgressDialogUtil.cancel();

                // 取最顶层的父Activity来显示对话框
                Activity activity = SettingActivity.this;
                // The loop climbs getParent until it returns null; an activity with no parent uses
                // itself.
                while (activity.getParent() != null) {
                    activity = activity.getParent();
                }

                // Status 0 opens the library's update dialog with the response. Statuses 1, 2 and
                // 3 each show the same one-button dialog with the newest-version message and a
                // button that dismisses it. Other codes do nothing.
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
                        break;
                    case 1: // has no update
                        MDialogUtil.showDialog(activity, MResUtil.getString(R.string.newest_version), false);
                        MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                MDialogUtil.dialog.dismiss();
                            }
                        });
                        break;
                    case 2: // none wifi
                        MDialogUtil.showDialog(activity, MResUtil.getString(R.string.newest_version), false);
                        MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                MDialogUtil.dialog.dismiss();
                            }
                        });
                        break;
                    case 3: // time out
                        MDialogUtil.showDialog(activity, MResUtil.getString(R.string.newest_version), false);
                        MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {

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
        });
    }

    private void setValue() {
        // Joins four pieces with no separators: the left bracket string, the version label string,
        // the installed version name and the right bracket string; for version name 2.1, "2.1"
        // sits between the label and the closing bracket.
        tv_update_app_version.setText(getString(R.string.bracket_left) + getString(R.string.setting_app_version)
                + MAppInfoUtil.getAppVersionName(this) + getString(R.string.bracket_right));
    }

    private void findView() {
        mTopView.setTitle(R.string.setting);
        mTopView.setBackButtonEnabled(true);

        rl_setting_check_update = (RelativeLayout) findViewById(R.id.rl_setting_check_update);
        rl_setting_about_us = (RelativeLayout) findViewById(R.id.rl_setting_about_us);
        rl_setting_clean_cache = (RelativeLayout) findViewById(R.id.rl_setting_clean_cache);
        rl_settting_share_app = (RelativeLayout) findViewById(R.id.rl_setting_share_APP);
        rl_settting_feed_back = (RelativeLayout) findViewById(R.id.rl_setting_feed_back);
        tv_update_app_version = (TextView) findViewById(R.id.tv_setting_check_update_app_version);

    }

    private void listener() {
        rl_setting_about_us.setOnClickListener(this);
        rl_setting_check_update.setOnClickListener(this);
        rl_setting_clean_cache.setOnClickListener(this);
        rl_settting_share_app.setOnClickListener(this);
        rl_settting_feed_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting_check_update:
                 // The progress dialog is shown right after the check starts, and only the update
                 // listener cancels it.
                 UmengUpdateAgent.forceUpdate(this);
                GJCLOG.v("setting check update");
                MProgressDialogUtil.show(this);
                break;
            case R.id.rl_setting_share_APP:
                MActivityUtil.startActivity(this, ShapeTwoDimensionCodeActivity.class);
                break;
            case R.id.rl_setting_clean_cache:
                MDialogUtil.showDialog(SettingActivity.this, getString(R.string.dialog_clean_title),
                                getString(R.string.dialog_are_clean_crash), getString(R.string.dialog_clean),
                                getString(R.string.app_cancel), true);

                // The confirm handler is attached to MDialogUtil's static btn_ok after showDialog.
                // It clears the memory cache, image cache, data store and temp directory in that
                // order, then dismisses MDialogUtil.dialog itself. The cancel button is not
                // handled here.
                MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 清除缓存数据
                        MGlobalDataCache.clearData();
                        // 清除图像缓存
                        MAsyncImageLoaderUtil mLoaderUtil = new MAsyncImageLoaderUtil();
                        mLoaderUtil.clearAllCache();
                        // 清除数据库缓存
                        MFileUtil.deleteFiles(MGlobalStatic.DATA_STORE);
                        // 清除分享图片
                        MFileUtil.deleteFiles(MGlobalStatic.TEMP_DIR);
                        // 提示用户清理成功
                        MToastUtil.show(R.string.clear_cache_finished);
                        // 消失窗口
                        MDialogUtil.dialog.dismiss();

                    }
                });
                break;
            case R.id.rl_setting_feed_back:
                // Same contact setup as FeedbackActivity: info is created only when the agent has
                // none, with "plain" set to the login account or a placeholder. After a sync, the
                // library's own feedback screen is opened instead of FeedbackActivity.
                FeedbackAgent agent = new FeedbackAgent(this);
                UserInfo info = agent.getUserInfo();
                if (info == null) {
                    info = new UserInfo();
                    Map<String, String> contact = info.getContact();
                    if (contact == null) {
                        contact = new HashMap<String, String>();
                    }
                    if (MStringUtil.isOK(UserAPI.getLoginAccount())) {
                        contact.put("plain", UserAPI.getLoginAccount());
                    } else {
                        contact.put("plain", "no login person");
                    }
                    info.setContact(contact);
                    agent.setUserInfo(info);
                }
                agent.sync(); // 建议在onCreate或者onResume时更新反馈界面
                agent.startFeedbackActivity();
                break;
            case R.id.rl_setting_about_us:
                MActivityUtil.startActivity(this, AboutCompanyActivity.class);
                break;
        }
    }

    /**
     * 检查版本
     */
    private void getAppVersion() {
        // A local HttpResponse is used with its progress bar turned off, so this background fetch
        // shows no spinner of its own.
        HttpResponse mhttpResponse = new HttpResponse(this);
        mhttpResponse.setProgressBarEnable(false);
        mhttpResponse.setRefreshEnable(true);
        mhttpResponse.setProgressBarEnable(false);
        mhttpResponse.postData(JsonAppVersionModel.class, CommonRequestParams.getAppVersionParams(),
                        new RequestDataHandler() {

                            @Override
                            public void onSuccess(Object obj) {
                                MProgressDialogUtil.cancel();
                                JsonAppVersionModel mModel = (JsonAppVersionModel) obj;
                                // Stores the download link under "app_downlink", the key
                                // ShapeTwoDimensionCodeActivity reads when it is created; the
                                // cancel call above closes any dialog still showing from
                                // MProgressDialogUtil.
                                MDataAccess.saveValueByKey("app_downlink",
                                                mModel.data.app_downlink);
                            }

                            @Override
                            public void onFail(ResultModel error) {

                                // A failure only shows the server's error message; nothing is
                                // stored, so any earlier link stays in place.
                                MToastUtil.show(error.err_msg);
                            }
                        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
