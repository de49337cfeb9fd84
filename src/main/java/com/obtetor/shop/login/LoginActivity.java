/*
 * Login screen whose tabs and pages come from a ViewPager with a TabPageIndicator. The tab titles
 * come from an array resource, and each page is a LoginListFragment built with a type string
 * chosen by its position. The top bar's back button closes the screen, and its right button opens
 * RegisterActivity with type "regist". findViews must run before initData, because initData uses
 * pager and indicator. The static instance field points to the most recently created
 * LoginActivity.
 */
package com.obtetor.shop.login;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

public class LoginActivity extends NetBaseActivity{
	String[] titles;
	TabPageIndicator indicator;
	ViewPager pager;
	/**
	 * Set in onCreate to the newest LoginActivity, so other code can reach it through this static
	 * field.
	 */
	public static Activity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		addContentView(R.layout.order_activity);
		new IntentFilter().addAction("android.intent.action.ORDER_REFREASH");
		findViews();
		initData();
	}

	private void initData() {
		// titles must be loaded before the adapter is attached, because getCount and getPageTitle
		// read it.
		titles = MResUtil.getStringArray(R.array.login_title);
		TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setCurrentItem(0);
	}

	private void findViews() {
		mTopView.setTitle(R.string.login);
		mTopView.setBackButtonEnabled(true);
		mTopView.setRightButtonEnabled(true);
		mTopView.setRightButtomText(MResUtil.getString(R.string.register), 16.0f ,R.color.white);
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {

			@Override
			public void onLeftClicked() {
				finish();
			}
			@Override
			public void onRightClicked() {
				Bundle bundle = new Bundle();
				bundle.putString("type", "regist");
				MActivityUtil.startActivity(LoginActivity.this, RegisterActivity.class, bundle);
			}
		});
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
	}

	public class TabAdapter extends FragmentStatePagerAdapter {

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int arg0) {
			// Position 0 gives "on" and position 1 gives "off". Any other position leaves type at
			// whatever the previous call set, because type is a field and not a local.
			switch (arg0) {
			case 0:
				type = "on";
				break;
			case 1:
				type = "off";
				break;
			default:
				break;
			}
			return LoginListFragment.newInstance(type);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside titles, for example position 3 with 2 titles uses
			// index 1.
			return titles[position % titles.length];
		}
		
		@Override
		public int getCount() {
			return titles.length;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics needs onPause and onResume reported in pairs to track how long this
		// screen is shown.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

}
