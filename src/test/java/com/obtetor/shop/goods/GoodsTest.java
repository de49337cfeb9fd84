package com.obtetor.shop.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obtetor.common.data.MGlobalDataCache;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.views.XListView;
import com.obtetor.shop.Host;
import com.obtetor.shop.HomeTabActivity;
import com.obtetor.shop.JsonHomePageAllModel;
import com.obtetor.shop.active.EventDetailActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.goods.adapter.GoodsAdapter;
import com.obtetor.shop.goods.util.GoodsHotKeyWordsUtil;
import com.obtetor.shop.location.LocationActivity;
import com.obtetor.shop.shoppingcart.ShoppingCartActivity;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The goods jobs: lists, timed events, search, detail and pre-sale, from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class GoodsTest {

	final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.server().reset();
		// the cart, the limited-goods slots and the search history live in files and statics
		ShoppingCartAPI.clearGoods();
		GoodsAdapter.goodsId.clear();
		GoodsHotKeyWordsUtil.clearHistoryKeyword();
		ShadowToast.reset();
		MGlobalDataCache.clearData();
	}

	// ---- helpers (shared with CartRulesTest)

	/** The launcher locates the device and takes the nearest business and store, as a user's start does. */
	static HomeTabActivity home(Host host) {
		host.launch(LocationActivity.class);
		assertTrue("home", host.runUntil(() -> host.top() instanceof HomeTabActivity, 20000));
		// the launcher's second location fix and the home's own reload (which empties the cart) end first
		host.run(4000);
		return (HomeTabActivity) host.top();
	}

	/** The store's page (as the store list opens it), with its categories loaded. */
	static AroundStoreActivity store(Host host) {
		home(host);
		AroundStoreActivity store = host.launch(AroundStoreActivity.class);
		assertTrue("categories", host.runUntil(() -> count(store.findViewById(R.id.lv_goods_cate)) > 0, 10000));
		return store;
	}

	/** Picks a category by name on the store's page and waits for its goods. */
	static void category(Host host, AroundStoreActivity store, String name, String goods) {
		AdapterView<?> cates = store.findViewById(R.id.lv_goods_cate);
		int position = -1;
		for (int i = 0; i < cates.getCount(); i++) {
			if (name.equals(((TextView) cates.getAdapter().getView(i, null, (ViewGroup) cates)
					.findViewById(R.id.tv_goods_cate_name)).getText().toString())) {
				position = i;
			}
		}
		assertTrue(name, position >= 0);
		cates.performItemClick(null, position, 0);
		assertTrue(goods, host.runUntil(() -> text(store, goods) != null, 10000));
	}

	/** The intent that the business home opens its first category (水果生鲜) with. */
	static Intent businessCategory(Host host) {
		HomeTabActivity homeTab = home(host);
		// the business home's categories, and the intent it opens one with
		JsonHomePageAllModel[] home = new JsonHomePageAllModel[1];
		new HttpResponse(homeTab).postData(JsonHomePageAllModel.class, CommonRequestParams.getHomePageInfo(),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object object) {
						home[0] = (JsonHomePageAllModel) object;
					}

					@Override
					public void onFail(ResultModel errorModule) {
					}
				});
		assertTrue(host.runUntil(() -> home[0] != null, 10000));
		Bundle bundle = new Bundle();
		bundle.putInt("position", 0);
		bundle.putSerializable("model", home[0].data.goods_class.get(0));
		return new Intent(homeTab, HomeGoodsListActivity.class).putExtras(bundle);
	}

	static int count(View list) {
		if (list == null) {
			return 0;
		}
		ListAdapter adapter = ((AdapterView<ListAdapter>) list).getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	static TextView text(Activity activity, String text) {
		return text(activity.getWindow().getDecorView(), text);
	}

	/** A shown TextView whose text holds the given text. */
	static TextView text(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = text(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list or grid row that shows the goods' name. */
	static View row(Activity activity, String goods) {
		View v = text(activity, goods);
		assertNotNull(goods, v);
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	static void click(Host host, Activity activity, String goods, int id) {
		row(activity, goods).findViewById(id).performClick();
		host.step();
	}

	/** Pulls the list's header down and lets go. */
	public static void pull(Host host, XListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 510; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 510, 0));
		host.step();
	}

	static String cartBar(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_goods_num)).getText().toString();
	}

	// ---- jobs

	/** B2: a business category (as the business home opens it) shows its goods grid with the cart bar. */
	@Test
	public void businessCategoryShowsItsGoodsInAGridWithTheCartBar() {
		// 海南香蕉 comes with the server's default picture
		Host.server().state.goods("1002").addProperty("goods_image_url",
				"http://shop-a.example/data/upload/shop/common/default_goods_image_160.gif");
		host.launch(HomeGoodsListActivity.class, businessCategory(host));
		assertTrue(host.runUntil(() -> host.top() instanceof HomeGoodsListActivity
				&& text(host.top(), "烟台红富士苹果") != null, 10000));
		Activity list = host.top();
		assertNotNull(text(list, "水果生鲜"));
		assertNotNull(text(list, "赣南脐橙"));
		// out of stock: restocking, no quantity control
		View peach = row(list, "无锡阳山水蜜桃");
		assertNotNull(text(peach, "补货中"));
		assertEquals(View.GONE, peach.findViewById(R.id.ll_goods_adapter_num).getVisibility());

		click(host, list, "烟台红富士苹果", R.id.iv_goods_add);
		click(host, list, "烟台红富士苹果", R.id.iv_goods_add);
		assertEquals("2", ShoppingCartAPI.getNum());
		assertTrue(cartBar(list), cartBar(list).startsWith("2"));

		// a cell that showed 烟台红富士苹果, rebound to 海南香蕉: its picture no longer opens the apple's detail
		AdapterView<ListAdapter> grid = list.findViewById(R.id.lv_common_xlistview_list);
		View cell = grid.getAdapter().getView(0, null, grid);
		grid.getAdapter().getView(1, cell, grid).findViewById(R.id.iv_goods_adapter_logo).performClick();
		host.step();
		assertNull(((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	/** B2 offline: the grid waits for the network and loads once it is back; a closed grid asks no more. */
	@Test
	public void businessCategoryLoadsWhenTheNetworkIsBack() {
		Intent intent = businessCategory(host);
		host.online(false);
		Activity list = host.launch(HomeGoodsListActivity.class, intent);
		// a second list opened over it and closed: the first resumes, still offline
		host.launch(HomeGoodsListActivity.class, intent).finish();
		host.step();
		assertTrue(host.top() == list);
		ByteArrayOutputStream calls = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(calls, true));
		Host.server().logCalls = true;
		try {
			host.online(true);
			assertTrue(host.runUntil(() -> text(list, "烟台红富士苹果") != null, 10000));
			host.run(1000);
		} finally {
			Host.server().logCalls = false;
			System.setOut(out);
		}
		assertEquals(1, calls.toString().split("goods/linjia_storeGoodsList ").length - 1);
	}

	/** B3: a store category's goods page by curpage: load more, pull to refresh, restocking goods. */
	@Test
	public void storeCategoryPagesWithLoadMoreAndPullToRefresh() {
		AroundStoreActivity store = store(host);
		category(host, store, "水果生鲜", "烟台红富士苹果");
		assertNotNull(text(row(store, "无锡阳山水蜜桃"), "补货中"));

		category(host, store, "酒水饮料", "天然矿泉水");
		XListView list = store.findViewById(R.id.lv_common_xlistview_list);
		assertEquals(10, count(list));
		// the footer ("查看更多") asks for page 2: the last goods, then no more pages
		ListAdapter adapter = list.getAdapter();
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		assertTrue(host.runUntil(() -> count(list) == 11, 10000));
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());

		// pulling the header down and letting go reloads page 1
		pull(host, list);
		assertTrue(host.runUntil(() -> count(list) == 10, 10000));
		assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_content).getVisibility());

		// a reload that fails (the store is gone) stops the header too
		Host.server().state.stores.remove(Host.server().state.store("1"));
		pull(host, list);
		TextView hint = list.findViewById(R.id.xlistview_header_hint_textview);
		assertTrue(host.runUntil(() -> "下拉刷新".equals(hint.getText().toString()), 10000));
		assertEquals("店铺不存在", ShadowToast.getTextOfLatestToast());
	}

	/** B4: the store's timed events count down; the add button hides before an event starts and after it ends. */
	@Test
	public void timedEventsCountDownAndSellOnlyWhileRunning() {
		// 赣南脐橙 comes without a market price and with the server's default picture
		Host.server().state.goods("1003").addProperty("goods_marketprice", "0.00");
		Host.server().state.goods("1003").addProperty("goods_image_url",
				"http://images.example/data/upload/shop/common/default_goods_image_160.gif");
		AroundStoreActivity store = store(host);
		assertTrue(host.runUntil(() -> text(store, "周末水果节 距离结束") != null
				&& text(store, "早餐特惠 距离开始") != null, 10000));
		// a row reused for another event counts down for that event
		XListView events = store.findViewById(R.id.lv_common_xlistview_list);
		ListAdapter rows = ((HeaderViewListAdapter) events.getAdapter()).getWrappedAdapter();
		View reused = rows.getView(0, null, events);
		rows.getView(1, reused, events);
		host.run(1100);
		assertNotNull(text(reused, "早餐特惠 距离开始"));
		// not started: its goods are shown without the add button
		((XListView) store.findViewById(R.id.lv_common_xlistview_list)).performItemClick(null, 2, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof EventDetailActivity
				&& text(host.top(), "巴氏鲜牛奶") != null, 10000));
		Activity detail = host.top();
		assertNotNull(text(detail, "早餐特惠 距离开始"));
		assertEquals(View.INVISIBLE, row(detail, "巴氏鲜牛奶").findViewById(R.id.btn_goods_add).getVisibility());
		detail.finish();
		host.step();

		// running: its goods sell at the event price (the store's page loads its events again on resuming)
		assertTrue(host.runUntil(() -> count(store.findViewById(R.id.lv_common_xlistview_list)) == 2, 10000));
		((XListView) store.findViewById(R.id.lv_common_xlistview_list)).performItemClick(null, 1, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof EventDetailActivity
				&& text(host.top(), "赣南脐橙") != null, 10000));
		Activity running = host.top();
		assertNotNull(text(running, "周末水果节 距离结束"));
		click(host, running, "赣南脐橙", R.id.btn_goods_add);
		assertEquals("1", ShoppingCartAPI.getNum());
		assertEquals("6.9", ShoppingCartAPI.getPrice());
		assertTrue(host.runUntil(() -> cartBar(running).startsWith("1"), 5000));
		// a row of 烟台红富士苹果 rebound to 赣南脐橙 and back: no stale market price, the picture shown again
		AdapterView<ListAdapter> goods = running.findViewById(R.id.lv_event_detail_goods_list);
		View recycled = goods.getAdapter().getView(0, null, goods);
		goods.getAdapter().getView(1, recycled, goods);
		assertEquals(View.GONE, recycled.findViewById(R.id.tv_goods_adapter_markprice).getVisibility());
		assertEquals(0, ((TextView) recycled.findViewById(R.id.tv_goods_adapter_price)).getPaintFlags()
				& Paint.STRIKE_THRU_TEXT_FLAG);
		goods.getAdapter().getView(0, recycled, goods);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.iv_goods_adapter_logo).getVisibility());

		// ended (a list loaded before its end): still shown, but without the add button
		Bundle bundle = new Bundle();
		bundle.putString("id", "3");
		Activity ended = host.launch(EventDetailActivity.class, new Intent(store, EventDetailActivity.class).putExtras(bundle));
		assertTrue(host.runUntil(() -> text(ended, "海南香蕉") != null, 10000));
		assertNotNull(text(ended, "春季尝鲜 活动已结束"));
		assertEquals(View.INVISIBLE, row(ended, "海南香蕉").findViewById(R.id.btn_goods_add).getVisibility());
	}

	/** B4: pulling the events list when none are left: the header stops loading. */
	@Test
	public void eventsRefreshThatFailsStopsTheHeader() {
		AroundStoreActivity store = store(host);
		XListView events = store.findViewById(R.id.lv_common_xlistview_list);
		assertTrue(host.runUntil(() -> count(events) == 2, 10000));
		Host.server().state.events.clear();
		pull(host, events);
		assertTrue(host.runUntil(() -> text(store, "暂无活动") != null, 10000));
		assertEquals("下拉刷新", ((TextView) events.findViewById(R.id.xlistview_header_hint_textview)).getText().toString());
	}

	/** B5: hot words (cached, then "换一批"), results of a search, the history (at most 10, clearable). */
	@Test
	public void searchByHotWordsAndHistory() {
		AroundStoreActivity store = store(host);
		store.findViewById(R.id.btn_top_bar_right).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof GoodsSearchActivity, 5000));
		GoodsSearchActivity search = (GoodsSearchActivity) host.top();
		AdapterView<?> hot = search.findViewById(R.id.gv_goods_search_fragment_hot_word);
		assertTrue(host.runUntil(() -> count(hot) == 6, 5000));
		assertEquals("牛奶", hot.getAdapter().getItem(0));
		search.findViewById(R.id.btn_goods_search_fragment_change).performClick();
		assertTrue(host.runUntil(() -> "薯片".equals(hot.getAdapter().getItem(0)), 5000));

		// a hot word searches the store's goods
		hot.performItemClick(null, 4, 0);
		assertTrue(host.runUntil(() -> text(search, "可乐 330ml") != null, 10000));
		EditText keyword = search.findViewById(R.id.et_search_bar_view_keyword);
		assertEquals("可乐", keyword.getText().toString());
		// found goods bring up the cart bar; a search that finds nothing says so and hides it
		assertTrue(search.findViewById(R.id.btn_goods_order).isShown());
		keyword.setText("榴莲");
		search.findViewById(R.id.btn_search_top_view_search).performClick();
		assertTrue(host.runUntil(() -> text(search, "暂无商品") != null, 10000));
		assertTrue(!search.findViewById(R.id.btn_goods_order).isShown());

		// typed searches go into the history, newest first, at most 10
		for (int i = 1; i <= 8; i++) {
			keyword.setText("啤酒" + i);
			search.findViewById(R.id.btn_search_top_view_search).performClick();
			host.run(500); // the screen's one HttpResponse takes one search at a time
		}
		keyword.setText("啤酒");
		search.findViewById(R.id.btn_search_top_view_search).performClick();
		assertTrue(host.runUntil(() -> text(search, "精酿啤酒") != null && text(search, "经典啤酒") != null, 10000));
		keyword.setText("");
		host.step();
		AdapterView<?> history = search.findViewById(R.id.lv_goods_search_fragment_search_list);
		assertTrue(history.isShown());
		assertEquals(10, count(history));
		assertEquals("啤酒", history.getAdapter().getItem(0));
		assertEquals("榴莲", history.getAdapter().getItem(9));

		search.findViewById(R.id.btn_goods_search_fragment_clear).performClick();
		com.obtetor.shop.order.util.MDialogUtil.btn_ok.performClick();
		host.step();
		assertEquals(0, count(history));
		assertNull(GoodsHotKeyWordsUtil.getHistoryKeyWord());
	}

	/** B6: a goods' detail: sales and stock, the HTML description with its image, the add-to-cart row. */
	@Test
	public void goodsDetailShowsTheDescriptionWithItsImage() {
		AroundStoreActivity store = store(host);
		category(host, store, "水果生鲜", "烟台红富士苹果");
		click(host, store, "烟台红富士苹果", R.id.iv_goods_adapter_logo);
		DialogFragment dialog = (DialogFragment) store.getSupportFragmentManager()
				.findFragmentByTag("dialog");
		assertNotNull(dialog);
		View view = dialog.getView();
		TextView note = view.findViewById(R.id.tv_goods_detail_fragment_note);
		assertTrue(host.runUntil(() -> note.getVisibility() == View.VISIBLE, 10000));
		assertTrue(note.getText().toString().contains("脆甜多汁，产地直发"));
		assertEquals("销量:356  库存:120",
				((TextView) view.findViewById(R.id.tv_goods_detail_fragment_salenum)).getText().toString());
		// the image shows the placeholder (48 px) until the server's picture (64 px) has come
		ImageSpan image = ((Spanned) note.getText()).getSpans(0, note.getText().length(), ImageSpan.class)[0];
		assertTrue(host.runUntil(() -> image.getDrawable().getBounds().width() == 64, 10000));

		view.findViewById(R.id.btn_goods_add).performClick();
		host.step();
		assertEquals("1", ShoppingCartAPI.getNum());
		assertTrue(host.runUntil(() -> cartBar(store).startsWith("1"), 5000));

		// a goods without a description: the reply shows its counts and no note
		Host.server().state.goods("1003").remove("goods_body");
		Host.server().state.goods("1003").addProperty("goods_salenum", "189");
		dialog.dismiss();
		host.step();
		click(host, store, "赣南脐橙", R.id.iv_goods_adapter_logo);
		View other = ((DialogFragment) store.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		TextView counts = other.findViewById(R.id.tv_goods_detail_fragment_salenum);
		assertTrue(host.runUntil(() -> counts.getText().toString().startsWith("销量:189"), 10000));
		assertEquals(View.GONE, other.findViewById(R.id.tv_goods_detail_fragment_note).getVisibility());
	}

	/** B8: pre-sale goods: the cart is emptied on entry and on leaving; submit opens the cart. */
	@Test
	public void presellEmptiesTheCartAndSubmitsToTheCartScreen() {
		AroundStoreActivity store = store(host);
		category(host, store, "乳品烘焙", "广式月饼礼盒");
		click(host, store, "巴氏鲜牛奶", R.id.iv_goods_add);
		assertEquals("1", ShoppingCartAPI.getNum());

		click(host, store, "广式月饼礼盒", R.id.btn_goods_adapter_presell);
		assertTrue(host.top() instanceof GoodsPresellActivity);
		Activity presell = host.top();
		assertEquals("0", ShoppingCartAPI.getNum());
		assertNotNull(text(presell, "预售商品，中秋节前三天配送"));
		assertNotNull(text(presell, "库存：50"));
		// keys other than back (volume...) keep their usual handling
		assertFalse(presell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		presell.findViewById(R.id.btn_presell_activity_sumbit).performClick();
		assertEquals("请先添加商品", ShadowToast.getTextOfLatestToast());
		presell.findViewById(R.id.iv_goods_add).performClick();
		presell.findViewById(R.id.iv_goods_add).performClick();
		assertEquals("2", ((TextView) presell.findViewById(R.id.tv_goods_count)).getText().toString());
		presell.findViewById(R.id.btn_presell_activity_sumbit).performClick();
		host.step();
		assertTrue(host.top() instanceof ShoppingCartActivity);
		assertEquals("2", ShoppingCartAPI.getNum());

		host.top().finish();
		host.step();
		presell.findViewById(R.id.btn_top_bar_back).performClick();
		host.step();
		assertTrue(host.top() instanceof AroundStoreActivity);
		assertEquals("0", ShoppingCartAPI.getNum());
	}
}
