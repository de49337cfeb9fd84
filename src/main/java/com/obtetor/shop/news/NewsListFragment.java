/*
 * Shows the first page of articles for one category: it fetches the list once the views exist,
 * adds a scrolling header when the response has scroll items, and opens NewsDescActivity for a
 * tapped article.
 */
package com.obtetor.shop.news;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obtetor.BaseFragment;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.news.adapter.NewsListAdapter;
import com.obtetor.shop.news.model.JsonNewsItemModel;
import com.obtetor.shop.news.model.NewsItemModel;
import com.obtetor.shop.news.views.NewsListHeaderView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.news_list_fragment)
public class NewsListFragment extends BaseFragment {
	/**
	 * Category id stored as a fragment argument by getInstance, so it survives fragment
	 * re-creation.
	 */
	@FragmentArg
	String mClassId;
	HttpResponse mHttpResponse;

	@ViewById
	ListView lv_contents;
	
	private NewsListAdapter mNewsListAdapter;

	/**
	 * Builds the fragment through the generated builder so the id is set as an argument, not by a
	 * constructor.
	 */
	public static NewsListFragment getInstance(String _classId) {
		return NewsListFragment_.builder().mClassId(
				_classId).build();
	}

	@AfterViews
	void initViews() {
		httpNewsList();
	}

	private void httpNewsList() {
		mHttpResponse = new HttpResponse(mContext);
		// This request runs without the shared progress bar.
		mHttpResponse.setProgressBarEnable(false);
		mHttpResponse.postData(JsonNewsItemModel.class,
				CommonRequestParams.getNewsList(mClassId, 1),
				new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						JsonNewsItemModel jsonModel = (JsonNewsItemModel) obj;
						final ArrayList<NewsItemModel> list = jsonModel.data.article_list;
						final ArrayList<NewsItemModel> headerList = jsonModel.data.scroll_list;

						// The header is added only when scroll_list has items, so otherwise the
						// list has no header rows.
						if (headerList != null && headerList.size() > 0) {
							NewsListHeaderView headerView = NewsListHeaderView
									.getView(mContext);
							headerView.bindData(headerList);
							lv_contents.addHeaderView(headerView);
						}

						System.out.println(list.toString());
						CXLOG.d(list.toString());
						mNewsListAdapter = new NewsListAdapter(mContext, list);
						lv_contents.setAdapter(mNewsListAdapter);
						lv_contents.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The click position counts header rows, so the header count is
								// subtracted; with one header, tapping the first article gives
								// position 1, which maps to list index 0.
								NewsDescActivity.launch(mContext, list.get(position - lv_contents.getHeaderViewsCount()).article_id);
							}
						});
					}

					@Override
					public void onFail(ResultModel error) {
					}
				});
	}
}
