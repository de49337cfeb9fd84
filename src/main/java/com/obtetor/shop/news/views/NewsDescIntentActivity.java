/*
 * Shows one article and handles its comments. onCreate binds the views and reads the article id
 * from the "mId" extra; initViews then sets up the top bar and loads the article page into the
 * WebView. Both comment buttons route through onClickComment. Saving posts the typed text for that
 * id when the user is logged in and otherwise opens the login screen, while fetching posts a query
 * and hands the returned list to CommentActivity. Both requests use the same mId, and both use
 * mContext, which initViews sets.
 */
package com.obtetor.shop.news.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.newscomment.model.CommentActivity;
import com.obtetor.shop.newscomment.model.CommentModel;
import com.obtetor.shop.newscomment.model.JsonCommentModel;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class NewsDescIntentActivity extends Activity {
    public String mId;
    public EditText et_comment_content;
    public Button bt_comment_up;
    public Button bt_getcomment;
    public WebView wv_contents;
    public TopView topView;
    /**
     * Set in initViews; the comment requests and their toasts use it, so they depend on initViews
     * having run.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.news_content_activity);
        wv_contents = (WebView) findViewById(R.id.wv_contents);
        et_comment_content = (EditText) findViewById(R.id.et_comment_content);
        bt_comment_up = (Button) findViewById(R.id.bt_comment_up);
        bt_getcomment = (Button) findViewById(R.id.bt_getcomment);
        System.out.println("程序执行到了==onCreate方法了");
        // Must be read before initViews, because httpDesc uses it to build the article URL.
        mId = getIntent().getStringExtra("mId");
        System.out.println("程序执行到了==onCreate==NewsDescActivityIntent输出mId" + mId);
        initViews();
    }

    /**
     * Dispatches on the clicked view's id; any other id does nothing.
     */
    public void onClickComment(View v) {
        switch (v.getId()) {

            case R.id.bt_comment_up:
                // Only a logged-in user may post; otherwise the login screen opens and the typed
                // text stays in the field.
                if (UserAPI.isLogin()) {
                    httpCommentSave();

                } else {
                    MActivityUtil.startActivity(NewsDescIntentActivity.this,
                            LoginActivity.class);
                }
                break;

            case R.id.bt_getcomment:
                httpCommentFind();
                break;
            default:
                break;
        }
    }

    void initViews() {
        mContext = NewsDescIntentActivity.this;
        topView = new TopView(this);
        // The left button closes this screen; the right button does nothing.
        topView.setOnTopViewButtonListener(new AbstractButtonListener() {
            @Override
            public void onLeftClicked() {
                super.onLeftClicked();
                NewsDescIntentActivity.this.finish();
            }

            @Override
            public void onRightClicked() {

            }
        });

        // Loads the article once the views and the context are ready.
        httpDesc();

    }

    private void httpDesc() {
        // JavaScript must be enabled before loadUrl for the page's scripts to run.
        wv_contents.getSettings().setJavaScriptEnabled(true);
        RequestParams params = CommonRequestParams.getNewsDesc(mId);
        // The request parameters are appended as the query string of the server URL, so the
        // WebView fetches the page directly rather than through HttpResponse.
        String url = MGlobalConstants.MUrls.SERVER + "?" + params;
        wv_contents.loadUrl(url);
    }


    /**
     * 查找评论
     */
    private void httpCommentFind() {
        HttpResponse mHttpResponse = new HttpResponse(mContext);
        mHttpResponse.postData(JsonCommentModel.class, CommonRequestParams
                .getComment(mId),
                new RequestDataHandler() {
                    @Override
                    public void onSuccess(Object obj) {
                        JsonCommentModel jsonModel = (JsonCommentModel) obj;
                        ArrayList<CommentModel> mModel = jsonModel.data;
                        System.out.println("新闻详情页面中返回来的评论数据为" + mModel);

                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        // The CommentModel list travels inside a Bundle under "list", and that
                        // Bundle is stored under "blist"; mId is passed along as well.
                        mBundle.putSerializable("list", mModel);
                        intent.putExtra("blist", mBundle);
                        intent.putExtra("mId", mId);
                        intent.setClass(NewsDescIntentActivity.this,
                                CommentActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail(ResultModel error) {
                        // Shows the server's err_msg for a failed request.
                        Toast.makeText(mContext, error.err_msg,
                                Toast.LENGTH_LONG).show();
                    }
                }

        );
    }

    /**
     * 保存评论
     */
    private void httpCommentSave() {
        String content = et_comment_content.getText().toString();
        // The field is cleared and its hint reset before the empty check, so the input is emptied
        // whether or not the comment is sent.
        et_comment_content.setText("");
        et_comment_content.setHint("我来评论");
        // An empty string only shows a toast and sends nothing; whitespace-only text does not
        // count as empty and is posted.
        if (content.equals("") || content.equals(null)) {
            Toast.makeText(getApplicationContext(), "评论不能为空",
                    Toast.LENGTH_LONG).show();
        } else {

            HttpResponse mHttpResponse = new HttpResponse(mContext);
            // Posts the text for mId; on success only a toast appears, and the comment list is not
            // reloaded.
            mHttpResponse.postData(JsonCommentModel.class, CommonRequestParams
                            .saveComment(mId, content),
                    new RequestDataHandler() {
                        @Override
                        public void onSuccess(Object obj) {

                            Toast.makeText(getApplicationContext(), "评论成功",
                                    Toast.LENGTH_LONG).show();

                        }

                        @Override
                        public void onFail(ResultModel error) {

                            Toast.makeText(mContext, error.err_msg,
                                    Toast.LENGTH_LONG).show();

                        }
                    }

            );

        }

    }

}
