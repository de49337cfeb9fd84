/*
 * Treats a container view as an on/off switch: a click flips mIsOn, swaps the image, then tells
 * the listener the new state. One constructor takes an activity and container ID and attaches an
 * anonymous click listener; the other takes a view and attaches this object to rl_container. The
 * state starts off, but no image is set until setToggleOn or setToggleOff runs.
 */
package com.obtetor.common.views;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.shop.app_32.R;

/**
 * 开关按钮view
 */
public class ToggleButtonView implements View.OnClickListener {
	private ImageView iv_switch;// 图片
	public TextView tv_text;// 文字
	private RelativeLayout rl_container;// layout

	private IOnToggleViewChanged mIOnToggleViewChanged;
	private boolean mIsOn;

	/**
	 * 0 means unset, and setToggleOn/Off then fall back to the framework's checked or unchecked box.
	 */
	private int onRes = 0;
	/**
	 * Uses the same 0-means-unset rule as onRes.
	 */
	private int offRes = 0;

	public boolean ismIsOn() {
		return mIsOn;
	}

	public ToggleButtonView(int id, Activity context) {
		// The image and text are looked up inside the container with the given ID, not anywhere in
		// the activity.
		iv_switch = (ImageView) context.findViewById(id).findViewById(R.id.iv_toggle_button_view_switch);
		tv_text = (TextView) context.findViewById(id).findViewById(R.id.tv_toggle_button_view_text);

		context.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state flips before the listener runs, so onChange receives the new value.
				if (mIsOn) {
					setToggleOff();
				} else {
					setToggleOn();
				}
				if (mIOnToggleViewChanged != null) {
					mIOnToggleViewChanged.onChange(mIsOn);
				}
			}
		});
	}

	public ToggleButtonView(View view) {
		iv_switch = (ImageView) view.findViewById(R.id.iv_toggle_button_view_switch);
		tv_text = (TextView) view.findViewById(R.id.tv_toggle_button_view_text);
		rl_container = (RelativeLayout) view.findViewById(R.id.rl_toggle_button_view_container);
		rl_container.setOnClickListener(this);
	}

	/**
	 * Takes effect on the next setToggleOn or setToggleOff; the image now showing is not redrawn.
	 */
	public void setRes(int on, int off) {
		onRes = on;
		offRes = off;
	}

	/**
	 * 设置为 ON
	 */
	public void setToggleOn() {
		mIsOn = true;
		if (onRes != 0) {
			iv_switch.setImageResource(onRes);
		} else {
			iv_switch.setImageResource(android.R.drawable.checkbox_on_background);
		}

	}

	/**
	 * 设置为 OFF
	 */
	public void setToggleOff() {
		mIsOn = false;
		if (offRes != 0) {
			iv_switch.setImageResource(offRes);
		} else {
			iv_switch.setImageResource(android.R.drawable.checkbox_off_background);
		}
	}

	public void setText(String text) {
		tv_text.setText(text);
	}

	public void setText(int textId) {
		tv_text.setText(textId);

	}

	public void setTextStyle(int color, float size) {
		tv_text.setTextColor(color);
		tv_text.setTextSize(size);
	}

	/**
	 * 添加点击事件监听器
	 *
	 * @param mIOnToggleViewChanged
	 */
	public void setOnToggleViewChangListener(IOnToggleViewChanged mIOnToggleViewChanged) {
		this.mIOnToggleViewChanged = mIOnToggleViewChanged;
	}

	@Override
	public void onClick(View v) {
		// Only clicks whose view ID is the container toggle; all other IDs are ignored.
		switch (v.getId()) {
		case R.id.rl_toggle_button_view_container:
			if (mIsOn) {
				setToggleOff();
			} else {
				setToggleOn();
			}
			if (mIOnToggleViewChanged != null) {
				mIOnToggleViewChanged.onChange(mIsOn);
			}
			break;

		default:
			break;
		}
	}
}
