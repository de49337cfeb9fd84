/*
 * Robolectric tests of the app's first screens. Each test launches LocationActivity through Host
 * and runs the looper until HomeTabActivity is on top. From there the tests work the tabs, the
 * address popup, the map picker, push broadcasts and the exit dialog. Results are checked through
 * BusinessAPI and StoreAPI ids, MDataAccess keys and Robolectric shadows. The lat, lon and address
 * system properties steer the location fix; tearDown clears them. setUp resets the server and
 * empties the cart. Private HomeTabActivity fields such as pw_address and badgeView are read by
 * reflection through field.
 */
package com.obtetor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.obtetor.common.api.API;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.shop.address.StoreMapActivity;
import com.obtetor.shop.address.model.AddressModel;
import com.obtetor.shop.address.util.MyListItem;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundFragment;
import com.obtetor.shop.goods.HomeGoodsListActivity;
import com.obtetor.shop.goods.model.GoodsCateModel;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.localService.LocalServiceFragment_;
import com.obtetor.shop.location.LocationActivity;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.login.model.LoginModel;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.news.NewsFragment_;
import com.obtetor.shop.news.views.NewsDescIntentActivity;
import com.obtetor.shop.order.OrderDetailActivity;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.personal.MineFragment;
import com.obtetor.shop.personal.SwitchStoreActivity;
import com.obtetor.shop.shoppingcart.ShoppingCartActivity;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.StoreDetailsActivity;
import com.obtetor.shop.store.StoreSearchActivity;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.BusinessAPI;
import com.obtetor.shop.store.util.StoreAPI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: the first screens, from the launcher LocationActivity to the home tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.Spec.class })
public class HomeTest {

	// JUnit creates a new instance for each test method, so each test gets its own Host with its
	// own activity stack and looper control.
	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.server().reset();
		// The cart is reached through static calls, so it is emptied here. Otherwise the badge
		// count and the cart-cleared check would depend on which tests ran before.
		ShoppingCartAPI.clearGoods();
	}

	@After
	public void tearDown() {
		// System properties are JVM-wide. A lat, lon or address set by one test would otherwise
		// steer the location fix of every later test.
		System.clearProperty("lat");
		System.clearProperty("lon");
		System.clearProperty("address");
		// a waiting dialog of a request still out goes with its test
		MProgressDialogUtil.cancel();
	}

	/** Job 1: locate, nearest business and its store, session and config, then the home tabs. */
	@Test
	public void startTakesTheNearestBusinessAndStoreAndOpensHome() {
		HomeTabActivity home = start();
		// A stack of size one with HomeTabActivity on top means LocationActivity has already
		// finished.
		assertEquals(1, host.stack.size());
		assertEquals("1", BusinessAPI.getBusinessId());
		assertTrue(BusinessAPI.isHasStore());
		assertEquals("1", StoreAPI.getStoreId());
		assertEquals("¥20.00元起送", ((Button) home.findViewById(R.id.btn_home_shoppingcard)).getText().toString());
		assertTrue(MDataAccess.getStringValueByKey("app_downlink").startsWith("http"));
		// the system tells OularService that the network is up: it asks for a session id
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The key is read with the default "-1". The wait lasts up to 10 s, until any other value
		// has been stored.
		assertTrue(host.runUntil(() -> !"-1".equals(MDataAccess.getStringValueByKey("sess_id", "-1")), 10000));
	}

	/** Job 1: no network at start: the dialog's "设置" opens the system settings. */
	@Test
	public void noNetworkAtStartLeadsToTheSystemSettings() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity manager report that there is no network
		// when LocationActivity starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.launch(LocationActivity.class);
		assertTrue(MDialogUtil.dialog.isShowing());
		// The button is picked by its text because the label may sit on either btn_ok or
		// btn_cancel. The next assertion still checks the picked one.
		Button settings = MDialogUtil.btn_ok.getText().toString().equals(app.getString(R.string.setting))
				? MDialogUtil.btn_ok : MDialogUtil.btn_cancel;
		assertEquals(app.getString(R.string.setting), settings.getText().toString());
		settings.performClick();
		// getNextStartedActivity returns the intent the click started, and its action must be the
		// system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	/**
	 * Jobs 1 and 2: no business near the fix: home anyway, the neighbourhood tab shows
	 * MainNoBusinessFragment ("see more" lists stores), and a retry at a served point swaps in
	 * MainBusinessFragment.
	 */
	@Test
	public void noBusinessNearShowsTheNoBusinessViewAndRetryFindsOne() {
		// With the fix at 30.0, 100.0, the lookup finds no business, so getBusinessId returns "-1"
		// once home is reached.
		System.setProperty("lat", "30.0");
		System.setProperty("lon", "100.0");
		HomeTabActivity home = start();
		assertEquals("-1", BusinessAPI.getBusinessId());
		clickTab(home, 2);
		home.findViewById(R.id.btn_top_bar_back).performClick();
		// The locate button in the address popup fetches the position again. The wait then expects
		// the neighbourhood tab to hold MainNoBusinessFragment.
		popup(home).getContentView().findViewById(R.id.btn_address_no_login_location).performClick();
		assertTrue(host.runUntil(() -> shown(home) instanceof MainNoBusinessFragment, 10000));

		shown(home).getView().findViewById(R.id.btn_main_no_business_see_more).performClick();
		// step lets the queued start run, so SwitchStoreActivity is on top. Finishing it and
		// stepping again brings home back before the retry.
		host.step();
		assertTrue(host.top() instanceof SwitchStoreActivity);
		host.top().finish();
		host.step();

		// With the properties cleared, the retry locates at the default point, which the first
		// test shows is served by business 1 and store 1.
		System.clearProperty("lat");
		System.clearProperty("lon");
		shown(home).getView().findViewById(R.id.btn_main_no_business_retry).performClick();
		assertTrue(host.runUntil(() -> shown(home) instanceof MainBusinessFragment, 10000));
		assertTrue(host.runUntil(() -> "1".equals(BusinessAPI.getBusinessId()) && "1".equals(StoreAPI.getStoreId()), 10000));
	}

	/** Job 2: the four tabs, the top bar's store details and search, the cart button and badge, tab_num. */
	@Test
	public void homeTabsTopBarCartAndTabNum() {
		HomeTabActivity home = start();
		TabHost tabs = home.findViewById(android.R.id.tabhost);
		// The order of this array is the tab order; each tab index must show exactly this fragment
		// class.
		Class<?>[] expected = { NewsFragment_.class, LocalServiceFragment_.class, AroundFragment.class, MineFragment.class };
		assertEquals(expected.length, tabs.getTabWidget().getTabCount());
		for (int i = 0; i < expected.length; i++) {
			clickTab(home, i);
			assertEquals(expected[i], shown(home).getClass());
		}
		clickTab(home, 2);
		// On tab 2 the top bar's back button holds the delivery address, marked by "送至：".
		assertTrue(((TextView) home.findViewById(R.id.btn_top_bar_back)).getText().toString().contains("送至："));
		home.findViewById(R.id.btn_top_bar_right).performClick();
		assertTrue(backFrom(StoreSearchActivity.class));
		home.findViewById(R.id.tv_top_bar).performClick();
		assertTrue(backFrom(StoreDetailsActivity.class));

		// With an empty cart the first click only shows the main_add_goods toast. After two units
		// are added and sendShoppingCartChange is sent, the badge becomes visible with "2".
		Button cart = home.findViewById(R.id.btn_home_shoppingcard);
		cart.performClick();
		assertEquals(app.getString(R.string.main_add_goods), ShadowToast.getTextOfLatestToast());
		GoodsModel goods = new GoodsModel();
		goods.goods_id = "1001";
		goods.goods_name = "烟台红富士苹果 约1kg";
		goods.goods_price = "12.80";
		goods.goods_unit = "份";
		goods.add_num = 2;
		ShoppingCartAPI.addGood(goods);
		API.sendShoppingCartChange(home);
		host.run(100);
		TextView badge = badge(home);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		cart.performClick();
		host.step();
		// A second click can go two ways: straight to the cart, or to a notice dialog first.
		// Either way backFrom must then see ShoppingCartActivity.
		if (!(host.top() instanceof ShoppingCartActivity)) {
			// outside the store's hours the cart opens after the notice
			MDialogUtil.btn_ok.performClick();
		}
		assertTrue(backFrom(ShoppingCartActivity.class));

		// FLAG_ACTIVITY_NEW_TASK is needed because the intent starts from the application context.
		// The check reads the TabHost taken earlier, so it passes only if the running
		// HomeTabActivity switches to tab 3.
		app.startActivity(new Intent(app, HomeTabActivity.class).putExtra("tab_num", 3)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.step();
		assertEquals(3, tabs.getCurrentTab());
	}

	/**
	 * Job 3, logged out: the city spinner over the region data, the detail field and the map
	 * point picker; the chosen point's business and store replace the old ones and the cart is
	 * cleared.
	 */
	@Test
	public void addressPopupMapPointChangesBusinessAndClearsTheCart() {
		HomeTabActivity home = start();
		GoodsModel goods = new GoodsModel();
		goods.goods_id = "1001";
		goods.add_num = 1;
		// One good is placed in the cart so that isHasGoods returning false at the end shows that
		// the point change emptied it.
		ShoppingCartAPI.addGood(goods);
		clickTab(home, 2);
		home.findViewById(R.id.btn_top_bar_back).performClick();
		View content = popup(home).getContentView();
		Spinner city = content.findViewById(R.id.tv_address_city);
		List<String> cities = new ArrayList<String>();
		for (int i = 0; i < city.getCount(); i++) {
			cities.add(((MyListItem) city.getItemAtPosition(i)).getName());
		}
		// The city spinner lists three names, including 苏州市 and 北京市, and starts on 苏州市.
		assertEquals(3, cities.size());
		assertTrue(cities.toString(), cities.contains("苏州市") && cities.contains("北京市"));
		assertEquals("苏州市", ((MyListItem) city.getSelectedItem()).getName());
		city.setSelection(cities.indexOf("北京市"));
		// The short run lets the spinner's selection take effect before the detail text is typed
		// and the map opens.
		host.run(100);
		((EditText) content.findViewById(R.id.et_particular_address)).setText("王府井");
		content.findViewById(R.id.btn_no_login_map).performClick();
		host.step();
		StoreMapActivity map = (StoreMapActivity) host.top();
		ListView places = map.findViewById(R.id.lv_store_map_places);
		// The map's place list fills asynchronously, so the test waits up to 5 s for at least one
		// row.
		assertTrue(host.runUntil(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0, 5000));
		// The first place is chosen and confirmed. The test expects business "2", store "3", post
		// latitude "39.9149" and a top bar that names 王府井步行街.
		places.performItemClick(null, 0, 0);
		map.findViewById(R.id.btn_store_map_sure).performClick();
		assertTrue(host.runUntil(() -> "2".equals(BusinessAPI.getBusinessId()) && "3".equals(StoreAPI.getStoreId()), 10000));
		assertEquals("39.9149", LocationUtil.getPostLat());
		assertFalse(ShoppingCartAPI.isHasGoods());
		assertTrue(((TextView) home.findViewById(R.id.btn_top_bar_back)).getText().toString().contains("王府井步行街"));
	}

	/** Job 3, logged in: the member's saved addresses; choosing one looks up its business. */
	@Test
	public void addressPopupListsTheMembersAddresses() {
		LoginModel user = new LoginModel();
		user.member_id = "1";
		user.key = "5f2b8c0e9a7d4c3b8e1f6a2d9c7b4e10";
		user.member_name = "林小溪";
		// With a saved user, the popup shows the member's address list, which arrives
		// asynchronously. That is why the wait uses popupOrNull rather than popup.
		UserAPI.saveUser(user);
		HomeTabActivity home = start();
		clickTab(home, 2);
		home.findViewById(R.id.btn_top_bar_back).performClick();
		assertTrue(host.runUntil(() -> popupOrNull(home) != null && popupOrNull(home).isShowing(), 10000));
		ListView list = popup(home).getContentView().findViewById(R.id.sl_address_list);
		assertEquals(2, list.getAdapter().getCount());
		// The business is cleared before the row is chosen, so the wait for "1" shows that the
		// chosen address triggered a fresh lookup.
		BusinessAPI.clearBusiness();
		// Row 1 is expected to carry 31.2990, 120.6150, which become the post coordinates.
		list.performItemClick(null, 1, 1);
		assertEquals("31.2990", LocationUtil.getPostLat());
		assertEquals("120.6150", LocationUtil.getPostLon());
		assertTrue(host.runUntil(() -> "1".equals(BusinessAPI.getBusinessId()), 10000));

		// an address added as the only one is taken without the list once; the next tap lists it
		Host.server().state.memberById("1").addresses.remove(0);
		// After the server is left with one address, addressChange and the result with the new
		// model are fed in. The next tap must leave the popup closed even after 1.5 s; the tap
		// after that must open it.
		MDataAccess.saveValueByKey("addressChange", true);
		AddressModel added = new AddressModel();
		added.address = "人民路100号";
		added.point_lat = "31.2990";
		added.point_lng = "120.6150";
		home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("model", added));
		home.findViewById(R.id.btn_top_bar_back).performClick();
		host.run(1500);
		assertFalse(popupOrNull(home).isShowing());
		home.findViewById(R.id.btn_top_bar_back).performClick();
		assertTrue(host.runUntil(() -> popupOrNull(home).isShowing(), 10000));
	}

	/** Job 3: a fix whose address is only the city's name: the top bar, the current location and a located point. */
	@Test
	public void anAddressThatIsOnlyTheCityName() {
		System.setProperty("address", "苏州市");
		HomeTabActivity home = start();
		clickTab(home, 2);
		// When the address is only the city name, nothing follows the "送至：" label in the top bar.
		assertEquals("  送至： ", ((TextView) home.findViewById(R.id.btn_top_bar_back)).getText().toString());
		home.findViewById(R.id.btn_top_bar_back).performClick();
		EditText detail = popup(home).getContentView().findViewById(R.id.et_particular_address);
		// Tapping the current-location row closes the popup without filling the detail. A later
		// result under request code 6 with a province-and-city address also leaves the detail
		// empty.
		popup(home).getContentView().findViewById(R.id.ll_no_login_location_current).performClick();
		assertTrue(host.runUntil(() -> !popupOrNull(home).isShowing(), 10000));
		assertEquals("", detail.getText().toString());
		home.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("lat", "31.2990")
				.putExtra("lon", "120.6200").putExtra("address", "江苏省苏州市"));
		assertEquals("", detail.getText().toString());
	}

	/** Job 4: the business home page lists the store's categories; one opens its goods list. */
	@Test
	public void businessHomeCategoryOpensItsGoodsList() {
		HomeTabActivity home = start();
		clickTab(home, 2);
		home.findViewById(R.id.btn_top_bar_back).performClick();
		popup(home).getContentView().findViewById(R.id.btn_address_no_login_location).performClick();
		// The 1.5 s run lets the locate request answer while AroundFragment is still the shown
		// fragment.
		host.run(1500);
		// the business answered while AroundFragment was shown: it is swapped in on the next visit
		clickTab(home, 3);
		clickTab(home, 2);
		assertTrue(shown(home) instanceof MainBusinessFragment);
		ListView cates = shown(home).getView().findViewById(R.id.lv_common_scroll_cate_list);
		assertTrue(host.runUntil(() -> cates.getAdapter() != null && cates.getAdapter().getCount() > 2, 10000));
		// switching to the store the service found loads the page again, with one goods grid
		Object loaded = cates.getAdapter();
		StoreModel other = new StoreModel();
		other.store_id = "3";
		other.point_lat = "39.9250";
		other.point_lng = "116.4340";
		// Sending store 3 shows a confirmation dialog. Pressing its ok button must reload the
		// categories.
		API.sendStoreChangeToast(home, other);
		assertTrue(host.runUntil(() -> MDialogUtil.dialog != null && MDialogUtil.dialog.isShowing(), 5000));
		MDialogUtil.btn_ok.performClick();
		assertTrue(host.runUntil(() -> cates.getAdapter() != loaded, 10000));
		assertEquals(1, ((ViewGroup) shown(home).getView().findViewById(R.id.fl_content_container_goods)).getChildCount());
		GoodsCateModel third = (GoodsCateModel) cates.getAdapter().getItem(2);
		assertEquals("1", third.store_id);
		// Clicking row 2 must open HomeGoodsListActivity. Its "model" extra must hold the same
		// category, compared by stc_id.
		cates.performItemClick(null, 2, 2);
		host.step();
		assertTrue(host.top() instanceof HomeGoodsListActivity);
		GoodsCateModel cate = (GoodsCateModel) host.top().getIntent().getSerializableExtra("model");
		assertEquals(third.stc_id, cate.stc_id);
	}

	/** Job 5: the push client id is kept and sent as cid; order and news pushes become notifications. */
	@Test
	public void pushClientIdIsSentAndPushesNotify() {
		start();
		// the device's notification sound, which the receiver plays
		Uri sound = Uri.parse("content://media/internal/audio/media/1");
		// ShadowMediaPlayer fails to prepare a data source unless MediaInfo was added for it, so
		// both the set sound and the default notification URI are registered.
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, sound);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
		String clientId = MDataAccess.getStringValueByKey("clientid");
		// The client id is stored as 32 characters and must appear as the cid parameter of
		// outgoing requests.
		assertEquals(32, clientId.length());
		assertTrue(CommonRequestParams.getNearBusinessList("31.3", "120.6").toString().contains("cid=" + clientId));

		Intent push = new Intent("com.igexin.sdk.action.com.obtetor.shop.app_32");
		// setClass sends the broadcast straight to MessageBroadcastReceiver. The action extra
		// 10001 marks it as a payload push.
		push.setClass(app, MessageBroadcastReceiver.class);
		push.putExtra("action", 10001);
		// A payload with action "2" and info "3" must produce one notification that opens
		// OrderDetailActivity with id "3".
		push.putExtra("payload", "{\"action\":\"2\",\"info\":\"3\"}".getBytes());
		app.sendBroadcast(push);
		host.run(200);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("id"));

		// Action "007" carries an article request inside its info string. Its notification appears
		// only after an asynchronous step, so the test waits for a second one. It is read by the
		// app_name id and must open NewsDescIntentActivity with mId "1".
		push.putExtra("payload", "{\"action\":\"007\",\"info\":\"{\\\"act\\\":\\\"article\\\",\\\"op\\\":\\\"articleInfo\\\",\\\"id\\\":\\\"1\\\"}\"}".getBytes());
		app.sendBroadcast(push);
		assertTrue(host.runUntil(() -> shadowOf(nm).getAllNotifications().size() == 2, 10000));
		Intent openNews = shadowOf(shadowOf(nm).getNotification(R.string.app_name).contentIntent).getSavedIntent();
		assertEquals(NewsDescIntentActivity.class.getName(), openNews.getComponent().getClassName());
		assertEquals("1", openNews.getStringExtra("mId"));
	}

	/** Job 6: back on a root screen asks: "取消" keeps the app, "退出" stops OularService and exits. */
	@Test
	public void backOnTheRootAsksThenExits() {
		LocationActivity location = host.launch(LocationActivity.class);
		// On LocationActivity, btn_ok carries the cancel label. Clicking it must leave the
		// activity running and let the start continue to home.
		location.onBackPressed();
		assertTrue(MDialogUtil.dialog.isShowing());
		assertEquals(app.getString(R.string.cancel), MDialogUtil.btn_ok.getText().toString());
		MDialogUtil.btn_ok.performClick();
		assertFalse(location.isFinishing());
		assertTrue(host.runUntil(() -> host.top() instanceof HomeTabActivity, 30000));
		HomeTabActivity home = (HomeTabActivity) host.top();
		// volume and other keys are left to the system
		assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// On home, the back key goes through dispatchKeyEvent. The exit label is on btn_cancel,
		// and clicking it finishes home, stops OularService and kills the process, as
		// ShadowProcess records.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(MDialogUtil.dialog.isShowing());
		assertEquals(app.getString(R.string.dialog_exit), MDialogUtil.btn_cancel.getText().toString());
		MDialogUtil.btn_cancel.performClick();
		assertTrue(home.isFinishing());
		assertEquals(OularService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// ---- helpers

	private HomeTabActivity start() {
		// The start is allowed up to 30 s. The extra 300 ms lets replies that arrive after home
		// opens finish before the test reads any state.
		host.launch(LocationActivity.class);
		assertTrue(host.runUntil(() -> host.top() instanceof HomeTabActivity, 30000));
		host.run(300);
		return (HomeTabActivity) host.top();
	}

	private void clickTab(HomeTabActivity home, int index) {
		TabHost tabs = home.findViewById(android.R.id.tabhost);
		// The click goes to the tab's view rather than to setCurrentTab, so the widget's own
		// listener runs. The 200 ms run lets the fragment swap happen.
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		host.run(200);
		assertEquals(index, tabs.getCurrentTab());
	}

	private static Fragment shown(HomeTabActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	// backFrom steps once so the started screen is on top, and records whether it matches. It then
	// finishes whatever is on top and steps again. The result is true only if the screen matched
	// and home is back on top.
	private boolean backFrom(Class<?> screen) {
		host.step();
		boolean opened = screen.isInstance(host.top());
		host.top().finish();
		host.step();
		return opened && host.top() instanceof HomeTabActivity;
	}

	private static PopupWindow popupOrNull(HomeTabActivity home) {
		return (PopupWindow) field(home, "pw_address");
	}

	// popup fails the test unless the field is set and the window is showing. popupOrNull allows
	// checks on a closed or missing popup.
	private static PopupWindow popup(HomeTabActivity home) {
		PopupWindow popup = popupOrNull(home);
		assertTrue(popup != null && popup.isShowing());
		return popup;
	}

	private static TextView badge(HomeTabActivity home) {
		return (TextView) field(home, "badgeView");
	}

	private static Object field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the runtime class itself, not its superclasses. Any
			// reflection failure becomes an AssertionError, so the test fails with the cause
			// attached.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}
}
