/*
 * Shows the order list as a tab inside HomeTabActivity, using the same layout and list fragment as
 * OrderActivity. onCreateView inflates and binds the view once, keeps it in mView and returns it
 * again on later calls. onResume sets the panel, button and list visibility from UserAPI.isLogin
 * each time the tab resumes. The button switches the host to tab 0.
 */
package com.obtetor.shop.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.shop.HomeTabActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.utils.UserAPI;
import com.umeng.analytics.MobclickAgent;

public class OrderFragment extends Fragment
{

	private View mView;

	private Button btn_order_activity;

	private RelativeLayout rl_order_activity;

	private FrameLayout fl_order_activity_container;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	private void findViews()
	{
		btn_order_activity = (Button) mView
				.findViewById(R.id.btn_order_activity);
		rl_order_activity = (RelativeLayout) mView
				.findViewById(R.id.rl_order_activity);
		fl_order_activity_container = (FrameLayout) mView
				.findViewById(R.id.fl_order_list_activity_container);

		btn_order_activity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((HomeTabActivity) getActivity()).setCurrentTab(0);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		MXPLOG.i("MainFragemtn onCreateView");
		// The view is inflated once and reused on later calls. The list fragment is added only on
		// that first inflation, and not when the activity is re-created, which brings it back.
		if (mView == null)
		{
			mView = inflater.inflate(R.layout.order_list_activity, container,
					false);
			findViews();
			if (savedInstanceState == null)
			{
				OrderListFragment mOrderListFragment = OrderListFragment
						.newInstance(CommonRequestParams.getOrderList());
				// The list fragment goes through the activity's FragmentManager, not a child
				// manager of this fragment.
				FragmentManager manager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction transcaction = manager.beginTransaction();
				transcaction.add(R.id.fl_order_list_activity_container,
						mOrderListFragment);
				transcaction.commit();
			}
		}
		// A cached view may still sit in the container from an earlier call. Detaching it first
		// keeps the framework from rejecting a view that already has a parent.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null)
		{
			parent.removeView(mView);
		}
		return mView;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("OrderScreen");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("OrderScreen");
		// findViews sets no visibility here, so until the first onResume the views show what the
		// layout declares.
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
	}
}
