/*
 * Shows an article loaded from the server, with its title and its HTML body. onCreate sets the
 * layout, builds the top bar and finds both text views before it posts the request, so the views
 * exist when the success callback writes to them.
 */
package com.obtetor.shop.login;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.model.ArticleModel;
import com.obtetor.shop.login.model.JsonArticleModel;

public class ArticleActivity extends NetBaseActivity {
	private TextView tv_title;
	private TextView tv_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.article_activity);
		findView();
		httpResponseArticle();
	}

	private void findView() {
		// Creates a fresh TopView and assigns it to the inherited mTopView field. Its back button
		// closes the screen.
		mTopView = new TopView(this);
		mTopView.setTitle(getString(R.string.login_user_agreement));
		mTopView.setBackButtonEnabled(true);
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
			@Override
			public void onLeftClicked() {
				super.onLeftClicked();
				finish();
			}

			@Override
			public void onRightClicked() {
			}
		});
		tv_text = (TextView) findViewById(R.id.tv_article_text);
		tv_title = (TextView) findViewById(R.id.tv_article_title);
	}

	private void httpResponseArticle() {
		// Posts the user-article request and parses the reply into JsonArticleModel.
		httpResponse.postData(JsonArticleModel.class, CommonRequestParams.getUserActicle(), new RequestDataHandler() {
			@Override
			public void onSuccess(Object obj) {
				JsonArticleModel jsonArticleModel = (JsonArticleModel) obj;
				ArticleModel articleModel = jsonArticleModel.data;
				// A reply without data leaves both text views empty.
				if (articleModel != null) {
					tv_title.setText(articleModel.article_title);
					// Html.fromHtml renders the article_content markup as styled text.
					tv_text.setText(Html.fromHtml(articleModel.article_content));
				}
			}

			@Override
			public void onFail(ResultModel error) {
				// A failure is only logged, so the screen stays blank.
				MXPLOG.i(error.err_msg);
			}
		});
	}
}
