/*
 * Shows a user's order list in an activity, or a panel with a button when nobody is logged in.
 * onCreate sets the layout, binds the views through findViews and, on a first start, adds an
 * OrderListFragment built from CommonRequestParams.getOrderList() to the list container. findViews
 * sets the first visibility from the member id and user. onResume sets it again from
 * UserAPI.isLogin on every return, so a login made while the activity is paused shows the list.
 * The button only finishes the activity.
 */
package com.obtetor.shop.order;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.utils.UserAPI;
import com.umeng.analytics.MobclickAgent;

public class OrderActivity extends NetBaseActivity
{

    private Button			btn_order_activity;
    private RelativeLayout	rl_order_activity;
    private FrameLayout		fl_order_activity_container;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.order_list_activity);
        findViews();
        // The list fragment is added even when logged out. It sits in the hidden container until
        // the login check shows it. A re-created activity brings it back, so it is added only on
        // a first start.
        if (savedInstanceState == null) {
            OrderListFragment mOrderListFragment = OrderListFragment.newInstance(CommonRequestParams.getOrderList());
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transcaction = manager.beginTransaction();
            transcaction.add(R.id.fl_order_list_activity_container, mOrderListFragment);
            transcaction.commit();
        }
    }


    private void findViews()
    {
        mTopView.setTitle(R.string.my_order);
        btn_order_activity = (Button) findViewById(R.id.btn_order_activity);
        rl_order_activity = (RelativeLayout) findViewById(R.id.rl_order_activity);
        fl_order_activity_container = (FrameLayout) findViewById(R.id.fl_order_list_activity_container);
        // Starts in the logged-out state, with the panel and button shown and the list hidden. It
        // switches only when the member id is not "-1" and a user object exists.
        rl_order_activity.setVisibility(View.VISIBLE);
        btn_order_activity.setVisibility(View.VISIBLE);
        fl_order_activity_container.setVisibility(View.GONE);
        if (!UserAPI.getMemberId().equals("-1") && UserAPI.getUser() != null)
        {
            rl_order_activity.setVisibility(View.GONE);
            btn_order_activity.setVisibility(View.GONE);
            fl_order_activity_container.setVisibility(View.VISIBLE);
        }

        btn_order_activity.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes the order screen, returning to the activity below it.
                finish();

            }
        });
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume, so each visit is tracked from start to
        // end.
        MobclickAgent.onPause(this);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Both branches set all three views together, so the panel and the list are never shown at
        // once.
        if (UserAPI.isLogin())
        {
            MXPLOG.i("orderActivity onresume is login");
            rl_order_activity.setVisibility(View.GONE);
            btn_order_activity.setVisibility(View.GONE);
            fl_order_activity_container.setVisibility(View.VISIBLE);
        }
        else
        {
            MXPLOG.i("orderActivity onresume no login");
            btn_order_activity.setVisibility(View.VISIBLE);
            rl_order_activity.setVisibility(View.VISIBLE);
            fl_order_activity_container.setVisibility(View.GONE);
        }
        MobclickAgent.onResume(this);
    }
}
