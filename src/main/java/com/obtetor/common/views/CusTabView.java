/*
 * Builds a horizontal row of equally weighted text tabs from a string array and tracks which one
 * is selected. setAdapter creates one TextView per title, so it must run before setSelectPos or
 * setTextColor, which index into those views. Clicking a tab other than the current one restyles
 * every tab through setSelectPos and then passes the index and title to the single registered
 * listener. setTextSize only affects tabs built by a later setAdapter call.
 */
package com.obtetor.common.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetor.common.utils.MResUtil;
import com.obtetor.shop.app_32.R;

public class CusTabView extends LinearLayout {
	/**
	 * Reported by getCount as 10 until setAdapter replaces it with the title count.
	 */
	private int num = 10;
	private TextView[] tvs;
	private int currentID = 0;
	private Context mContext;
	private String[] titles = null;
	private int[] titleRes = null;
	/**
	 * Passed to TextView.setTextSize, so it is read as sp.
	 */
	private int textSize = 16;
	private OnTabChangeListener mOnTabChangeListener;
	private final int BG_RES = R.drawable.tab;

	public CusTabView(Context context) {
		super(context);
		init(context);
	}

	public CusTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;

	}

	public int getCount() {
		return num;
	}

	public void setAdapter(String[] title) {
		// Old tabs are removed only when an earlier adapter was set; an empty array leaves the row
		// with no tabs.
		if (titles != null) {
			this.removeAllViews();
			init(mContext);
		}
		titles = title;
		num = titles.length;
		initData();
	}

	public void setSelectPos(int position) {

		setSelectPos(position, BG_RES);

	}

	/**
	 * 选到指定位置Tab
	 * 
	 * @param position
	 * @param res
	 */
	public void setSelectPos(int position, int res) {

		// All tabs are first reset to the off background and black text, so only one tab looks
		// selected; a position outside 0 to num-1 throws after the reset.
		currentID = position;
		for (int i = 0; i < num; i++) {
			tvs[i].setBackgroundResource(R.drawable.tab_off);
			tvs[i].setTextColor(Color.BLACK);
		}
		tvs[position].setBackgroundResource(res);
		tvs[position]
				.setTextColor(MResUtil.getColor(R.color.product_tab_selected));
	}

	void setTextColor(int i, int color) {
		// Indices past the last tab are skipped.
		if (i <= tvs.length - 1)
			tvs[i].setTextColor(color);
	}

	private void initData() {
		tvs = new TextView[num];

		for (int i = 0; i < num; i++) {
			tvs[i] = new TextView(mContext);
			// Equal weights split the width evenly, for example four titles each take a quarter.
			tvs[i].setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, 1.0f));
			tvs[i].setPadding(10, 5, 10, 5);
			tvs[i].setGravity(Gravity.CENTER);
			tvs[i].setText(titles[i]);
			tvs[i].setTextSize(textSize);
			// Copied to a final local so each listener keeps its own index, not the loop's final
			// value.
			final int pos = i;

			tvs[i].setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {

					// currentID is the tab last selected, by a click or by setSelectPos. Clicking
					// the tab it names does nothing and fires no listener.
					if (currentID != pos) {

						currentID = pos;
						// The default tab background is used here, not any custom one passed to
						// setSelectPos earlier.
						setSelectPos(pos);
						if (mOnTabChangeListener != null) {
							mOnTabChangeListener.OnTabChange(pos, titles[pos]);
						}
					}
				}
			});
			addView(tvs[i]);
		}

	}

	public interface OnTabChangeListener {
		void OnTabChange(int pos, String name);
	}

	/**
	 * Holds one listener only; a new call replaces it, and null stops notifications.
	 */
	public void setOnTabChangeListener(OnTabChangeListener l) {
		mOnTabChangeListener = l;
	}

}
