/*
 * Builds its children in code: a full-size ViewPager with a one-line title bar laid over its
 * bottom edge. bindData swaps in the article list and a fresh pager adapter. The page-change
 * listener and the adapter both read the mList field, so the title follows the page within the
 * current list.
 */
package com.obtetor.shop.news.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.shop.news.NewsDescActivity;
import com.obtetor.shop.news.model.NewsItemModel;

import java.util.ArrayList;

/**
 * Slider at the top of an article list: one page per scroll_list article showing its big image
 * (its list image when it has none), with the current article's title along the bottom. Tapping a
 * page opens that article. The height is half the screen width, since a list header only gets the
 * height it asks for.
 */
public class NewsListHeaderView extends FrameLayout {

	private ViewPager vp_pics;
	private TextView tv_title;
	private ArrayList<NewsItemModel> mList = new ArrayList<NewsItemModel>();

	public static NewsListHeaderView getView(Context _context) {
		return new NewsListHeaderView(_context);
	}

	public NewsListHeaderView(Context context) {
		super(context);
		// AbsListView.LayoutParams is the type a list view expects of its children. For example,
		// on a screen 1080 pixels wide the header is 540 pixels tall.
		setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, context.getResources()
						.getDisplayMetrics().widthPixels / 2));

		vp_pics = new ViewPager(context);
		addView(vp_pics, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		tv_title = new TextView(context);
		tv_title.setBackgroundColor(0x80000000);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setTextSize(15);
		tv_title.setSingleLine(true);
		tv_title.setEllipsize(TextUtils.TruncateAt.END);
		// Eight density-independent pixels converted to pixels, for example 24 at density 3.0; the
		// cast drops any fraction.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		tv_title.setPadding(padding, padding, padding, padding);
		addView(tv_title, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		vp_pics.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The position indexes the same mList the adapter pages over, so the title matches
				// the page just selected.
				tv_title.setText(mList.get(position).article_title);
			}
		});
	}

	public void bindData(ArrayList<NewsItemModel> _list) {
		// Expects at least one article, since the title is taken from element 0. The list is kept
		// by reference, not copied.
		mList = _list;
		// A new adapter, rather than a data-change notice, makes the pager build every page from
		// the new list.
		vp_pics.setAdapter(new HeaderPagerAdapter());
		// The listener fires only on a page change, so the first page's title is set here by hand.
		tv_title.setText(mList.get(0).article_title);
	}

	private class HeaderPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is the
			// whole test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final NewsItemModel model = mList.get(position);
			ImageView iv_pic = new ImageView(getContext());
			iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String image = MStringUtil.isOK(model.article_big_image) ? model.article_big_image
					: model.article_image;
			MAsyncImageLoaderUtil.getInstance().loadImageAsync(image, iv_pic);
			iv_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// model is captured per page, so a tap opens the article that page was built
					// from.
					NewsDescActivity.launch(getContext(), model.article_id);
				}
			});
			container.addView(iv_pic, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return iv_pic;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
