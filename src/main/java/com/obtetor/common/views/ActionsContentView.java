package com.obtetor.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Slide-menu container. Its first child (from the layout) is the actions (menu) part, pinned to
 * the left; its second child is the content, which slides right to uncover the actions.
 * While the actions are shown, a strip of spacingWidth px of the content stays visible, and a tap
 * on it shows the content again. While the content is shown, actionsSpacingWidth px of the
 * actions stay visible at the left. A shadow as wide as the fading edge length is drawn along the
 * content's left edge.
 */
public class ActionsContentView extends ViewGroup {

	private static final int DURATION = 250;

	private int mSpacingWidth;
	private int mActionsSpacingWidth;
	private boolean mActionsShown = false;
	private boolean mAnimating = false;
	private final GradientDrawable mShadow = new GradientDrawable(
			GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x00000000, 0x44000000 });

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isActionsShown() {
		return mActionsShown;
	}

	public void showActions() {
		mActionsShown = true;
		getActions().setVisibility(View.VISIBLE);
		slideContent(true);
	}

	public void showContent() {
		mActionsShown = false;
		slideContent(true);
	}

	/** Width of the content left visible while the actions are shown. */
	public void setSpacingWidth(int width) {
		mSpacingWidth = width;
		requestLayout();
	}

	/** Width of the actions left visible while the content is shown. */
	public void setActionsSpacingWidth(int width) {
		mActionsSpacingWidth = width;
		requestLayout();
	}

	private View getActions() {
		return getChildAt(0);
	}

	private View getContent() {
		return getChildAt(1);
	}

	/** Offset of the content from its place when the content is shown. */
	private int contentOffset() {
		return mActionsShown ? getWidth() - mSpacingWidth - mActionsSpacingWidth : 0;
	}

	private void slideContent(boolean animate) {
		View content = getContent();
		content.animate().cancel();
		mAnimating = animate;
		if (!animate) {
			content.setTranslationX(contentOffset());
			getActions().setVisibility(mActionsShown || mActionsSpacingWidth > 0 ? View.VISIBLE : View.INVISIBLE);
			invalidate();
			return;
		}
		content.animate().translationX(contentOffset()).setDuration(DURATION)
				.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						invalidate();
					}
				}).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mAnimating = false;
						if (!mActionsShown && mActionsSpacingWidth == 0) {
							getActions().setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		getActions().measure(MeasureSpec.makeMeasureSpec(width - mSpacingWidth, MeasureSpec.EXACTLY),
				heightSpec);
		getContent().measure(MeasureSpec.makeMeasureSpec(width - mActionsSpacingWidth,
				MeasureSpec.EXACTLY), heightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View actions = getActions();
		View content = getContent();
		actions.layout(0, 0, actions.getMeasuredWidth(), actions.getMeasuredHeight());
		content.layout(mActionsSpacingWidth, 0, mActionsSpacingWidth + content.getMeasuredWidth(),
				content.getMeasuredHeight());
		if (!mAnimating) {
			slideContent(false);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View content = getContent();
		int left = (int) (content.getLeft() + content.getTranslationX());
		int shadow = getHorizontalFadingEdgeLength();
		if (left > 0 && shadow > 0) {
			mShadow.setBounds(left - shadow, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the actions are shown, touches on the content strip close the menu.
		return mActionsShown && ev.getX() >= getContent().getLeft() + getContent().getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mActionsShown && ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return mActionsShown;
	}
}
