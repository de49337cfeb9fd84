package com.obtetor.shop.type.ui;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.news.model.NewsCategoryModel;
import com.obtetor.shop.type.common.util.FileTools;
import com.obtetor.shop.type.ui.adapter.DragDropGridAdapter;
import com.obtetor.shop.type.ui.adapter.ServiceColumnAdapter;
import com.obtetor.shop.type.ui.custom.pdgrid.PagedDragDropGrid;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 栏目编辑
 * <p>
 * Started by NewsFragment for a result with the Serializable extra "list", every column the
 * server has. "My columns" come from column1.txt, the file NewsFragment builds its tabs from, and
 * are edited in the drag grid (tap removes, long press drags; DragDropGridAdapter rewrites the
 * file). The server's other columns are listed below; a tap moves one into mine. Leaving always
 * answers RESULT_OK, so the news tabs are rebuilt from the file.
 */
public class ColumnEditActivity extends NetBaseActivity {

	private PagedDragDropGrid pdg_mine;

	private GridView gv_other;

	/** My columns, the list DragDropGridAdapter edits. */
	private ArrayList<NewsCategoryModel> mMyList;

	private ServiceColumnAdapter mServiceColumnAdapter;

	private File mColumnFile;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewMerge(R.layout.column_edit_activity);
		mTopView.setTitle("栏目编辑");
		mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
			@Override
			public void onRightClicked() {
			}

			@Override
			public void onLeftClicked() {
				finishWithResult();
			}
		});
		pdg_mine = (PagedDragDropGrid) findViewById(R.id.pdg_column_edit_activity_mine);
		gv_other = (GridView) findViewById(R.id.gv_column_edit_activity_other);

		// Same file as NewsFragment and DragDropGridAdapter.
		mColumnFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "column1.txt");
		mMyList = FileTools.readTxtFile(mColumnFile);

		// 其他栏目: the server's columns that are not among mine (matched by name), by class_id.
		ArrayList<NewsCategoryModel> allList = (ArrayList<NewsCategoryModel>) bundle.getSerializable("list");
		ArrayList<NewsCategoryModel> otherList = new ArrayList<NewsCategoryModel>();
		for (NewsCategoryModel model : allList) {
			if (model.isInList(mMyList) == null) {
				otherList.add(model);
			}
		}
		Collections.sort(otherList);

		mServiceColumnAdapter = new ServiceColumnAdapter(this, otherList);
		gv_other.setAdapter(mServiceColumnAdapter);
		gv_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addColumn(position);
			}
		});

		pdg_mine.setAdapter(new DragDropGridAdapter(this, pdg_mine, mMyList, mServiceColumnAdapter));
	}

	/**
	 * 添加栏目: moves the tapped column to the end of mine and saves mine.
	 */
	private void addColumn(int position) {
		NewsCategoryModel model = mServiceColumnAdapter.getItem(position);
		mServiceColumnAdapter.remove(position);
		mMyList.add(model);
		FileTools.writeTxtFile(mColumnFile, mMyList);
		pdg_mine.notifyDataSetChanged();
	}

	private void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}
}
