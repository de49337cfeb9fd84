/*
 * Builds the news tabs: it fetches the category list, keeps the user's chosen columns in
 * column1.txt on external storage, and shows one NewsListFragment per column in a ViewPager tied
 * to a PagerSlidingTabStrip. On first run the file is created from the first five categories; on
 * later runs the saved list is used. The add button refetches all categories and opens
 * ColumnEditActivity with them, and onActivityResult rereads the file and rebuilds the pager.
 * Selecting a page recolours the tab titles so the current one is green.
 */
package com.obtetor.shop.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.obtetor.BaseFragment;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.news.model.JsonNewsCategoryModel;
import com.obtetor.shop.news.model.NewsCategoryModel;
import com.obtetor.shop.type.common.util.FileTools;
import com.obtetor.shop.type.ui.ColumnEditActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 新闻页面 NewsFragment
 * 
 */
@EFragment(R.layout.news_fragment)
public class NewsFragment extends BaseFragment {
	public static final String TAG = "NewsFragment ";

	HttpResponse mHttpResponse;

	@ViewById
	PagerSlidingTabStrip pst_indicator;

	@ViewById
	ViewPager vp_contents;

	@ViewById
	ImageView bt_add_type;

	/**
	 * Columns shown as pages; starts empty and is either filled with up to five categories or
	 * replaced by the file's contents.
	 */
	ArrayList<NewsCategoryModel> mColumnList;

	/**
	 * Pages come from the given column list, one NewsListFragment per category id.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<NewsCategoryModel> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<NewsCategoryModel> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return NewsListFragment.getInstance(list.get(position).class_id);
		}

		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter uses this id to tag and reuse page fragments, so pages are
			// keyed by category rather than position; class_id must parse as a long or this throws
			// NumberFormatException.
			return Long.parseLong(list.get(position).class_id);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return list.get(position).class_name;
		}
	}

	@AfterViews
	void initViews() {
		mHttpResponse = new HttpResponse(mContext);
		mColumnList = new ArrayList<NewsCategoryModel>();
		// Keeps two pages on each side of the current one alive, so their lists are not reloaded
		// on every swipe.
		vp_contents.setOffscreenPageLimit(2);
		pst_indicator.setShouldExpand(true);
		// Zero colour and zero height hide the dividers and the full-width underline, leaving only
		// the green indicator under the selected tab.
		pst_indicator.setDividerColor(0);
		pst_indicator.setUnderlineHeight(0);
		pst_indicator.setUnderlineColor(0xff00ff00);
		pst_indicator
				.setIndicatorHeight((int) (getActivity().getResources()
						.getDimension(R.dimen.tab_text_underline_height)));
		pst_indicator.setIndicatorColor(0xff00ff00);
		pst_indicator.setTextColor(0xff000000);
		pst_indicator.setTextSize((int) (getActivity().getResources()
				.getDimension(R.dimen.tab_text_size)));
		bt_add_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				httpNewsCatergory();
			}
		});
		// The strip listens to the pager itself and forwards page changes to this listener.
		pst_indicator.setOnPageChangeListener(mOnPageChangeListener);
		httpGetCategory();
	}

	private void httpGetCategory() {
		CXLOG.v(TAG + "httpGetCategory");
		MProgressDialogUtil.show(mContext, MResUtil
				.getString(R.string.dialog_title),
				getString(R.string.dialog_get_around_store), false);
		mHttpResponse.postData(JsonNewsCategoryModel.class,
				CommonRequestParams.getNewsCategoryList(),
				new RequestDataHandler() {
					@SuppressWarnings("static-access")
					@Override
					public void onSuccess(Object obj) {
						MProgressDialogUtil.cancel();
						JsonNewsCategoryModel jsonModel = (JsonNewsCategoryModel) obj;
						// The full category list from the server; only the file decides which of
						// these become tabs.
						ArrayList<NewsCategoryModel> list = jsonModel.data.category_list;
						CXLOG.d(TAG + list.toString());
						String path = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath();
						File file = new File(path + File.separator
								+ "column1.txt");

						// First run: create the file and save the first five categories, e.g. 8
						// categories keep indices 0 to 4, while 3 categories keep all 3.
						if (!file.exists()) {
							try {
								file.createNewFile();
								file.canRead();
								file.canRead();
								// 首次使用时保存前五个栏目
								for (int i = 0; i < 5 && i < list.size(); i++) {
									mColumnList.add(list.get(i));
								}
								FileTools.writeTxtFile(file, mColumnList);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							// Later runs ignore the server's order and show the saved columns.
							mColumnList = FileTools.readTxtFile(file);
						}
						vp_contents
								.setAdapter(new MyFragmentPagerAdapter(
										getChildFragmentManager(), mColumnList));
						// The strip builds its tabs from the pager's adapter titles, so the
						// adapter must be set first.
						pst_indicator.setViewPager(vp_contents);
						vp_contents.setCurrentItem(0);
					}

					@Override
					public void onFail(ResultModel error) {
						MProgressDialogUtil.cancel();
						CXLOG.w(TAG + "onFail");
					}
				});
	}

	/**
	 * Runs on the add button; fetches all categories so the edit screen can offer every one.
	 */
	public void httpNewsCatergory() {
		mHttpResponse.postData(JsonNewsCategoryModel.class,
				CommonRequestParams.getNewsCategoryList(),
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						JsonNewsCategoryModel jsonModel = (JsonNewsCategoryModel) obj;
						ArrayList<NewsCategoryModel> list = jsonModel.data.category_list;
						Intent addType = new Intent(mContext,
								ColumnEditActivity.class);
						Bundle capBundle = new Bundle();
						// Passed as a Serializable extra under "list" for ColumnEditActivity to
						// read.
						capBundle.putSerializable("list", list);
						addType.putExtras(capBundle);
						startActivityForResult(addType, 5);
					}

					@Override
					public void onFail(ResultModel error) {
					}
				});
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			setCurrentPage(position);
		}
	};

	/**
	 * Assumes the strip's first child holds the tabs and each tab is a TextView. Example: with 5
	 * tabs and position 2, tab 2 turns green and tabs 0, 1, 3 and 4 turn black.
	 */
	private void setCurrentPage(int position) {
		ViewGroup root = (ViewGroup) pst_indicator.getChildAt(0);
		int num = root.getChildCount();
		for (int i = 0; i < num; i++) {
			TextView child = (TextView) root.getChildAt(i);
			if (position == i) {
				child.setTextColor(0xff00ff00);
			} else {
				child.setTextColor(0xff000000);
			}
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0x10005:

			// Rereads the same column1.txt that the first run created, so the pager shows the
			// saved column selection.
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			File file = new File(path + File.separator + "column1.txt");
			// Stays null if reading fails, and the adapter is then built with that null list.
			ArrayList<NewsCategoryModel> columnList = null;
			try {
				columnList = FileTools.readTxtFile(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			vp_contents.setAdapter(new MyFragmentPagerAdapter(
					getChildFragmentManager(), columnList));
			pst_indicator.setViewPager(vp_contents);
			vp_contents.setCurrentItem(0);
			break;

		default:
			break;
		}
	}

}
