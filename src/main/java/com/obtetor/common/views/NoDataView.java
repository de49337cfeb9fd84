/*
 * Looks up a prompt TextView and ImageView inside the given view and offers setters for the text
 * and image background. Both fields are public, so callers may change the views directly.
 */
package com.obtetor.common.views;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.shop.app_32.R;

public class NoDataView {

	private Activity activity;
	public TextView tv_prompt;
	public ImageView iv_prompt;

	public NoDataView(Activity act, View view) {
		activity = act;
		tv_prompt = (TextView) view.findViewById(R.id.tv_no_data_view_prompt);
		iv_prompt = (ImageView) view.findViewById(R.id.iv_no_net_view);
	}

	public void setText(String text) {
		tv_prompt.setText(text);
	}

	public void setBackgroundResource(int resid) {
		iv_prompt.setBackgroundResource(resid);
	}

	public void ignorePromptClick() {
		// An empty listener makes the image clickable and consumes its taps, so they do nothing.
		iv_prompt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

}
