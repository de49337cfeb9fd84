/*
 * Fills the activity's dot container with one left-padded ImageView per count, then selects
 * position 0 when the count is positive. setCurentPostion first walks every child, then fetches
 * the child at the given position.
 */
package com.obtetor.common.views;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtetor.shop.app_32.R;

public class DotView {

	private Activity mActivity;
	private LinearLayout ll_dot_view;

	private int mCounts;

	public DotView(Activity act, int count) {
		mActivity = act;
		mCounts = count;
		initNavigateLayout();
		if (mCounts > 0) {
			setCurentPostion(0);
		}
	}

	private void initNavigateLayout() {
		// findViewById returns null when the activity layout lacks this id, so any positive count
		// then fails at addView.
		ll_dot_view = (LinearLayout) mActivity.findViewById(R.id.ll_dot_view);
		for (int i = 0; i < mCounts; i++) {
			ImageView dot_grey = new ImageView(mActivity);
			dot_grey.setPadding(5, 0, 0, 0);
			ll_dot_view.addView(dot_grey);
		}
	}

	private void refreshNavigateLayout() {
		int childCount = ll_dot_view.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Every child of the container must be an ImageView, or this cast throws
			// ClassCastException.
			ImageView childAt = (ImageView) ll_dot_view.getChildAt(i);

		}
	}

	public void setCurentPostion(int position) {

		refreshNavigateLayout();
		ImageView childAt = (ImageView) ll_dot_view.getChildAt(position);

	}
}
