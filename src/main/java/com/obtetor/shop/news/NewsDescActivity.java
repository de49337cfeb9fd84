/*
 * Shows one news article in a WebView and lets the user read or post comments on it. The article
 * id arrives as an intent extra through launch and is passed on to every request and every comment
 * screen. After the views are injected, initViews wires the top bar's back button and starts
 * loading the page; the progress dialog opened there is closed when the page finishes.
 * onClickComment routes three clicks: posting the typed comment (only when logged in), opening the
 * comment input screen, or fetching comments and handing them to CommentActivity.
 */
package com.obtetor.shop.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.newscomment.model.CommentActivity;
import com.obtetor.shop.newscomment.model.CommentInputActivity;
import com.obtetor.shop.newscomment.model.CommentModel;
import com.obtetor.shop.newscomment.model.JsonCommentModel;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.news_content_activity)
public class NewsDescActivity extends Activity {
	/**
	 * Article id, filled by the generated builder from the launching intent; used by the page URL,
	 * comment fetch and comment save.
	 */
	@Extra
	String mId;
	private Context mContext;
	@ViewById
	WebView wv_contents;
	@ViewById
	Button bt_getcomment;
	@ViewById
	Button bt_comment_up;
	@ViewById
	EditText et_comment_content;

	TopView topView;

	/**
	 * Goes through the generated NewsDescActivity_ builder so the id lands in mId as an extra.
	 */
	public static void launch(Context _context, String id) {
		NewsDescActivity_.intent(_context).mId(id).start();
	}

	public void onClickComment(View v) {
		switch (v.getId()) {
		case R.id.bt_comment_up:
			// A comment is only sent for a logged-in user; otherwise the login screen opens and
			// the typed text stays in the box.
			if (UserAPI.isLogin()) {
				bt_comment_up.setClickable(false);
				httpCommentSave();
				bt_comment_up.setClickable(true);
			} else {
				MActivityUtil.startActivity(this, LoginActivity.class);
			}
			break;
		// Tapping the input field opens the separate input screen for the same article instead of
		// typing here.
		case R.id.et_comment_content:
			System.out.println("输入框点击事件");
			Intent commentIntent = new Intent();
			commentIntent.setClass(NewsDescActivity.this,
					CommentInputActivity.class);
			commentIntent.putExtra("mId", mId);
			startActivity(commentIntent);
			break;
		case R.id.bt_getcomment:
			System.out.println("开始加载评论");
			httpCommentFind();
			break;
		}
	}

	/**
	 * Runs after view injection, so wv_contents and the other views are non-null by the time
	 * httpDesc uses them.
	 */
	@AfterViews
	void initViews() {
		mContext = this;
		
		topView = new TopView(this);
		topView.setOnTopViewButtonListener(new AbstractButtonListener() {
			@Override
			public void onLeftClicked() {
				super.onLeftClicked();
				finish();
			}
			@Override
			public void onRightClicked() {
			}
		});

		httpDesc();
	}

	private void httpDesc() {
		// 设置支持javascript，必须有。
		wv_contents.getSettings().setJavaScriptEnabled(true);
		// 设置支持插件，必须有
		wv_contents.getSettings().setPluginState(WebSettings.PluginState.ON);
		// The article page is fetched by the WebView itself, so the request parameters are turned
		// into a query string on the server URL.
		RequestParams params = CommonRequestParams.getNewsDesc(mId);

		// Relies on RequestParams' string form being the encoded key=value query string.
		String url = MGlobalConstants.MUrls.SERVER + "?" + params;
		// Opened before loading and closed only in onPageFinished below.
		MProgressDialogUtil.show(this, "加载中...", "", true);
		wv_contents.loadUrl(url);
		wv_contents.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MProgressDialogUtil.cancel();
			}
		});
		wv_contents.setWebChromeClient(new WebChromeClient());

	}

	private void httpCommentFind() {
		// On success the comment list goes into a Bundle under "list", that Bundle goes into the
		// intent under "blist", and the article id goes under "mId" for CommentActivity to read.
		// Any failure is shown as a "no comments" toast.
		HttpResponse mHttpResponse = new HttpResponse(mContext);
		mHttpResponse.postData(JsonCommentModel.class,
				CommonRequestParams.getComment(mId),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						JsonCommentModel jsonModel = (JsonCommentModel) obj;
						ArrayList<CommentModel> list = jsonModel.data;
						System.out.println("新闻详情页面中返回来的评论数据为" + list);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", list);
						intent.putExtra("blist", bundle);
						intent.putExtra("mId", mId);
						intent.setClass(NewsDescActivity.this,
								CommentActivity.class);
						startActivity(intent);
					}

					@Override
					public void onFail(ResultModel error) {
						Toast.makeText(mContext, "暂无评论", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	private void httpCommentSave() {
		// The text is read and the box cleared before validation, so even empty input resets the
		// box and its hint.
		final String content = et_comment_content.getText().toString();
		// 将框内容置为空
		et_comment_content.setText("");
		et_comment_content.setHint("我来评论");

		// Only non-empty text is posted; empty text gives a toast and no request.
		if (!content.equals("") && !content.equals(null)) {
			HttpResponse mHttpResponse = new HttpResponse(mContext);
			mHttpResponse.postData(JsonCommentModel.class,
					CommonRequestParams.saveComment(mId, content),
					new RequestDataHandler() {
						@Override
						public void onSuccess(Object obj) {
							Toast.makeText(NewsDescActivity.this.getApplicationContext(),
									"评论成功", Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFail(ResultModel error) {
							// Shows the server's error message from the failed result.
							Toast.makeText(mContext, error.err_msg, Toast.LENGTH_LONG).show();
						}
					});
		} else {
			Toast.makeText(getApplicationContext(), "评论不能为空",
					Toast.LENGTH_LONG).show();
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pauses the WebView as the activity is torn down.
		wv_contents.onPause();
	}

}
