/*
 * Drives a store's goods page against the local test server from Host, pressing the add and reduce
 * buttons of goods rows and checking the row's count, the cart's totals, toasts and limit prompts.
 * Before each test, setUp resets the server, the cart, the static goodsId set, the toasts and the
 * global cache, because each of these survives from one test to the next. order changes the
 * server's data outside the app, either before a page loads or before a pull to refresh, so stock
 * and bought marks reach the list. The store, category, row, click and text helpers come from
 * GoodsTest.
 */
package com.obtetor.shop.goods;

import static com.obtetor.shop.goods.GoodsTest.cartBar;
import static com.obtetor.shop.goods.GoodsTest.category;
import static com.obtetor.shop.goods.GoodsTest.click;
import static com.obtetor.shop.goods.GoodsTest.row;
import static com.obtetor.shop.goods.GoodsTest.store;
import static com.obtetor.shop.goods.GoodsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obtetor.common.data.MGlobalDataCache;
import com.obtetor.common.views.XListView;
import com.obtetor.shop.Host;
import com.obtetor.shop.active.EventDetailActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.goods.adapter.GoodsAdapter;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * B7: adding and removing goods in the local cart (GoodsAddReduceView), with the stock rule and the
 * two kinds of purchase limit, on a store's goods list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CartRulesTest {

	/**
	 * Posted as key with each order and saved as the app's auth key by logIn, so both act for the
	 * same member.
	 */
	static final String KEY = "5f2b8c0e9a7d4c3b8e1f6a2d9c7b4e10";

	final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		// The server's data is reset first, so every test starts from the same stock, limits and
		// events.
		Host.server().reset();
		ShoppingCartAPI.clearGoods();
		GoodsAdapter.goodsId.clear();
		ShadowToast.reset();
		MGlobalDataCache.clearData();
	}

	/** An order of the seed member placed at the server (it lowers the stock and marks limited goods bought). */
	static void order(String cartId) throws Exception {
		// Posts a buy step for store 1 as a form body, outside the app, so only the app's next
		// load shows its effect.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.PORT + "/mobile/index.php")
				.openConnection();
		c.setDoOutput(true);
		String body = "act=member_buy&op=buy_step&store_id=1&address_id=1&pay_name=offline&key=" + KEY
				+ "&cart_id=" + URLEncoder.encode(cartId, "UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next() return the whole reply at once.
			String reply = s.useDelimiter("\\A").next();
			// A refused order fails the test here, so a later limit check never runs on stale
			// stock.
			assertTrue(reply, reply.contains("\"err_code\":0"));
		}
	}

	static void logIn() {
		UserAPI.saveAuthKey(KEY);
		UserAPI.saveMemberId("1");
	}

	/**
	 * A row at zero hides its count, so a count that is not visible is read as "0" instead of its
	 * leftover text.
	 */
	static String count(AroundStoreActivity store, String goods) {
		TextView num = row(store, goods).findViewById(R.id.tv_goods_count);
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "0";
	}

	@Test
	public void addAndReduceChangeTheCartAndTheCountsItShows() {
		AroundStoreActivity store = store(host);
		category(host, store, "酒水饮料", "可乐 330ml");
		click(host, store, "可乐 330ml", R.id.iv_goods_add);
		click(host, store, "可乐 330ml", R.id.iv_goods_add);
		click(host, store, "天然矿泉水", R.id.iv_goods_add);
		click(host, store, "可乐 330ml", R.id.iv_goods_reduce);
		// Two cola adds, one water add and one cola reduce leave 1 cola and 1 water, so the cart
		// holds 2 goods in all.
		assertEquals("1", count(store, "可乐 330ml"));
		assertEquals("2", ShoppingCartAPI.getNum());
		assertEquals("5.0", ShoppingCartAPI.getPrice());
		// the SHOPPINGCART_CHANGE broadcast updates the cart bar and the category's badge
		assertTrue(host.runUntil(() -> cartBar(store).startsWith("2"), 5000));
		assertNotNull(text(store.findViewById(R.id.lv_goods_cate), "2"));

		click(host, store, "可乐 330ml", R.id.iv_goods_reduce);
		click(host, store, "天然矿泉水", R.id.iv_goods_reduce);
		assertEquals("0", count(store, "可乐 330ml"));
		// At zero the row also hides its reduce button, so the count cannot go below zero.
		assertEquals(View.GONE, row(store, "可乐 330ml").findViewById(R.id.iv_goods_reduce).getVisibility());
		assertEquals("0", ShoppingCartAPI.getNum());
		assertTrue(host.runUntil(() -> cartBar(store).startsWith("0"), 5000));
	}

	@Test
	public void stockLeftAfterOrdersBoundsTheQuantity() throws Exception {
		// The stock is taken by an order before the page loads, so the list arrives with the oil
		// already capped at 2.
		order("1022|18,1013|1");
		AroundStoreActivity store = store(host);
		category(host, store, "粮油调味", "花生油 5L");
		click(host, store, "花生油 5L", R.id.iv_goods_add);
		click(host, store, "花生油 5L", R.id.iv_goods_add);
		click(host, store, "花生油 5L", R.id.iv_goods_add);
		// The third add is refused with a toast, and the count and cart both stay at 2.
		assertEquals("库存不足！", ShadowToast.getTextOfLatestToast());
		assertEquals("2", count(store, "花生油 5L"));
		assertEquals("2", ShoppingCartAPI.getNum());
	}

	@Test
	public void storeLimitCapsEachGoodsAndTheKindsOfLimitedGoods() {
		AroundStoreActivity store = store(host);
		category(host, store, "乳品烘焙", "原味酸奶");
		click(host, store, "原味酸奶", R.id.iv_goods_add);

		category(host, store, "粮油调味", "五常大米");
		// goods_limit_num 1 of the rice
		click(host, store, "五常大米", R.id.iv_goods_add);
		click(host, store, "五常大米", R.id.iv_goods_add);
		// The second click is refused, and the row shows its per-goods limit instead.
		assertEquals("1", count(store, "五常大米"));
		TextView prompt = row(store, "五常大米").findViewById(R.id.tv_goods_adapter_restriction_prompt);
		assertTrue(prompt.isShown());
		assertTrue(prompt.getText().toString(), prompt.getText().toString().contains("1件"));

		// store_goods_limit 2: yoghurt and rice already take both kinds
		click(host, store, "土鸡蛋", R.id.iv_goods_add);
		assertEquals("最多只能购买2种限购商品！", ShadowToast.getTextOfLatestToast());
		// The egg would be a third limited kind, so the add is refused before the cart changes.
		assertEquals("0", count(store, "土鸡蛋"));
		// a kind taken out of the cart frees its place
		click(host, store, "五常大米", R.id.iv_goods_reduce);
		click(host, store, "土鸡蛋", R.id.iv_goods_add);
		assertEquals("1", count(store, "土鸡蛋"));
		// The cart now holds 1 yoghurt and 1 egg, and the rice left at zero no longer counts as a
		// kind.
		assertEquals("2", ShoppingCartAPI.getNum());
	}

	@Test
	public void aStoreLimitOfZeroLeavesTheKindsOfUserLimitedGoodsOpen() {
		// A value of 0 is set on the server, so the page loads with no cap on kinds.
		Host.server().state.store("1").addProperty("store_goods_limit", "0");
		AroundStoreActivity store = store(host);
		// in a running timed event (limit 2 a member)
		assertTrue(host.runUntil(() -> text(store, "周末水果节 距离结束") != null, 10000));
		((XListView) store.findViewById(R.id.lv_common_xlistview_list)).performItemClick(null, 1, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof EventDetailActivity
				&& text(host.top(), "烟台红富士苹果") != null, 10000));
		Activity event = host.top();
		click(host, event, "烟台红富士苹果", R.id.btn_goods_add);
		assertEquals("1", ShoppingCartAPI.getNum());
		// The store's page must resume before its categories can be clicked again.
		event.finish();
		host.step();
		// in a store category
		category(host, store, "乳品烘焙", "原味酸奶");
		click(host, store, "原味酸奶", R.id.iv_goods_add);
		// Yoghurt goes in beside the event's apple, so a limit of 0 caps nothing.
		assertEquals("1", count(store, "原味酸奶"));
	}

	@Test
	public void userLimitRefusesGoodsTheMemberHasBought() throws Exception {
		logIn();
		AroundStoreActivity store = store(host);
		category(host, store, "乳品烘焙", "原味酸奶");
		click(host, store, "原味酸奶", R.id.iv_goods_add);
		click(host, store, "原味酸奶", R.id.iv_goods_add);
		click(host, store, "原味酸奶", R.id.iv_goods_add);
		// The third add is refused by the per-goods limit; the two reduces then empty the cart
		// before the order.
		assertEquals("2", count(store, "原味酸奶"));
		click(host, store, "原味酸奶", R.id.iv_goods_reduce);
		click(host, store, "原味酸奶", R.id.iv_goods_reduce);

		// once an order has it, the list (pulled to refresh) marks it bought and it can't be added again
		order("1013|1,1011|1");
		XListView list = store.findViewById(R.id.lv_common_xlistview_list);
		// The wrapped adapter is kept, because a completed reload shows up as a new adapter
		// instance.
		ListAdapter before = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		GoodsTest.pull(host, list);
		assertTrue(host.runUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != before, 10000));
		click(host, store, "原味酸奶", R.id.iv_goods_add);
		assertEquals("0", count(store, "原味酸奶"));
		assertNotNull(text(row(store, "原味酸奶"), "您已购买过该限购商品"));
		// The refused add leaves no yoghurt entry in the cart at all.
		assertNull(ShoppingCartAPI.getModelById("1013"));
	}
}
