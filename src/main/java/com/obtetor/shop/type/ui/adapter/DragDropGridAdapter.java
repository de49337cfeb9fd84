/*
 * Feeds a single-page, single-row drag-and-drop grid with news category cells drawn from a shared
 * list. A tap on any cell except the first hands its category to the companion column adapter,
 * removes it from the list, saves the list to column1.txt on external storage and asks the grid to
 * redraw. A long press is passed to the grid to start dragging. Swaps reported by the grid reorder
 * the list through exchangeItem, which saves the file again.
 */
package com.obtetor.shop.type.ui.adapter;

import android.app.Activity;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtetor.shop.app_32.R;
import com.obtetor.shop.news.model.NewsCategoryModel;
import com.obtetor.shop.type.common.util.FileTools;
import com.obtetor.shop.type.ui.custom.pdgrid.PagedDragDropGrid;
import com.obtetor.shop.type.ui.custom.pdgrid.PagedDragDropGridAdapter;

import java.io.File;
import java.util.ArrayList;

public class DragDropGridAdapter implements PagedDragDropGridAdapter {
	PagedDragDropGrid gridview;
	ArrayList<NewsCategoryModel> list;
	Activity activity;
	ServiceColumnAdapter adapter;
	private LayoutInflater mInflater;

	public DragDropGridAdapter(Activity act, PagedDragDropGrid gridView,
			ArrayList<NewsCategoryModel> models, ServiceColumnAdapter columnAdapter) {
		this.adapter = columnAdapter;
		this.activity = act;
		this.gridview = gridView;
		this.list = models;
		mInflater = LayoutInflater.from(activity);// 初始化布局解析器
	}

	@Override
	public int pageCount() {
		return 1;
	}


	@Override
	public int itemCountInPage(int page) {
		return list.size();
	}

	@Override
	public View view(int page, int index) {
		// A fresh cell is inflated on each call with no parent. Its tag holds the index, which the
		// tap handler parses back to find the list entry.
		View convertView = mInflater.inflate(R.layout.column_edit_items, null);
		TextView trv = (TextView) convertView.findViewById(R.id.column_tv_newstitle);
		TextView trvId = (TextView) convertView.findViewById(R.id.column_tv_id);
		trv.setText(list.get(index).class_name);
		// 第一个是"头条",样式不同,不能删除
		trvId.setText(list.get(index).class_name);
		// The first cell is the fixed headline entry, drawn in black text with no background so it
		// looks different.
		if (index == 0) {
			trv.setTextColor(activity.getResources().getColor(R.color.black));
			trv.setBackground(null);
		}
		convertView.setTag(index);
		convertView.setOnClickListener(onClickListener);
		convertView.setOnLongClickListener(onLongClickListener);
		return convertView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDelColumnAnim(v);
		}
	};

	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return gridview.onLongClick(v);
		}
	};
	
	/**
	 * 点击删除频道
	 */
	private void showDelColumnAnim(View v) {
		final int selectPosition = Integer.parseInt(v.getTag().toString());
		// Position 0 is never removed, so a tap on the headline does nothing.
		if (selectPosition != 0) {
			adapter.addItems(list.get(selectPosition));
			list.remove(selectPosition);
			String pathRoot = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			File file = new File(pathRoot + File.separator
					+ "column" + 1
					+ ".txt");
			try {
				FileTools.writeTxtFile(file, list);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 显示删除
			deleteItem(0, selectPosition);
		}
	}

	@Override
	public int rowCount() {
		return 1;
	}

	@Override
	public int columnCount() {
		return AUTOMATIC;
	}

	@Override
	public void printLayout() {

	}

	@Override
	public void swapItems(int pageIndex, int toIndex, int fromIndex) {
		// The grid passes the destination before the source, so the order is flipped here to match
		// exchangeItem's parameters.
		exchangeItem(fromIndex, toIndex);
	}

	@Override
	public void moveItemToPreviousPage(int pageIndex, int itemIndex) {

	}

	@Override
	public void moveItemToNextPage(int pageIndex, int itemIndex) {

	}

	@Override
	public void deleteItem(int pageIndex, int itemIndex) {
		gridview.notifyDataSetChanged();
	}

	@Override
	public int deleteDropZoneLocation() {
		return 2;
	}

	@Override
	public boolean showRemoveDropZone() {
		return false;
	}
	
	/**
	 * 交换数组中两个键值的位置
	 */
	@Override
	public void exchangeItem(int sourceIndex, int targetIndex) {
		NewsCategoryModel cgm = list.get(sourceIndex);
		// Example with [A,B,C,D], source 1, target 3: B is taken out, giving [A,C,D]. D, now at
		// target-1, is inserted at index 1. The trailing D at index 3 is dropped and B is added
		// there, giving [A,D,C,B].
		if (sourceIndex < targetIndex) {
			list.remove(list.get(sourceIndex));
			// 这里一定要取targetInde前面的数值,不然就是无用功
			NewsCategoryModel cgm1 = list.get(targetIndex - 1);// 改之前
			list.add(sourceIndex, cgm1);// 交换
			list.remove(targetIndex);
			list.add(targetIndex, cgm);// 改之后
		} else {
			list.remove(list.get(sourceIndex));
			NewsCategoryModel cgm2 = list.get(targetIndex);
			// When the source was the last index, it now equals the size, so the target item is
			// appended instead of inserted. Example: [A,B,C,D] with source 3 and target 1 ends as
			// [A,D,C,B].
			if (sourceIndex == list.size()) {
				list.add(cgm2);
			} else {
				list.add(sourceIndex, cgm2);
			}
			list.remove(targetIndex);
			list.add(targetIndex, cgm);	
		}	
		String pathRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(pathRoot + File.separator + "column" + 1 + ".txt");
		FileTools.writeTxtFile(file,list);
	}
}
