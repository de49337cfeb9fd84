/*
 * Turns vertical drags at either end of the list into a taller header row or a larger footer
 * margin, following the finger through mLastY in onTouchEvent. On release, the size reached
 * decides whether startRefresh or startLoadMore fires. One shared Scroller, driven from
 * computeScroll and steered by mScrollBack, then animates the header or footer back.
 * mPullRefreshing and mPullLoading stay set until the owner calls stopRefresh or stopLoadMore;
 * they block repeated starts and make the header settle at its content height instead of closing.
 */
package com.obtetor.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.obtetor.shop.app_32.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer. The header is list position 0,
 * so item click positions are shifted by one (XListViewAdapterListener takes that off again).
 * Pulling the header past its full height and releasing calls onRefresh; pulling the footer up or
 * tapping it calls onLoadMore. The owner ends either with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	/** The header and footer follow the finger at this fraction of its movement. */
	private static final float OFFSET_RADIO = 1.8f;
	/** Pulling the footer up by more than this (px) and releasing loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Milliseconds the Scroller takes to bring the header or footer back.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * Which of the two sizes computeScroll writes. Only one animation runs at a time, so a new
	 * startScroll replaces the other.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;

	private IXListViewListener mListViewListener;
	private Scroller mScroller;
	private int mScrollBack;
	/**
	 * -1 means no gesture is being tracked. onTouchEvent resets it on release and seeds it from
	 * the first event it sees, even if that is not ACTION_DOWN.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Threshold for release-to-refresh, and the height the header keeps while a refresh runs.
	 */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// The content has a fixed height in the layout; the header root starts closed.
		mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
		// Zero height hides the header row until a pull grows it.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		// Added as an unselectable header, so it takes list position 0.
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// The footer row stays empty until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so it stays the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the hint, but the header row itself stays in the list. Pulls stop only
		// because onTouchEvent checks mEnablePullRefresh.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Re-enabling clears any unfinished load, so the next pull or tap can start a new one.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setText("查看更多");
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			// Android marks a view clickable even when it is given a null listener, so clickable
			// is cleared afterwards.
			mFooterView.setOnClickListener(null);
			mFooterView.setClickable(false);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			// This flag must be cleared before resetHeaderHeight, or the header would settle at
			// its content height instead of closing.
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText("下拉刷新");
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive value means the finger moved down. The header follows at 1/1.8 of the
			// distance: a 90 px drag grows it by 50 px.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header wins when both ends are visible, as in a short list.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// The sign is flipped so an upward drag grows the margin: -36 px of finger travel
				// adds 20 px.
				updateFooterMargin(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Released or cancelled.
			mLastY = -1;
			// A release past the full content height starts a refresh. resetHeaderHeight then
			// keeps the content showing rather than closing.
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderHeight() > mHeaderContentHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && !mPullLoading
						&& getFooterMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterMargin();
			}
			break;
		}
		// Always passed on, so normal list scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Called while the view draws. postInvalidate asks for another frame until the Scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				setHeaderHeight(mScroller.getCurrY());
			} else {
				setFooterMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * Has no guard of its own; the release path checks mPullRefreshing first.
	 */
	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// The footer click can arrive while a load runs, so repeats are dropped here.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		// Negative values clamp to 0, so dragging back up never closes the header past nothing.
		lp.height = height < 0 ? 0 : height;
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The cast truncates toward zero, so a scaled move of 0.9 px adds nothing.
		setHeaderHeight((int) delta + getHeaderHeight());
		if (!mPullRefreshing) {
			mHeaderHint.setText(getHeaderHeight() > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
		}
		// Keeps the list pinned at the top, so the drag grows the header instead of scrolling.
		setSelection(0);
	}

	/** Closes the header, or leaves its content showing while a refresh runs. */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// Nothing moves when closed, or when a refresh runs and the header is no taller than its
		// content.
		if (height == 0 || (mPullRefreshing && height <= mHeaderContentHeight)) {
			return;
		}
		// While refreshing, a header at 180 px with content of 120 px scrolls by -60 px to 120.
		int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
		mScrollBack = SCROLL_BACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private int getFooterMargin() {
		// The bottom margin of the footer content is what stretches the footer row.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin < 0 ? 0 : margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterMargin(float delta) {
		setFooterMargin(getFooterMargin() + (int) delta);
		if (!mPullLoading) {
			mFooterHint.setText(getFooterMargin() > PULL_LOAD_MORE_DELTA ? "松开载入更多" : "查看更多");
		}
	}

	private void resetFooterMargin() {
		int margin = getFooterMargin();
		if (margin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			// Always scrolls back to 0, even while a load runs.
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	/** Told when the user asks for a refresh or for the next page. */
	public interface IXListViewListener {
		/**
		 * Called after releasing a header pulled past its content height.
		 */
		void onRefresh();

		/**
		 * Called after pulling the footer up by more than 50 px, or after tapping it.
		 */
		void onLoadMore();
	}
}
