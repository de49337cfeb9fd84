/*
 * Hosts the main screen as a TabActivity with five tabs, each showing an activity started from an
 * Intent. onCreate sets the layout and builds the tabs through setTabs, and onResume rebuilds them
 * only if tabHost is still null. getMenuItem inflates the indicator view for each tab from an icon
 * and a label. The back key is intercepted and routed to exit, which shows a confirmation dialog
 * whose OK button leaves the app through MExitUtil.
 */
package com.obtetor.shop;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.obtetor.common.utils.MExitUtil;
import com.obtetor.common.utils.MSoftKeyboardUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.order.OrderActivity;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.personal.MineAcrivity;
import com.obtetor.shop.setting.SettingActivity;

public class HomePageActivity extends TabActivity {
	private final int SIZE_TAB = 4;
	GridView gridView;
	TabHost tabHost;
	private RadioGroup rg_tabs;
	Intent[] intent = new Intent[SIZE_TAB];// 中间变量
	Bundle bundle = new Bundle();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewsById();
		setTabs();
	}

	private void findViewsById() {
	}


	@Override
	protected void onResume() {
		super.onResume();
		// setTabs already ran in onCreate, so this branch acts only when tabHost was never
		// assigned. Calling setTabs again on a live host would add a duplicate set of tabs.
		if (tabHost == null) {
			setTabs();
		}

	}

	/**
	 * Adds five tabs in this order, all with the same icon; "Around" and "Order" both open
	 * OrderActivity.
	 */
	public void setTabs() {
		// getTabHost looks up the TabHost that TabActivity expects in the current content view, so
		// setContentView must run before this method.
		tabHost = getTabHost(); // The activity TabHost
		// 首页
		TabHost.TabSpec main = tabHost.newTabSpec("Main");
		main.setIndicator(getMenuItem(R.drawable.adress_add,"邻家"));
		Intent mianIntent = new Intent(this, AroundStoreActivity.class);
		// With Intent content, the TabHost starts that activity inside the tab the first time the
		// tab is shown.
		main.setContent(mianIntent);
		// 附近邻家
		TabHost.TabSpec around = tabHost.newTabSpec("Around");
		around.setIndicator(getMenuItem(R.drawable.adress_add,"附近"));
		Intent aroundIntent = new Intent(this, OrderActivity.class);
		around.setContent(aroundIntent);
		// 活动
		TabHost.TabSpec discount = tabHost.newTabSpec("Discount");
		discount.setIndicator(getMenuItem(R.drawable.adress_add,"活动"));
		Intent meetingIntent = new Intent(this, SettingActivity.class);
		discount.setContent(meetingIntent);
		// 订单
		TabHost.TabSpec order = tabHost.newTabSpec("Order");
		order.setIndicator(getMenuItem(R.drawable.adress_add,"订单"));
		Intent orderIntent = new Intent(this, OrderActivity.class);
		order.setContent(orderIntent);
		// 我的
		TabHost.TabSpec mine = tabHost.newTabSpec("Mine");
		mine.setIndicator(getMenuItem(R.drawable.adress_add,"我的"));
		Intent mineIntent = new Intent(this, MineAcrivity.class);
		mine.setContent(mineIntent);
		// Tab按钮添加
		tabHost.addTab(main);
		tabHost.addTab(around);
		tabHost.addTab(discount);
		tabHost.addTab(order);
		tabHost.addTab(mine);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the exit dialog and is consumed, so only the dialog's OK exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    exit();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	MSoftKeyboardUtil mSoftKeyboardUtil;


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down event of back triggers the dialog; it is consumed here, so onKeyDown does
		// not show a second one.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		    exit();
		    return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Inflates main_tab_item with no parent, sets the icon as the image view's background, and
	 * sets the label. The returned LinearLayout becomes the tab indicator. textID is a String and
	 * is set directly as the label text.
	 */
	public View getMenuItem(int imgID, String textID) {
		LinearLayout ll = (LinearLayout) LayoutInflater
				.from(this).inflate(
						R.layout.main_tab_item, null);
		ImageView imgView = (ImageView) ll
				.findViewById(R.id.iv_main_tab_item_icon);
		imgView.setBackgroundResource(imgID);
		TextView textView = (TextView) ll
				.findViewById(R.id.tv_main_tab_item_name);
		textView.setText(textID);
		return ll;
	}

	public void exit() {
		MDialogUtil.showDialog(this,
				getString(R.string.are_u_sure_exit), true);
		// btn_ok and dialog are read as static fields of MDialogUtil after showDialog returns, so
		// the listener binds to whichever button that call left there. The listener must be set
		// after each showDialog.
		MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MExitUtil.exit(HomePageActivity.this);
				MDialogUtil.dialog.dismiss();
			}
		});
	}

	LocationClient mLocClient;

}
