/*
 * Base activity for network screens that lays out a shared frame: a top bar, a content container,
 * and an overlay for no-network and no-data states. onCreate inflates the frame, creates an
 * HttpResponse, and reads the optional "title" and "type" extras. Subclasses add their own layout
 * through addContentView or addContentViewMerge and toggle the overlay with the show/hide methods.
 */
package com.obtetor.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.IRetryOnClickListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.app_32.R;

/**
 * 网络基类
 */
public class NetBaseActivity extends FragmentActivity {

    /**
     * Intent extras captured in onCreate; null when the activity was started without extras.
     */
    public Bundle bundle;

    public TopView mTopView;

    private String mTitle;

    RelativeLayout rl_no_net_view;

    Button btn_retry;

    LinearLayout rl_content;

    public HttpResponse httpResponse;

    private TextView tv_prompt;

    /**
     * Taken from the "type" extra; stays null when absent.
     */
    public String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.net_base_activity);
        httpResponse = new HttpResponse(this);
        bundle = getIntent().getExtras();
        // Must run before the title is applied, because it creates mTopView.
        findRootViews();
        if (bundle != null) {
            mTitle = bundle.getString("title");
            type = bundle.getString("type");
            // An empty or missing title leaves the top bar's default title unchanged.
            if(MStringUtil.isOK(mTitle)){
                mTopView.setTitle(mTitle);
            }
        }
    }

    private void findRootViews() {
        tv_prompt = (TextView) findViewById(R.id.tv_no_net);
        rl_content = (LinearLayout) findViewById(R.id.rl_net_base_activity_content);
        rl_no_net_view = (RelativeLayout) findViewById(R.id.include_no_net_view);
        btn_retry = (Button) findViewById(R.id.btn_try_again);
        mTopView = new TopView(this);
        mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {

            @Override
            public void onRightClicked() {
            }

            @Override
            public void onLeftClicked() {
            	// The left top-bar button closes the activity; the right one does nothing.
            	NetBaseActivity.this.finish();
            }
        });
    }

    /**
     * 添加子视图
     * 
     * @param ViewResId
     */
    public void addContentView(int ViewResId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout_ attributes are not applied before addView
        // wraps it in default parameters.
        rl_content.addView(inflater.inflate(ViewResId, null));
    }

    /**
     * 添加子视图
     * 
     * @param ViewResId
     */
    public void addContentViewMerge(int ViewResId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching during inflation keeps the root's layout params and allows a layout whose root
        // is a merge tag.
        inflater.inflate(ViewResId, rl_content, true);
    }

    public void hideNoNetView() {
        rl_no_net_view.setVisibility(View.GONE);
    }

    public void showNoNetView(final IRetryOnClickListener mIRetryOnClickListener) {
        rl_no_net_view.setVisibility(View.VISIBLE);
        btn_retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null listener is allowed; the retry button then does nothing.
                if (mIRetryOnClickListener != null)
                    mIRetryOnClickListener.onClick();
            }
        });
    }

    public void showNoDataView(String text) {
        rl_no_net_view.setVisibility(View.VISIBLE);
        tv_prompt.setText(text);
        // Reuses the no-network overlay and hides its retry button.
        btn_retry.setVisibility(View.GONE);
    }

    public void showNoDataView() {
        // Falls back to the net_not_data string.
        showNoDataView(getString(R.string.net_not_data));
    }
}
