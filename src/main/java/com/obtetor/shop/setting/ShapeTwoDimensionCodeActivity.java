/*
 * Shows a QR code for the app's download link and offers two ways to share the app. The link is
 * read from stored data under "app_downlink" when the activity is constructed, with a built-in
 * address passed as the fallback. It is drawn as a bitmap sized from a dimension resource. The
 * bottom button hands the activity to ShareMyApk.shareByBlueTooth, and the title bar's right
 * button opens a one-key share panel.
 */
package com.obtetor.shop.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.WriterException;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.zxing.encode.EncodingHandler;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.umeng.analytics.MobclickAgent;

/**
 * description:二维码 分享界面
 */
public class ShapeTwoDimensionCodeActivity extends NetBaseActivity {
    private Button btn_submit;
    private ImageView iv_qrcode;
    private String mUrl_default = "http://download.example/app";
    /**
     * Field initializers run when the activity object is created, before onCreate, so a link saved
     * later by SettingActivity is picked up only by the next instance.
     */
    private String mUrl = MDataAccess.getStringValueByKey("app_downlink", mUrl_default);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.setting_shape_app_activity);

        // The share SDK is initialised before findViews wires the right button that builds the
        // OnekeyShare panel.
        ShareSDK.initSDK(this);
        findViews();
    }

    /**
     * Description: 找控件
     */
    private void findViews() {
        btn_submit = (Button) findViewById(R.id.btn_qrcode_share_activity_submit);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode_share_activity_qrcode);

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareMyApk.shareByBlueTooth(ShapeTwoDimensionCodeActivity.this);
            }
        });

        // If encoding throws WriterException or returns null, the image view is left without a
        // bitmap and the rest of the screen is still set up.
        try {
            Bitmap bitmap = EncodingHandler.createQRCode(mUrl,
                    MResUtil.getDimen(R.dimen.dp_215));
            if (bitmap != null) {
                iv_qrcode.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        mTopView.setTitle(getString(R.string.setting_share_app));
        mTopView.setBackButtonEnabled(true);
        mTopView.setRightButtonEnabled(true);
        mTopView.setRightButtonRes(R.drawable.selector_btn_top_share);
        mTopView.setRightButtomText("分享");
        mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
            @Override
            public void onRightClicked() {
                // The panel's title link and link are fixed literals rather than mUrl, so they do
                // not follow the stored app_downlink value; SSO is turned off for authorization
                // before the panel is shown.
                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();

                oks.setNotification(R.drawable.icon_store,
                        ShapeTwoDimensionCodeActivity.this.getString(R.string.app_name));
                oks.setTitle(getString(R.string.share));
                oks.setTitleUrl("http://download.example/app");
                oks.setText(getString(R.string.setting_share_app_text));
             
                oks.setUrl("http://download.example/app");
                // 启动分享GUI
                oks.show(ShapeTwoDimensionCodeActivity.this);

            }

            @Override
            public void onLeftClicked() {
                super.onLeftClicked();
                finish();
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
