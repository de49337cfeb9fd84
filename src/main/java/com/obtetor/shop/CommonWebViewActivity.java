/*
 * Shows the CommonWebModel passed in the launching intent's extras under the key "model" inside a
 * WebView. onCreate sets the layout and binds the views through findViews before it reads the
 * extras, so setData can use them. When the intent has no extras, it shows an error toast and
 * finishes. Otherwise setData shows or hides the top bar, sets the title, installs a client that
 * keeps navigation inside the WebView and drives the progress bar, and then loads either url or,
 * when MStringUtil.isOK rejects url, dataLocal.
 */
package com.obtetor.shop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obtetor.common.api.ErrorToast;
import com.obtetor.common.application.config.CommonWebModel;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MWebviewUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.app_32.R;

/**
 * 公共web页面
 */
public class CommonWebViewActivity extends Activity {

	private WebView wv_common;
	private RelativeLayout rl_top;
	private TopView mTopView;
	private CommonWebModel mWebModel;
	private ProgressBar pb_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview_activity);
		findViews();
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			ErrorToast.dataNull();
			finish();
		} else {
			mWebModel = (CommonWebModel) bundle.getSerializable("model");
			setData();
		}
	}

	private void setData() {
		if (mWebModel.isHideTopbar) {
			rl_top.setVisibility(View.GONE);
		} else {
			rl_top.setVisibility(View.VISIBLE);
		}
		mTopView.setTitle(mWebModel.title);
		wv_common.setWebViewClient(new WebViewClient() {
			// Loading the url in the same view and returning true keeps followed links inside this
			// WebView rather than handing them to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// The progress bar is shown at each page start and hidden again in onPageFinished,
				// so it tracks every navigation, not just the first load.
				pb_loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);

			};

			public void onPageFinished(WebView view, String url) {
				pb_loading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			};

		});
		// url takes priority, and dataLocal is passed to the same loader only when url fails the
		// isOK check.
		if (MStringUtil.isOK(mWebModel.url)) {
			MWebviewUtil.setWebViewUrl(wv_common, mWebModel.url);
		} else {
			MWebviewUtil.setWebViewUrl(wv_common, mWebModel.dataLocal);
		}
	}

	private void findViews() {
		wv_common = (WebView) findViewById(R.id.wv_common_webview_activity);
		rl_top = (RelativeLayout) findViewById(R.id.rl_common_view_activity_top);
		pb_loading = (ProgressBar) findViewById(R.id.pb_common_webview_activity_loading);
		// The top view is built in code with this activity as context. Its left button closes the
		// activity and its right button does nothing.
		mTopView = new TopView(this);
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
			@Override
			public void onLeftClicked() {
				super.onLeftClicked();
				CommonWebViewActivity.this.finish();
			}

			@Override
			public void onRightClicked() {

			}
		});

	}
}
