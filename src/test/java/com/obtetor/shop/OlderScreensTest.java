/*
 * Runs the app's older screens and several shared custom views through Host against the server,
 * with each test first resetting the server to its seed data. Screen tests start from
 * LocationActivity until HomeTabActivity is on top, then launch the screen under test and wait for
 * the server's data to appear among the shown texts. View tests build a bare Activity with
 * Robolectric, set a layout and drive the view directly, outside Host's stack. Assertions use
 * texts and ids from the seed data, so they change with it.
 */
package com.obtetor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixletec.fragmenttabstudy.tabA.AppTabAFirstFragment;
import com.obtetor.common.api.API;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.utils.MAppInfoUtil;
import com.obtetor.common.views.ActionsContentView;
import com.obtetor.common.views.CusTabView;
import com.obtetor.common.views.PicSwitchBean;
import com.obtetor.common.views.PicSwitchView;
import com.obtetor.common.views.ToggleButtonView;
import com.obtetor.common.views.pinnedheaderlistview.NameModel;
import com.obtetor.common.views.pinnedheaderlistview.PinyinComparator;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.location.LocationActivity;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.model.LoginModel;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.order.OrderActivity;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.setting.SettingActivity;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.StoreAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/**
 * The older home screens (MainActivity, MainFragment, HomePageActivity, PoupWindowDemoActivity) and the shared
 * views they use, run after the app's own start from the launcher has chosen the seed's store.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	/**
	 * JUnit makes a new instance per test, so each test starts with an empty stack and no
	 * services.
	 */
	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		// server() keeps one server across all tests in the JVM, so its state is put back to the
		// seed first.
		Host.server().reset();
	}

	private void startApp() {
		host.launch(LocationActivity.class);
		// Waits up to 30 s for the launcher flow to bring HomeTabActivity to the top.
		assertTrue(host.runUntil(() -> host.top() instanceof HomeTabActivity, 30000));
		// the finishing LocationActivity may still answer a second location fix by starting the home tabs again
		host.run(2500);
	}

	/** MainActivity (nothing in the app starts it) over the store the start chose, with its categories loaded. */
	private MainActivity openMain() {
		startApp();
		MainActivity main = host.launch(MainActivity.class);
		// The store's first ad title appearing shows that its data has loaded.
		assertTrue(host.runUntil(() -> host.screenTexts().contains("周末水果节"), 15000));
		return main;
	}

	private static void clickItem(ListView list, int position) {
		// A fresh row view comes from the adapter instead of a laid-out child, so rows off screen
		// can be clicked too; the position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private boolean shows(String text) {
		// Polls for up to 10 s; true once the text appears anywhere in the top screen or a showing
		// dialog.
		return host.runUntil(() -> host.screenTexts().contains(text), 10000);
	}

	@Test
	public void mainActivityBrowsesTheGoodsByCategory() {
		MainActivity main = openMain();
		// The screen's texts are the failure message, so a failure shows what was on screen.
		assertTrue(host.screenTexts(), shows("满49元免配送费，下单后30分钟送达")); // store notice
		ListView cates = main.findViewById(R.id.lv_goods_cate);
		// the own first entry, then the server's: 促销商品, 水果生鲜, 乳品烘焙 ...
		assertTrue(host.screenTexts(), shows("热销商品\n促销商品\n水果生鲜\n乳品烘焙"));

		// Position 2 is 水果生鲜 in the list checked above, where position 0 is the app's own entry.
		clickItem(cates, 2);
		assertTrue(host.screenTexts(), shows("烟台红富士苹果 约1kg"));
		assertTrue(host.screenTexts().contains("当季鲜果，产地直采")); // the category's comment bar
		// The click saves the chosen category's id under stc_id.
		assertEquals("101", MDataAccess.getStringValueByKey("stc_id"));
		// a cart change made elsewhere shows in the goods list
		GoodsModel apple = new GoodsModel();
		apple.goods_id = "1001";
		apple.add_num = 2;
		ShoppingCartAPI.addGood(apple);
		// The cart is changed first, then announced; the count label changes only after the looper
		// delivers the notice, hence the wait.
		API.sendShoppingCartChange(main);
		assertTrue(host.runUntil(() -> "2".equals(((TextView) main.findViewById(R.id.tv_goods_count)).getText().toString()), 5000));
		// Cleared so the cart bar check below starts with an empty cart.
		ShoppingCartAPI.clearGoods();

		clickItem(cates, 3);
		assertTrue(host.screenTexts(), shows("巴氏鲜牛奶 950ml"));
		assertFalse(host.screenTexts().contains("烟台红富士苹果"));
		// The dairy category has no comment, so its comment bar is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.llt_class_comment).getVisibility());

		clickItem(cates, 0);
		assertTrue(shows("早餐特惠"));

		// the cart bar with an empty cart
		main.findViewById(R.id.btn_goods_order).performClick();
		// Ordering with an empty cart only shows a toast asking to add goods.
		assertEquals(main.getString(R.string.main_add_goods), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.iv_store_adv_close).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.llt_store_adv).getVisibility());
	}

	@Test
	public void mainActivitySlideMenuOpensItsScreens() {
		MainActivity main = openMain();
		ActionsContentView slide = main.findViewById(R.id.actionsContentView);
		ListView menu = main.findViewById(R.id.lv_actions_content);
		main.findViewById(R.id.btn_top_bar_back).performClick();
		assertTrue(slide.isActionsShown());
		assertTrue(host.screenTexts(), shows("首页\n我的订单\n个人中心\n我的优惠券\n我的消息\n设置"));
		// back closes the menu instead of asking to exit
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(slide.isActionsShown());

		// Rows follow the menu shown above: 1 orders, 3 coupons, 5 settings.
		clickItem(menu, 1);
		assertTrue(host.runUntil(() -> host.top() instanceof OrderActivity, 5000));
		// finish() only marks the activity; the next runUntil's step closes it and resumes
		// MainActivity before the next click.
		host.top().finish();
		clickItem(menu, 3); // coupons, logged out
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 5000));
		host.top().finish();
		clickItem(menu, 5);
		assertTrue(host.runUntil(() -> host.top() instanceof SettingActivity, 5000));
	}

	@Test
	public void mainActivitySwitchesToTheStoreTheServiceFound() {
		MainActivity main = openMain();
		switchToTheStoreTheServiceFound(main);
		// After the switch the app's saved store id and latitude take the other store's values,
		// the dialog is gone and the notice bar shows the new notice.
		assertEquals("3", StoreAPI.getStoreId());
		assertEquals("39.9250", LocationUtil.getStoreLat());
		assertFalse(MDialogUtil.dialog.isShowing());
		assertEquals("满59元免配送费", ((TextView) main.findViewById(R.id.tv_store_adv)).getText().toString());
	}

	/** The store change OularService hands on when the address moves to another store, confirmed in its dialog. */
	private void switchToTheStoreTheServiceFound(Activity screen) {
		StoreModel other = new StoreModel();
		other.store_id = "3";
		other.store_name = "朝阳门店";
		other.store_notice = "满59元免配送费";
		other.point_lat = "39.9250";
		other.point_lng = "116.4340";
		// Sends the same store-change notice the service hands on, with the given screen as its
		// context.
		API.sendStoreChangeToast(screen, other);
		assertTrue(shows(screen.getString(R.string.dialog_address_change_no_arrived)));
		MDialogUtil.btn_ok.performClick(); // switch
	}

	@Test
	public void mainFragmentShowsTheStoreAdBanner() {
		startApp();
		HomeTabActivity home = (HomeTabActivity) host.top();
		// Puts MainFragment straight into the home tabs' content frame, replacing the tab content
		// there.
		home.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, MainFragment.newInstance())
				.commit();
		// The commit runs later on the looper, and the pager's adapter may come after its view, so
		// both are awaited.
		assertTrue(host.runUntil(() -> home.findViewById(R.id.vp) != null
				&& ((ViewPager) home.findViewById(R.id.vp)).getAdapter() != null, 10000));
		ViewPager banner = home.findViewById(R.id.vp);
		// store 1's top ads in seed.json
		assertEquals(2, banner.getAdapter().getCount());
		TextView title = home.findViewById(R.id.tv_title);
		assertEquals("周末水果节", title.getText().toString());
		// One dot per banner page.
		assertEquals(2, ((LinearLayout) home.findViewById(R.id.home_navigate_dot_linear)).getChildCount());
		banner.setCurrentItem(1);
		// The title follows the page at once, without running the looper.
		assertEquals("早餐特惠", title.getText().toString());
		// and its goods categories, each with its own comment
		assertTrue(host.screenTexts(), shows("水果生鲜"));
		// Position 1 opens the fruit category, whose comment and goods are awaited next.
		clickItem(home.findViewById(R.id.lv_goods_cate), 1);
		assertTrue(host.screenTexts(), shows("当季鲜果，产地直采"));
		assertTrue(shows("烟台红富士苹果 约1kg"));
		// the new store's categories load from the first (the promotion page)
		switchToTheStoreTheServiceFound(home);
		assertTrue(host.runUntil(() -> !host.screenTexts().contains("烟台红富士苹果"), 10000));
	}

	@Test
	public void guidePagerEndsWithTheButtonThatOpensTheStart() {
		// A bare activity outside Host's stack, with the view's layout as its content.
		Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
		guide.setContentView(R.layout.pic_switch_view);
		new PicSwitchView(guide).setGuideAdapter(new int[] { R.drawable.icon_store_big, R.drawable.image_no_view,
				R.drawable.icon_store });
		ViewPager pages = guide.findViewById(R.id.vp);
		View button = guide.findViewById(R.id.guide_button);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) guide.findViewById(R.id.home_navigate_dot_linear)).getChildCount());
		// The last of the three pages.
		pages.setCurrentItem(2);
		// Lets posted work from the page change run before the button is checked.
		host.run(500);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// Read from the guide's own shadow, since the guide is not on Host's stack and no step
		// runs after the click.
		Intent started = shadowOf(guide).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// The guide is marked as seen under a key made of "guide" and the app's version code.
		assertEquals("guided", MDataAccess.getStringValueByKey(
				"guide" + MAppInfoUtil.getAppVersionCode(RuntimeEnvironment.getApplication())));
	}

	private static ArrayList<PicSwitchBean> banners(String... titles) {
		// Only titles are set; the other bean fields keep their defaults.
		ArrayList<PicSwitchBean> list = new ArrayList<PicSwitchBean>();
		for (String title : titles) {
			PicSwitchBean bean = new PicSwitchBean();
			bean.title = title;
			list.add(bean);
		}
		return list;
	}

	@Test
	public void bannerRotatesOnceItsListComesAndShowsANewList() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		act.setContentView(R.layout.pic_switch_view);
		PicSwitchView banner = new PicSwitchView(act);
		ViewPager pages = act.findViewById(R.id.vp);
		// rotation is started before the list comes: its first turn finds no pages
		banner.startPicSwitch();
		host.run(6000);
		// The list arrives while rotation is already running.
		banner.setAdapter(banners("周末水果节", "早餐特惠"));
		host.run(100);
		View old = pages.getChildAt(0);
		banner.setAdapter(banners("新品上市", "限时秒杀"));
		// Setting a new list rebuilds the pages, so the old list's first page view is no longer a
		// child of the pager.
		assertEquals(-1, pages.indexOfChild(old));
		// the next turn moves to the new list's second page
		host.run(5500);
		// Rotation is stopped before the checks so no further turn moves the page.
		banner.stopPicSwitch();
		assertEquals(1, pages.getCurrentItem());
		assertEquals("限时秒杀", ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void tabRowAndSwitchFollowWhatIsPicked() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		CusTabView tabs = new CusTabView(act);
		tabs.setAdapter(new String[] { "全部", "待付款", "待收货" });
		// A one-element array, so the lambda can write to it.
		int[] changedTo = { -1 };
		tabs.setOnTabChangeListener((pos, name) -> changedTo[0] = pos);
		tabs.setSelectPos(2);
		// The tab views are the CusTabView's children in adapter order, so clicking child 0
		// reports position 0.
		tabs.getChildAt(0).performClick();
		assertEquals(0, changedTo[0]);
		// a switch without images of its own still shows on and off apart
		act.setContentView(R.layout.toggle_button_view);
		// The switch is bound to the content frame holding the layout just set.
		new ToggleButtonView(act.findViewById(android.R.id.content));
		ImageView image = act.findViewById(R.id.iv_toggle_button_view_switch);
		View row = act.findViewById(R.id.rl_toggle_button_view_container);
		row.performClick();
		// The resource the drawable came from after one click, compared with the one after the
		// next click.
		int on = shadowOf(image.getDrawable()).getCreatedFromResId();
		row.performClick();
		assertNotEquals(on, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pinyinComparatorOrdersByFirstLetterWithBlanksFirst() {
		List<NameModel> names = new ArrayList<NameModel>();
		// A null and a blank name are included to check where empty names sort.
		for (String name : Arrays.asList("bob", null, "alice", " ", "Carl", "Anna")) {
			NameModel model = new NameModel();
			model.sortName = name;
			names.add(model);
		}
		Collections.sort(names, new PinyinComparator());
		List<String> sorted = new ArrayList<String>();
		for (NameModel model : names) {
			sorted.add(model.sortName);
		}
		// only the first letters count, case-blind: alice and Anna keep their order
		assertEquals(Arrays.asList(null, " ", "alice", "Anna", "bob", "Carl"), sorted);
	}

	@Test
	public void otherOlderScreensOpenWithTheirLayouts() throws Exception {
		startApp();
		HomePageActivity tabs = host.launch(HomePageActivity.class);
		// (Robolectric's TabHost keeps the tab specs without building their content)
		ShadowTabHost tabHost = Shadow.extract(tabs.getTabHost());
		String labels = "";
		// Each indicator's label is appended, so one string checks all five in order.
		for (String tag : Arrays.asList("Main", "Around", "Discount", "Order", "Mine")) {
			ShadowTabHost.ShadowTabSpec tab = Shadow.extract(tabHost.getSpecByTag(tag));
			labels += ((TextView) tab.getIndicatorAsView().findViewById(R.id.tv_main_tab_item_name)).getText();
			Intent content = tab.getContentAsIntent();
			// each tab's content is a screen the host can start
			assertTrue(tag, Activity.class.isAssignableFrom(Class.forName(content.getComponent().getClassName())));
		}
		assertEquals("邻家附近活动订单我的", labels);
		// The Main tag's content is the nearby-stores screen.
		assertEquals(AroundStoreActivity.class.getName(),
				((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabHost.getSpecByTag("Main"))).getContentAsIntent()
						.getComponent().getClassName());
		// back asks once, and only the dialog's OK leaves
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Down then up, as a real key press; the shown-dialog count grows by one and the activity
		// stays.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(tabs.isFinishing());
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		// Closes the exit question without leaving.
		MDialogUtil.dialog.dismiss();

		LoginModel member = new LoginModel(); // the seed's member, saved as the login screen does
		member.member_id = "1";
		member.key = "5f2b8c0e9a7d4c3b8e1f6a2d9c7b4e10";
		member.member_name = "林小溪";
		// The address list below comes from this member's seed data, which holds two addresses.
		UserAPI.saveUser(member);
		PoupWindowDemoActivity demo = host.launch(PoupWindowDemoActivity.class);
		demo.findViewById(R.id.btn).performClick(); // opened before the addresses are loaded
		// That first popup is closed; the back-button click then shows the popup again once the
		// addresses have loaded.
		latestPopup().dismiss();
		demo.findViewById(R.id.btn_top_bar_back).performClick();
		assertTrue(host.runUntil(() -> latestPopup().isShowing(), 10000));
		// The list lives in the latest popup's content view, not in the activity.
		ListView addresses = latestPopup().getContentView().findViewById(R.id.sl_address_list);
		assertEquals(2, addresses.getAdapter().getCount());
		clickItem(addresses, 1);
		// Tapping the second row toasts that address's text.
		assertEquals("8楼", ShadowToast.getTextOfLatestToast());

		FragmentActivity about = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		about.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new AppTabAFirstFragment()).commit();
		// executePendingTransactions runs the commit at once, so the fragment's view is there
		// right after.
		about.getSupportFragmentManager().executePendingTransactions();
		assertTrue(about.findViewById(R.id.tv_about_company_activity_customer_phone) != null);
	}

	private static PopupWindow latestPopup() {
		// Always the most recent popup the application recorded, so each call may see a newer one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
