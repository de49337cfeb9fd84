/*
 * Robolectric tests for finding and choosing a store: the nearby and visited lists, the nearby
 * tab, store search, a store's page and details, and favourite stores. Before each test the fake
 * server is reset and the cart emptied. Tests then put the device at a fixed point, log in if
 * needed, and make a store current by posting the store-info request and saving its data, as the
 * app does. Calls made outside any screen go through post(), which runs the main looper until a
 * reply or an error arrives. Switching store with goods in the cart goes through a confirmation
 * dialog that empties the cart.
 */
package com.obtetor.shop.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.shop.Host;
import com.obtetor.shop.HomeTabActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundFragment;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.personal.FavoritesActivity;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.login.model.LoginModel;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.personal.SwitchStoreActivity;
import com.obtetor.shop.personal.SwitchStoreListFragment;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.model.JsonStoreInfoModel;
import com.obtetor.shop.store.util.StoreAPI;

import com.loopj.android.http.RequestParams;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopState;

/** The stores issue: nearby stores and switching, store search, a store's page, its details, favourites. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	/**
	 * One Host per test; the static server behind it is reset in setUp.
	 */
	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.server().reset();
		// Emptying the cart matters because several tests check that a switch empties it, starting
		// from goods they added themselves.
		ShoppingCartAPI.clearGoods();
	}

	// ---- helpers

	/** The device's fix and the posted (delivery) point, as OularService saves them. */
	private static void placeAt(String lat, String lon, String city) {
		// Writes one point as both the device fix and the delivery point, so tests need not set
		// the two apart. The address is the city followed by a fixed street.
		LocationUtil.saveLat(lat);
		LocationUtil.saveLon(lon);
		LocationUtil.savePostLat(lat);
		LocationUtil.savePostLon(lon);
		LocationUtil.saveCity(city);
		LocationUtil.saveAddress(city + "人民路100号");
	}

	/** The seed member, saved as the login screen saves it. */
	private static void logIn() {
		// Saves the same member and key as MineTest.login().
		LoginModel user = new LoginModel();
		user.member_id = "1";
		user.key = "5f2b8c0e9a7d4c3b8e1f6a2d9c7b4e10";
		user.member_name = "林小溪";
		UserAPI.saveLoginAccount("13800000000");
		UserAPI.saveUser(user);
	}

	/** Posts through the app's HttpResponse and waits for the reply (the model, or the error). */
	private static Object post(Class<?> cls, RequestParams params) {
		// A one-element array lets the anonymous handler pass the reply back; a null slot means no
		// reply yet.
		final Object[] reply = new Object[1];
		new HttpResponse(RuntimeEnvironment.getApplication()).postData(cls, params, new RequestDataHandler() {
			@Override
			public void onSuccess(Object obj) {
				// Success stores the parsed model and failure stores the ResultModel, so callers
				// cast to whichever they expect.
				reply[0] = obj;
			}

			@Override
			public void onFail(ResultModel error) {
				reply[0] = error;
			}
		});
		// Up to 500 rounds of 20 ms looper time plus 20 ms real sleep, about ten seconds at most.
		// The real sleep gives work off the main thread time to finish, and idling delivers it. On
		// timeout the method returns null.
		for (int i = 0; i < 500 && reply[0] == null; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(20);
		}
		return reply[0];
	}

	/** Makes the store current the way the app does: store/storeInfo, then StoreAPI.saveStore. */
	private static void useStore(String storeId) {
		// The id is saved first; getStoreInfo takes no store argument, so the request is expected
		// to use the saved id.
		StoreAPI.saveStoreId(storeId);
		// A failed request makes this cast throw ClassCastException, and a timeout throws
		// NullPointerException.
		StoreAPI.saveStore(((JsonStoreInfoModel) post(JsonStoreInfoModel.class, CommonRequestParams.getStoreInfo())).data);
	}

	private static void putInCart(String goodsId, String cateId, int num) {
		GoodsModel goods = new GoodsModel();
		goods.goods_id = goodsId;
		goods.cate_id = cateId;
		goods.add_num = num;
		// Every cart good is priced 5.00.
		goods.goods_price = "5.00";
		ShoppingCartAPI.addGood(goods);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
			// Interruption is rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The home tabs with the nearby tab chosen before the home's own location and business replies
	 * have come (so the tab keeps its store list), once those replies have been handled.
	 */
	private ListView showAroundTab() {
		HomeTabActivity home = host.launch(HomeTabActivity.class);
		home.setCurrentTab(2);
		// Waits up to fifteen seconds for both the fresh flag in MDataAccess and a store row on
		// screen. The extra 500 ms lets replies still queued run, so the list is final.
		assertTrue(host.runUntil(() -> MDataAccess.getBooleanValueByKey("fresh") && shows("石路店"), 15000));
		host.run(500);
		// The nearby fragment is tagged "2", its tab index.
		AroundFragment around = (AroundFragment) home.getSupportFragmentManager().findFragmentByTag("2");
		return (ListView) around.getView().findViewById(R.id.lv_common_xlistview_list);
	}

	/** The list inside the container (a fragment's list). */
	private static ListView list(Activity activity, int containerId) {
		// Fragments reuse one list id, so the lookup starts from the container to get the right
		// list when a screen holds two.
		return (ListView) activity.findViewById(containerId).findViewById(R.id.lv_common_xlistview_list);
	}

	/** The next screen the app asked for (not yet built by the host). */
	private static Intent nextStarted() {
		// peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity. The
		// message makes a missing start clear.
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertNotNull("nothing started", next);
		return next;
	}

	private static String textsOf(View view) {
		StringBuilder texts = new StringBuilder();
		Host.collectTexts(view, texts);
		return texts.toString();
	}

	private boolean shows(String text) {
		return host.screenTexts().contains(text);
	}

	/** Clicks the row of list whose texts hold text. */
	private void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh with a null convertView, so every position is searched, not
			// just the ones laid out.
			View row = list.getAdapter().getView(i, null, list);
			if (textsOf(row).contains(text)) {
				// Passes the built row and the adapter's id, so listeners get real values for
				// both.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// Naming the text makes it clear which row was missing.
		throw new AssertionError("no row with " + text);
	}

	// ---- job 1: nearby stores and switching

	@Test
	public void switchStoreListsNearbyAndVisitedStoresAndSwitchesOnceTheCartIsGivenUp() {
		// Store 1 is current, store 3 is recorded as visited, and the cart holds goods, so the
		// switcher has history and a cart to guard.
		placeAt("31.2990", "120.6200", "苏州");
		logIn();
		useStore("1");
		// a visit as the business tab records it feeds the history
		post(ResultModel.class, CommonRequestParams.getRecordMsg("3"));
		putInCart("1001", "101", 2);
		SwitchStoreActivity switcher = host.launch(SwitchStoreActivity.class);
		assertTrue(host.runUntil(() -> shows("石路店") && shows("朝阳门店"), 10000));
		ListView history = list(switcher, R.id.fl_order_history_activity_container);
		ListView nearby = list(switcher, R.id.fl_order_list_activity_container);
		// History holds the single recorded visit; nearby holds the two stores in reach of the
		// fix.
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(2, nearby.getAdapter().getCount());
		// nearest first, with the delivery plan's price text, time, fee and distance
		String first = textsOf(nearby.getAdapter().getView(0, null, nearby));
		String second = textsOf(nearby.getAdapter().getView(1, null, nearby));
		assertTrue(first, first.contains("人民路店") && first.contains("20.00起送满49.00免运费") && first.contains("米"));
		assertTrue(second, second.contains("满39.00免运费\n40分钟送达\n4.00元配送费") && second.contains("2.3公里"));
		// Tapping store 2 with goods in the cart opens the confirmation and keeps the goods. OK
		// then saves store 2, empties the cart, starts the home tabs and finishes the switcher.
		tapRow(nearby, "石路店");
		assertTrue(MDialogUtil.dialog.isShowing());
		assertTrue(ShoppingCartAPI.isHasGoods());
		MDialogUtil.btn_ok.performClick();
		assertEquals("2", StoreAPI.getStoreId());
		assertFalse(ShoppingCartAPI.isHasGoods());
		assertEquals(HomeTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(switcher.isFinishing());
	}

	@Test
	public void aHistoryListOpenedOfflineLoadsTheVisitedStoresOnceTheNetworkIsBack() {
		placeAt("31.2990", "120.6200", "苏州");
		logIn();
		post(ResultModel.class, CommonRequestParams.getRecordMsg("3"));
		// The fragment is created while offline and the network returns right after; the visited
		// list must still load once online.
		host.online(false);
		FragmentActivity holder = host.launch(FragmentActivity.class);
		holder.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, SwitchStoreListFragment.newInstance(true)).commit();
		holder.getSupportFragmentManager().executePendingTransactions();
		host.online(true);
		ListView history = holder.findViewById(R.id.lv_common_xlistview_list);
		assertTrue(host.runUntil(() -> history.getAdapter() != null, 10000));
		assertEquals(1, history.getAdapter().getCount());
		assertTrue(textsOf(history.getAdapter().getView(0, null, history)).contains("朝阳门店"));
	}

	@Test
	public void aroundTabRefusesAClosedStoreAndKeepsTheCartUntilTheSwitchIsConfirmed() {
		placeAt("31.2990", "120.6200", "苏州");
		ListView stores = showAroundTab();
		// Store 3 is current with one good in the cart. Tapping a closed store only shows a toast
		// and changes neither the store nor the cart.
		useStore("3");
		putInCart("3001", "301", 1);
		tapRow(stores, "石路店");
		assertEquals("该店铺暂时停业，请选择其他店铺下单", ShadowToast.getTextOfLatestToast());
		assertEquals("3", StoreAPI.getStoreId());
		assertTrue(ShoppingCartAPI.isHasGoods());
		// An open store goes through the same confirmation as on the switch screen, but from this
		// tab the store page opens rather than the home tabs.
		tapRow(stores, "人民路店");
		assertTrue(MDialogUtil.dialog.isShowing());
		assertTrue(ShoppingCartAPI.isHasGoods());
		MDialogUtil.btn_ok.performClick();
		assertEquals("1", StoreAPI.getStoreId());
		assertFalse(ShoppingCartAPI.isHasGoods());
		assertEquals(AroundStoreActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void outOfReachTheListFallsBackToTheCitysStoresThenToTemplateStoresThatCannotTakeOrders() {
		// A point out of every store's reach, in a city that has stores, falls back to that city's
		// stores: store 3 is listed and no template store is.
		placeAt("40.5000", "117.5000", "北京");
		host.launch(SwitchStoreActivity.class);
		assertTrue(host.runUntil(() -> shows("朝阳门店"), 10000));
		assertFalse(shows("示范店"));
		// In a city with no stores, template stores are listed. Choosing one saves it with the
		// template flag and type 1, and a toast says it cannot take orders.
		placeAt("29.6500", "91.1300", "拉萨");
		SwitchStoreActivity switcher = host.launch(SwitchStoreActivity.class);
		assertTrue(host.runUntil(() -> shows("示范店"), 10000));
		tapRow(list(switcher, R.id.fl_order_list_activity_container), "示范店");
		assertEquals("4", StoreAPI.getStoreId());
		assertTrue(StoreAPI.getTemplateStore());
		assertEquals(1, StoreAPI.getStoreType());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("该店铺暂不能下单"));
		// the store page's cart refuses too
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the home tabs the switch asked for are not built here
		}
		putInCart("4001", "401", 1);
		AroundStoreActivity store = host.launch(AroundStoreActivity.class);
		host.run(500);
		store.findViewById(R.id.btn_goods_order).performClick();
		// The order button shows the template-store message instead of opening a screen.
		assertTrue(host.screenTexts().contains("当前为模板店，无法下单"));
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	// ---- job 2: store search

	@Test
	public void storeSearchByNameOpensTheStoreThatWasHit() {
		placeAt("31.2990", "120.6200", "苏州");
		StoreSearchActivity search = host.launch(StoreSearchActivity.class);
		EditText keyword = (EditText) search.findViewById(R.id.et_search_bar_view_keyword);
		keyword.setText("石路");
		search.findViewById(R.id.btn_search_top_view_search).performClick();
		assertTrue(host.runUntil(() -> shows("石路店"), 10000));
		ListView results = list(search, R.id.fl_goods_search_activity_container);
		// A name search lists only the matching stores.
		assertFalse(shows("人民路店"));
		// a search without hits says so and empties the list
		keyword.setText("火星");
		search.findViewById(R.id.btn_search_top_view_search).performClick();
		// Waits for the previous hit to leave the screen before reading the toast.
		assertTrue(host.runUntil(() -> !shows("石路店"), 10000));
		assertEquals("没有找到相关店铺", ShadowToast.getTextOfLatestToast());
		keyword.setText("石路");
		search.findViewById(R.id.btn_search_top_view_search).performClick();
		assertTrue(host.runUntil(() -> shows("石路店"), 10000));
		// results was looked up before the empty search and is tapped now, so the list view must
		// stay in place across searches.
		tapRow(results, "石路店");
		// Tapping a hit makes that store current and opens its page.
		assertEquals("2", StoreAPI.getStoreId());
		assertEquals(AroundStoreActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	// ---- job 3: a store's page

	@Test
	public void storePageShowsNoticeCategoriesWithCartCountsAndTheChosenCategorysGoods() {
		placeAt("31.2990", "120.6200", "苏州");
		useStore("1");
		// Three goods of category 103 in the cart give the category row at position 3 its count of
		// 3.
		putInCart("1021", "103", 3);
		AroundStoreActivity store = host.launch(AroundStoreActivity.class);
		assertTrue(host.runUntil(() -> shows("粮油调味"), 10000));
		assertTrue(shows("满49元免配送费，下单后30分钟送达"));
		ListView categories = (ListView) store.findViewById(R.id.lv_goods_cate);
		assertTrue(textsOf(categories.getAdapter().getView(3, null, categories)).contains("3"));
		// Choosing a category shows only that category's goods, with the per-order limit note.
		tapRow(categories, "粮油调味");
		assertTrue(host.runUntil(() -> shows("五常大米 5kg"), 10000));
		assertTrue(shows("大米每单限购1件"));
		assertFalse(shows("烟台红富士苹果"));
		// The store's banner area opens the details screen.
		store.findViewById(R.id.llt_store_adv).performClick();
		assertEquals(StoreDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void storePageOfAStoreTheServerNoLongerHasShowsNoCategoriesAndNoNetworkError() {
		useStore("1");
		// Removes store 1 from the fake server after it was saved as current, so the page asks for
		// a store that is gone.
		Host.server().state.stores.removeIf(s -> "1".equals(ShopState.str(s, "store_id")));
		AroundStoreActivity store = host.launch(AroundStoreActivity.class);
		ListView categories = (ListView) store.findViewById(R.id.lv_goods_cate);
		assertTrue(host.runUntil(() -> categories.getAdapter() != null, 10000));
		// The page must still set an empty category adapter and must show no network-error text.
		assertEquals(0, categories.getAdapter().getCount());
		assertFalse(shows("网络不给力"));
	}

	// ---- job 4: store details

	@Test
	public void storeDetailsShowTheStoreAndAMemberCanUnfavouriteAndFavouriteIt() {
		placeAt("31.2990", "120.6200", "苏州");
		logIn();
		useStore("1");
		// Store 1 is favourited beforehand, so the first top-bar click removes it and the second
		// adds it back.
		post(ResultModel.class, CommonRequestParams.getStoreFavorites("1", "store"));
		StoreDetailsActivity details = host.launch(StoreDetailsActivity.class);
		// Either the address or the notice counts as the details having loaded.
		assertTrue(host.runUntil(() -> shows("人民路200号") || shows("满49元免配送费"), 10000));
		String texts = host.screenTexts();
		// Delivery time, minimum order and fee are shown with their units added.
		assertEquals("30分钟", ((TextView) details.findViewById(R.id.tv_store_details_transport_time)).getText().toString());
		assertEquals("20.00元", ((TextView) details.findViewById(R.id.tv_store_details_transport_price)).getText().toString());
		assertEquals("5.00元", ((TextView) details.findViewById(R.id.tv_store_details_distribution_rates)).getText().toString());
		assertTrue(texts, texts.contains("配送时间：08:30 —— 21:30"));
		assertTrue(texts, texts.contains("营业时间：08:00--22:00"));
		assertTrue(texts, texts.contains("街坊便利(人民路店)"));
		// The member is read from server state, where favourites are kept as "type:id" strings, so
		// each click's effect is checked there directly.
		ShopState.Member member = Host.server().state.memberById("1");
		details.findViewById(R.id.btn_top_bar_right).performClick();
		assertTrue(host.runUntil(() -> !member.favorites.contains("store:1"), 10000));
		// Runs the looper 200 ms more before the toast is read.
		host.run(200);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.btn_top_bar_right).performClick();
		assertTrue(host.runUntil(() -> member.favorites.contains("store:1"), 10000));
		host.run(200);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callingTheStoreDialsTheChosenNumber() {
		useStore("1");
		StoreDetailsActivity details = host.launch(StoreDetailsActivity.class);
		assertTrue(host.runUntil(() -> shows("0512-65230001"), 10000));
		details.findViewById(R.id.tv_store_details_phone).performClick();
		// step() lets the numbers dialog show before its static list is read.
		host.step();
		ListView numbers = MDialogUtil.lv_dialog;
		assertEquals(3, numbers.getAdapter().getCount());
		// Clicks the third number, then OK in the confirmation, which must dial exactly that
		// number.
		numbers.getChildAt(2).findViewById(R.id.dialog_tv_item_info).performClick();
		host.step();
		MDialogUtil.btn_ok.performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912340001", dial.getDataString());
	}

	// ---- job 5: favourite stores

	@Test
	public void favouriteStoresAreListedAndOneIsOpenedAsTheCurrentStore() {
		placeAt("31.2990", "120.6200", "苏州");
		logIn();
		useStore("1");
		// Store 3 is a favourite while store 1 is current with goods in the cart, so opening store
		// 3 needs the confirmation.
		post(ResultModel.class, CommonRequestParams.getStoreFavorites("3", "store"));
		putInCart("1001", "101", 1);
		FavoritesActivity favourites = host.launch(FavoritesActivity.class);
		assertTrue(host.runUntil(() -> shows("朝阳门店"), 10000));
		tapRow((ListView) favourites.findViewById(R.id.lv_common_xlistview_list), "朝阳门店");
		// Confirming makes store 3 current, empties the cart and opens its store page.
		MDialogUtil.btn_ok.performClick();
		assertEquals("3", StoreAPI.getStoreId());
		assertFalse(ShoppingCartAPI.isHasGoods());
		assertEquals(AroundStoreActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
