package com.obtetor.shop.type.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtetor.shop.app_32.R;
import com.obtetor.shop.news.model.NewsCategoryModel;

import java.util.ArrayList;

/**
 * Grid adapter of the news columns the user has not chosen; a column removed from the chosen grid
 * comes here through addItems, and remove takes one out again.
 */
public class ServiceColumnAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<NewsCategoryModel> list;

	/**
	 * Keeps the given list itself.
	 */
	public ServiceColumnAdapter(Context context, ArrayList<NewsCategoryModel> list) {
		this.mContext = context;
		this.list = list;
	}

	public void addItems(NewsCategoryModel model) {
		list.add(model);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewsCategoryModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.column_edit_items, null);
		}
		TextView trv = (TextView) convertView.findViewById(R.id.column_tv_newstitle);
		TextView trvId = (TextView) convertView.findViewById(R.id.column_tv_id);
		// Same texts as the cells of DragDropGridAdapter.
		trv.setText(list.get(position).class_name);
		trvId.setText(list.get(position).class_name);
		return convertView;
	}
}
