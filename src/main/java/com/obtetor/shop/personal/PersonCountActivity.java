/*
 * Displays one labelled value handed over by the launching screen. onCreate reads the "title_name"
 * and "person_favorable" extras, inflates the layout, and then findView and setValue put the title
 * on the top bar and both strings into the two text views.
 */
package com.obtetor.shop.personal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;

public class PersonCountActivity extends NetBaseActivity {
	private String title;
	private String text;
	private TextView tv_integral;
	private TextView tv_integral_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Expects the launcher to supply extras; PersonalActivity puts both keys into its bundle
		// before starting this screen.
		Bundle bundle = intent.getExtras();
		title = bundle.getString("title_name");
		text = bundle.getString("person_favorable");
		// The layout must be added before findView, or its findViewById lookups would find
		// nothing.
		addContentView(R.layout.integral_activity);
		findView();
		setValue();
	}

	private void setValue() {
		tv_integral.setText(text);
		tv_integral_text.setText(title);
	}

	private void findView() {
		tv_integral = (TextView) findViewById(R.id.tv_integral_activity_integral);
		tv_integral_text = (TextView) findViewById(R.id.tv_integral_activity_integral_text);
		mTopView.setTitle(title);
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
	}

}
