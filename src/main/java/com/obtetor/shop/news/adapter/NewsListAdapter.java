/*
 * Feeds a list view with article rows from the caller's list. It reuses a recycled row when
 * offered and hands the whole model at that position to the row to display.
 */
package com.obtetor.shop.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obtetor.shop.news.model.NewsItemModel;
import com.obtetor.shop.news.views.NewsListItemView;

import java.util.ArrayList;

/**
 * Article list of one news category: each row is a NewsListItemView bound to its article.
 */
public class NewsListAdapter extends BaseAdapter {

	Context context;
	ArrayList<NewsItemModel> list;

	public NewsListAdapter(Context context, ArrayList<NewsItemModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsListItemView itemView;
		if (convertView == null) {
			itemView = NewsListItemView.getView(context);
		} else {
			// The cast holds because every row this adapter returns is a NewsListItemView made by
			// the branch above.
			itemView = (NewsListItemView) convertView;
		}
		itemView.bindData(list.get(position));
		return itemView;
	}
}
