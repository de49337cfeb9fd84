/*
 * Store search screen. onCreate adds a SearchStoreListFragment to the layout container and opens
 * the keyboard. A search from the top bar button or the Enter key goes through searchGoods, which
 * hides the keyboard, asks the fragment to load results for the keyword and shows the fragment. An
 * empty search hides the fragment again.
 */
package com.obtetor.shop.store;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.EditText;

import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.utils.MSoftKeyboardUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.views.TopbarSearchView;
import com.obtetor.shop.personal.SearchStoreListFragment;

public class StoreSearchActivity extends FragmentActivity {
	private TopbarSearchView mTopbarSearchView;
	private SearchStoreListFragment mStoreListFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the goods search layout, and findViews changes the hint to the store text.
		setContentView(R.layout.goods_search_activity);
		findViews();
		MSoftKeyboardUtil.showInputMethod(this,
				findViewById(R.id.btn_search_top_view_back));
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transcaction = manager.beginTransaction();
		// Kept as a field because searchGoods and onSearchNull show and hide this same instance.
		mStoreListFragment = SearchStoreListFragment.newInstance(true);
		transcaction.add(R.id.fl_goods_search_activity_container,
				mStoreListFragment);
		transcaction.commit();
	}
	/**
	 * Needs mStoreListFragment, which onCreate creates after findViews, so it works only once
	 * onCreate has finished.
	 */
	private void searchGoods(String keyword) {
		MSoftKeyboardUtil.hideInputMethod(this,
				findViewById(R.id.btn_search_top_view_back));
		// The keyword is turned into store-search request params before the fragment fetches the
		// list.
		mStoreListFragment.httpGetStoreList(
				CommonRequestParams.searchStoreParams(keyword), 1);
		//显示search_fragment
		getSupportFragmentManager().beginTransaction().show(mStoreListFragment)
		.commit();
	}
	private void findViews() {
		((EditText) findViewById(R.id.et_search_bar_view_keyword))
				.setHint(R.string.search_bar_hint_store);
		mTopbarSearchView = new TopbarSearchView(this,
				findViewById(R.id.rl_goods_search_activity_top_search));
		mTopbarSearchView.setOnSearchClick(new TopbarSearchView.IOnSearchClick() {
			@Override
			public void onSearch(String keyword) {
				searchGoods(keyword);
			}

			@Override
			public void onBack() {
				MSoftKeyboardUtil.hideInputMethod(StoreSearchActivity.this,
						findViewById(R.id.btn_search_top_view_back));
				finish();
			}

			@Override
			public void onSearchNull() {
				//搜索内容为空时，隐藏搜索结果列表
				getSupportFragmentManager().beginTransaction().hide(mStoreListFragment)
				.commit();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isRegistered = false;
		String SearchText = mTopbarSearchView.getSearchText();
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {// 当是enter键时
			searchGoods(SearchText);
			MSoftKeyboardUtil.hideInputMethod(this,findViewById(R.id.btn_search_top_view_back));
			isRegistered = true;
		} else {// 不是enter键时
			isRegistered = super.dispatchKeyEvent(event);
		}
		return isRegistered;
	}
}
