/*
 * Sizes a ListView to fit its rows, for a list nested in a ScrollView. It adds a fixed allowance
 * for each row to each row's measured height and sets the sum, plus dividers, as the layout
 * height.
 */
package com.obtetor.shop.active;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtetor.common.application.MGlobalApplication;
import com.obtetor.common.log.GJCLOG;

public class Utility {
	static int count = 0;

	/**
	 * 描述：适用于有inflater布局不是铺满整屏的 再外边要嵌套scrollview
	 *
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, boolean isChangeHeight) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null || listView == null)
			return;
		// Each row gets a 52dp allowance, plus a 70dp bonus when there is exactly one row, since
		// only a count of 1 makes totalHeight equal height. At density 2, one row starts at 104 +
		// 140 = 244px.
		int height = MGlobalApplication.dip2px(52.0F);
		int oneHeight = MGlobalApplication.dip2px(70.0F);
		int totalHeight = listAdapter.getCount() * height;
		GJCLOG.v("total height 1:" + totalHeight);

		if (totalHeight == height) {
			totalHeight += oneHeight;
			GJCLOG.v("total height 2:" + totalHeight);
		}

		// 获取总高度
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// listAdapter.getCount() 返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			if (listItem != null) {

				listItem.measure(0, 0); // 计算子项View 的宽高

				GJCLOG.v("item height :" + i + " " + listItem.getMeasuredHeight()
						+ " dp:" + MGlobalApplication.px2dip(listItem.getMeasuredHeight()));
				// Rows measured over 200dp add their height less 80dp; for example, a 250dp row
				// adds 170dp, while a 150dp row adds its full measured pixels.
				if (MGlobalApplication.px2dip(listItem.getMeasuredHeight()) > 200) {
					// 因为有边距,而api按照像素算出来是有边距的高度,所以去除掉边距高
					totalHeight += MGlobalApplication.dip2px(MGlobalApplication.px2dip(listItem
							.getMeasuredHeight()) - 80);
				} else {
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}
				GJCLOG.v("total height :" + i + " " + totalHeight);
			}
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		GJCLOG.v("params.height:" + params.height);
		GJCLOG.v("otherheight:" + listView.getDividerHeight() * (listAdapter.getCount() - 1));

		GJCLOG.v("total height:" + totalHeight);
		// The height is set only while the current height minus dividers is under 52 + 70 = 122dp.
		// A list already grown past that keeps its size on later calls.
		if (params.height
				- (listView.getDividerHeight() * (listAdapter.getCount() - 1)) < height + oneHeight) {
			params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
			GJCLOG.v("params change height:" + params.height);
			listView.setLayoutParams(params);
		}
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		setListViewHeightBasedOnChildren(listView, false);
	}

}
