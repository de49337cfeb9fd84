/*
 * Drives an image carousel built on a ViewPager and other views looked up in the host activity's
 * layout, so the activity's content view must be set before construction. It has two modes:
 * setAdapter pages through downloaded images with a title and selection dots, and setGuideAdapter
 * pages through drawable resources and animates in a button on the last page. In either mode, one
 * ImageView per page is built into imageViews, the dots are reset with the first one selected, and
 * a fresh adapter and page listener are installed. startPicSwitch runs ScrollTask every 5 seconds
 * on a background thread; it advances currentItem unless a finger is down, then posts to handler,
 * which moves the pager on the handler's own thread. currentItem and is_touch are shared by that
 * task, the touch listeners and the page listeners.
 */
package com.obtetor.common.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalContext;
import com.obtetor.common.data.MGlobalStatic;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MAppInfoUtil;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.location.LocationActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PicSwitchView {
	private ViewPager viewPager;
	private MAsyncImageLoaderUtil asyncImageLoader;// 异步图片加载工具类
	private List<ImageView> imageViews;// 滑动的图片集合
	private Activity activity;
	private TextView tv_title;
	private LinearLayout NavigateLayout;
	private LinearLayout navi_title_re;
	private FrameLayout fl_pic_switch;
	/**
	 * Created anew by each startPicSwitch call; stopPicSwitch must come after startPicSwitch
	 * because it shuts down this instance.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private IPicSwitchOnclickListener mIPicSwitchOnclickListener = null;
	/**
	 * Written by both the page listeners and ScrollTask, so auto-advance continues from whichever
	 * page the user last settled on.
	 */
	private int currentItem = 0;// 当前图片的索引号
	/**
	 * True while a finger is down on a page image, which pauses auto-advance.
	 */
	private boolean is_touch = false;
	/**
	 * Starts empty, and setAdapter replaces it; MyPageChangeListener reads titles from it by page
	 * index, so it must line up with the pages.
	 */
	private ArrayList<PicSwitchBean> list = new ArrayList<PicSwitchBean>();

	/** 向导按钮 **/
	TextView guideButton;
	/** 向导图片id **/
	int[] resId;
	/** 按钮动画 **/
	Animation animLogo;

	public PicSwitchView(Activity act) {
		activity = act;
		init();
	}

	/**
	 * 设置轮播图片数据
	 * 
	 * @param list
	 */
	
	public void setAdapter(ArrayList<PicSwitchBean> list) {
		// A null or empty list is ignored, and the previous pages stay in place.
		if (list == null || list.size() == 0) {
			return;
		}
		this.list = list;
		loadAD(this.list);
	}

	/**
	 * @param resId
	 */
	public void setGuideAdapter(int[] resId) {
		// In guide mode the title strip is made transparent.
		navi_title_re.setBackgroundResource(android.R.color.transparent);
		animLogo = AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
		// The button is made visible as soon as the animation starts, so it slides in rather than
		// popping in at the end.
		animLogo.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				guideButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				guideButton.setVisibility(View.VISIBLE);
			}
		});
		// This check comes after the animation setup, so an empty array leaves the animation
		// prepared but builds no pages.
		if (resId == null || resId.length == 0) {
			return;
		}
		this.resId = resId;
		guideButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The key includes the app version code, so the guide counts as seen only for the
				// current version.
				MDataAccess.saveValueByKey("guide" + MAppInfoUtil.getAppVersionCode(MGlobalContext.getContext()), "guided");
				MActivityUtil.startActivity(activity, LocationActivity.class);
				activity.finish();
			}
		});
		loadGuideAD();
	}

	public void setOnClickListener(IPicSwitchOnclickListener mIPicSwitchOnclickListener) {
		this.mIPicSwitchOnclickListener = mIPicSwitchOnclickListener;
	}

	/**
	 * 初始化 ui
	 */
	private void init() {
		asyncImageLoader = new MAsyncImageLoaderUtil();
		imageViews = new ArrayList<ImageView>();

		// Each lookup returns null if the activity layout lacks that ID.
		viewPager = (ViewPager) activity.findViewById(R.id.vp);
		NavigateLayout = (LinearLayout) activity.findViewById(R.id.home_navigate_dot_linear);
		navi_title_re = (LinearLayout) activity.findViewById(R.id.navi_title_re);
		fl_pic_switch = (FrameLayout) activity.findViewById(R.id.fl_pic_switch);
		guideButton = (TextView) activity.findViewById(R.id.guide_button);

		int screenWidth = MGlobalStatic.sScreenWidth;
		int viewheight = screenWidth * 5 / 8;
		// The frame fills its parent in both directions.
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		fl_pic_switch.setLayoutParams(layoutParams);
	}

	private void loadAD(ArrayList<PicSwitchBean> list) {
		imageViews.clear();
		for (int i = 0; i < list.size(); i++) {
			// Copied into a final local so each click callback reports its own page index.
			final int position = i;
			ImageView imageView = new ImageView(activity);
			// The image arrives later; the view is added to the pager immediately and fills in
			// when loading finishes.
			asyncImageLoader.loadImageAsync(list.get(i).imgUrl, imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Returning false leaves the event unconsumed, so the click listener below still
			// fires.
			imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						is_touch = true;
						break;
					case MotionEvent.ACTION_UP:
						is_touch = false;
						break;
					}
					return false;
				}
			});

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIPicSwitchOnclickListener != null) {
						mIPicSwitchOnclickListener.onclick(position);
					}
				}
			});
			imageViews.add(imageView);
		}

		// One dot per page, with dot 0 selected to match the page the pager opens on.
		initNavigateLayout(list.size());

		// Looked up here rather than in init, so ad mode needs R.id.tv_title in the layout, but
		// guide mode does not.
		tv_title = (TextView) activity.findViewById(R.id.tv_title);
		if (list.size() > 0) {
			tv_title.setText(list.get(0).title);
		}

		// A new adapter and listener per call also resets the listener's remembered dot index to
		// 0.
		viewPager.setAdapter(new MyAdapter(list.size()));
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void loadGuideAD() {
		imageViews.clear();
		for (int i = 0; i < resId.length; i++) {
			final int position = i;
			ImageView imageView = new ImageView(activity);
			imageView.setImageResource(resId[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						is_touch = true;
						break;
					case MotionEvent.ACTION_UP:
						is_touch = false;
						break;
					}
					return false;
				}
			});

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIPicSwitchOnclickListener != null) {
						mIPicSwitchOnclickListener.onclick(position);
					}
				}
			});
			imageViews.add(imageView);
		}
		initGuideNavigateLayout(resId.length);
		viewPager.setAdapter(new MyAdapter(resId.length));
		viewPager.setOnPageChangeListener(new MyGuidePageChangeListener());
	}

	private void initNavigateLayout(int count) {
		// Old dots are removed first, so repeated loads never stack dots.
		NavigateLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot_grey = new ImageView(activity);
			if (i == 0) {
				dot_grey.setImageResource(R.drawable.discount_dot_view_selected);
			} else {
				dot_grey.setImageResource(R.drawable.discount_dot_view_normal);
			}
			// The left padding of 10 px spaces the dots apart in a row.
			dot_grey.setPadding(10, 0, 0, 0);
			NavigateLayout.addView(dot_grey);
		}
	}

	/** 给按钮添加动画 **/
	private void buttonAnim() {
		// The button becomes visible through the animation listener set up in setGuideAdapter, so
		// this must run after that setup.
		guideButton.startAnimation(animLogo);
	}

	/**
	 * 初始化小圆点
	 *
	 * @param count
	 */
	private void initGuideNavigateLayout(int count) {
		NavigateLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot_grey = new ImageView(activity);
			if (i == 0) {
				dot_grey.setImageResource(R.drawable.guide_selected);
			} else {
				dot_grey.setImageResource(R.drawable.guide_no_selected);
			}
			// Guide dots get 15 px padding on all sides, unlike the carousel dots.
			dot_grey.setPadding(15, 15, 15, 15);
			NavigateLayout.addView(dot_grey);
		}
	}

	// 轮播切换
	public void startPicSwitch() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes 5 seconds after the start, then every 5 seconds; calling this
		// twice leaves two executors advancing the pager.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);// 5秒钟延迟、时间间隔
	}

	// 轮播切换
	public void stopPicSwitch() {
		// Shutting down cancels further periodic runs of ScrollTask; a message already posted to
		// handler is still delivered.
		scheduledExecutorService.shutdown();// 停止轮播
	}

	/** 导航标题 是否显示 */
	public void setNaviTitleEnable(boolean isdiaplay) {
		if (isdiaplay) {
			navi_title_re.setVisibility(View.VISIBLE);
		} else {
			navi_title_re.setVisibility(View.GONE);
		}
	}

	/**
	 * 填充ViewPager页面的适配器
	 */
	private class MyAdapter extends PagerAdapter {
		/**
		 * Pages come from imageViews by index, so count must not exceed imageViews.size().
		 */
		int count;

		public MyAdapter(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// its key.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * ViewPager的监听器
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0, matching the dot initially drawn as selected.
		 */
		private int oldPosition = 0;

		public void onPageSelected(int position) {
			// Clearing the flag resumes auto-advance after a swipe, since a drag the pager takes
			// over ends with ACTION_CANCEL on the image rather than ACTION_UP.
			is_touch = false;
			currentItem = position;
			tv_title.setText(list.get(position).title);
			((ImageView) (NavigateLayout.getChildAt(oldPosition))).setImageResource(R.drawable.discount_dot_view_normal);
			((ImageView) (NavigateLayout.getChildAt(position))).setImageResource(R.drawable.discount_dot_view_selected);
			oldPosition = position;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * ViewPager的监听器
	 */
	private class MyGuidePageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		public void onPageSelected(int position) {
			is_touch = false;
			currentItem = position;
			// Only the last page animates the button in, and swiping back to any earlier page
			// hides it again; with 4 images, the button appears only at position 3.
			if (position == resId.length - 1) {
				buttonAnim();
			} else {
				guideButton.setVisibility(View.GONE);
			}
			((ImageView) (NavigateLayout.getChildAt(oldPosition))).setImageResource(R.drawable.guide_no_selected);
			((ImageView) (NavigateLayout.getChildAt(position))).setImageResource(R.drawable.guide_selected);
			oldPosition = position;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * 持续切换
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			// Holds the viewPager monitor while reading is_touch and stepping currentItem.
			synchronized (viewPager) {
				// Before the images are loaded there is nothing to advance.
				if (!is_touch && imageViews.size() > 0) {
					// The index wraps: with 3 images, currentItem 2 becomes (2+1)%3 = 0.
					currentItem = (currentItem + 1) % imageViews.size();
					// The pager is not touched from this background thread; the empty message asks
					// handler to apply currentItem on its own thread.
					handler.obtainMessage().sendToTarget();
				}
			}
		}

	}

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the
	 * PicSwitchView.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Reads currentItem when the message arrives, and the resulting page change runs the
			// page listener, which updates the title or button and the dots.
			viewPager.setCurrentItem(currentItem);
		};
	};

}
