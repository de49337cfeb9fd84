// Stand-in for the android-viewbadger library (com.readystatesoftware.viewbadger): a small count badge
// over a target view. The target is moved into a FrameLayout put in its place (same index, same
// LayoutParams) and fills it; the badge sits at the container's top-right on a rounded background
// and starts hidden.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	private static final int DEFAULT_BADGE_COLOR = Color.RED;
	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
	private static final int DEFAULT_PADDING_DIP = 5;

	public BadgeView(Context context, View target) {
		super(context);
		setTypeface(Typeface.DEFAULT_BOLD);
		int padding = dip(DEFAULT_PADDING_DIP);
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setBadgeBackgroundColor(DEFAULT_BADGE_COLOR);
		setVisibility(View.GONE);
		applyTo(target);
	}

	private void applyTo(View target) {
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, targetParams);
		// The container takes the target's place and size; the target fills it.
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		int margin = dip(DEFAULT_MARGIN_DIP);
		badgeParams.setMargins(0, margin, margin, 0);
		container.addView(this, badgeParams);
		parent.invalidate();
	}

	public void setBadgeBackgroundColor(int color) {
		float r = dip(DEFAULT_CORNER_RADIUS_DIP);
		ShapeDrawable background = new ShapeDrawable(
				new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null));
		background.getPaint().setColor(color);
		setBackground(background);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dip(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}
}
