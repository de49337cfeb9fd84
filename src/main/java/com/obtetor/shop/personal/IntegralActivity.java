/*
 * Shows the user's points page in an embedded WebView. The page address carries the user's auth
 * key as a query parameter, and only the part before it is logged. Links open inside the same
 * WebView, and a progress bar tracks each page load. The top-bar back button steps back through
 * the WebView history until the first page, where it closes the activity.
 */
package com.obtetor.shop.personal;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.utils.UserAPI;
import com.umeng.analytics.MobclickAgent;

/**
 * 积分详情展示页面
 */
public class IntegralActivity extends NetBaseActivity {

	private ProgressBar pb_loading;
	
	WebView wv2;
	
	private FrameLayout fl_2;
	
	/**
	 * Built when the activity instance is created, so the key is read from UserAPI at that moment.
	 */
	String url="https://shop.example/wechatClient/jifen2.10/tmpl/jifen_chj.html?key="+UserAPI.getAuthKey();
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.news_desc_activity);
		
		findViews();
		
		// 日志中不输出 key 参数
		String logUrl = url.substring(0, url.indexOf("?key="));
		// indexOf always finds "?key=" because the field's literal contains it, so this substring
		// never throws for this url.
		GJCLOG.v(logUrl);
		if(MStringUtil.isOK(url)){
			fl_2.setVisibility(View.VISIBLE);
			CXLOG.d("news url " + logUrl);
			// The detail layout is hidden so that only the web frame is shown.
			findViewById(R.id.sl_activity_new_detail).setVisibility(View.GONE);
			
			wv2.getSettings().setJavaScriptEnabled(true);
			wv2.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true after loadUrl keeps every followed link in this WebView
					// instead of handing it to another app.
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					pb_loading.setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					pb_loading.setVisibility(View.GONE);
					super.onPageFinished(view, url);
				}
				
			});
			wv2.loadUrl(url);
			
		}
	}
	
	private void findViews() {
		pb_loading = (ProgressBar) findViewById(R.id.pb_news_detail_loading);
		fl_2 = (FrameLayout) findViewById(R.id.fl_activity_news_detail_2);
		wv2 = (WebView) findViewById(R.id.wv_news_desc_activity_content2);
		mTopView.setTitle(MResUtil.getString(R.string.point_store));
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
			@Override
			public void onLeftClicked() {
				// Example: after following a link, getUrl differs from url, so back calls goBack;
				// pressing back on the first page finishes the activity.
				if(url.equals(wv2.getUrl())) {
					finish();
				} else {
					wv2.goBack();
				}
			}
			@Override
			public void onRightClicked() {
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
