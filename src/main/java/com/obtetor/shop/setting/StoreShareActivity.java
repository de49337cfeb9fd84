package com.obtetor.shop.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;

/**
 * 分享
 */
public class StoreShareActivity extends NetBaseActivity {

	// 顶部sharestore
	private TextView tv_top;
	private Button btn_finish;
	private String shareString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews, which looks up views inside it.
		addContentView(R.layout.store_create_success_activity);
		findViews();
		// 资源需在Activity创建后才能读取
		shareString=getString(R.string.setting_share_app_text2)+""+"http://shop.example/download";
		// Passing false leaves the fragment's shared size unchanged. The text goes into a static
		// field, so every fragment instance then shares this download text. After a recreation
		// the restored fragment is kept and no second one is added.
		StoreShareFragment mFragment = StoreShareFragment.newInstance(false,shareString);
		if (savedInstanceState == null) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transcaction = manager.beginTransaction();
			transcaction.add(R.id.fl_share_container, mFragment);
			transcaction.commit();
		}

	}

	private void findViews() {
		tv_top = (TextView) findViewById(R.id.tv_store_success);
		btn_finish = (Button) findViewById(R.id.btn_store_create_success_activity_finish);
		tv_top.setVisibility(View.GONE);
		// The top bar's back button and the bottom finish button both just close this screen.
		mTopView.setTitle(getString(R.string.setting_share_app));
		mTopView.setBackButtonEnabled(true);
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
			@Override
			public void onRightClicked() {

			}

			@Override
			public void onLeftClicked() {
				super.onLeftClicked();
				StoreShareActivity.this.finish();
			}
		});

		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreShareActivity.this.finish();
			}
		});

	}

}
