/*
 * Robolectric tests that drive the personal screens against the fake server, which Host resets
 * before each test. login() marks the seed member as logged in by writing the same account and
 * user record the login flow saves. Each test launches a screen through host, waits with runUntil
 * for its asynchronous replies, and then reads views, adapters, the next started intent or the
 * activity result. started() takes intents off the recorded start queue, so each click that should
 * open a screen is checked right after it. login() is public static so other test classes can
 * reuse the same member.
 */
package com.obtetor.shop.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obtetor.common.views.RoundedImageView;
import com.obtetor.shop.Host;
import com.obtetor.shop.HomeTabActivity;
import com.obtetor.shop.address.AddressManagerActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.discount.DiscountActivity;
import com.obtetor.shop.discount.model.VoucherModel;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.location.LocationActivity;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.model.LoginModel;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.message.MessageActivity;
import com.obtetor.shop.order.OrderActivity;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.setting.SettingActivity;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "Mine" tab and the screens it opens: coupons, points, messages, and the other profile screens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * Saved as the member key by login(), and expected word for word as the key query parameter of
	 * the points page URL.
	 */
	static final String KEY = "5f2b8c0e9a7d4c3b8e1f6a2d9c7b4e10";

	/**
	 * Each test gets its own Host, but the server behind it is reached statically, which is why
	 * setUp resets it.
	 */
	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		// Resetting the server and emptying the cart keeps one test's changes, such as cleared
		// messages or cart goods, out of the next. The coupon chooser depends on a cart that holds
		// only the good it adds.
		Host.server().reset();
		ShoppingCartAPI.clearGoods();
	}

	/** Saves the seed member as LoginListFragment does after register/login. */
	public static void login() {
		LoginModel user = new LoginModel();
		user.member_id = "1";
		user.key = KEY;
		user.member_name = "林小溪";
		// No phone is set on the model, so the Mine tab's phone line is expected to show this
		// saved login account.
		UserAPI.saveLoginAccount("13800000000");
		UserAPI.saveUser(user);
	}

	/** The activity class the app asked to start last, taken off the record. */
	static Class<?> started() throws Exception {
		// getNextStartedActivity removes the intent from the shadow's queue, so two calls return
		// two successive starts. When nothing was started it returns null and the next line throws
		// NullPointerException.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Turns the component's class name back into a Class, so callers can use assertEquals
		// against a class literal.
		return Class.forName(intent.getComponent().getClassName());
	}

	static String rowTexts(ListView list) {
		StringBuilder out = new StringBuilder();
		// Builds a fresh row for every adapter position with a null convertView, so all rows are
		// read even when the ListView has not laid them out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row's texts go onto one builder, so the result holds all rows in adapter
			// order.
			Host.collectTexts(list.getAdapter().getView(i, null, list), out);
		}
		return out.toString();
	}

	static ListView loadedList(Host host, Activity activity) {
		// The coupon screen and both message screens use lv_message_list for their list, so one
		// helper serves all of them.
		ListView list = activity.findViewById(R.id.lv_message_list);
		// Treats a non-null adapter as "loaded" and waits up to ten seconds for it; the assertion
		// fails the test on timeout.
		assertTrue(host.runUntil(() -> list.getAdapter() != null, 10000));
		return list;
	}

	@Test
	public void mineTabFollowsTheLoginAndOpensItsEntries() throws Exception {
		// The app is entered through its normal launch flow, which must reach HomeTabActivity
		// within twenty seconds before any tab can be used.
		host.launch(LocationActivity.class);
		assertTrue(host.runUntil(() -> host.top() instanceof HomeTabActivity, 20000));
		HomeTabActivity home = (HomeTabActivity) host.top();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Runs the main looper for 300 ms so the tab's fragment is created and has a view.
		host.run(300);
		View mine = home.getSupportFragmentManager().findFragmentByTag("3").getView();
		TextView name = mine.findViewById(R.id.tv_mine_person_name);
		// Logged out: the login button is visible, the name is INVISIBLE rather than GONE, and a
		// member entry such as coupons leads to the login screen.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_personal_login).getVisibility());
		assertEquals(View.INVISIBLE, name.getVisibility());
		mine.findViewById(R.id.rl_mine_discount).performClick();
		assertEquals(LoginActivity.class, started());

		// login() only writes storage. The tab shows the member after it resumes, so the test
		// opens Settings and finishes it to bring home back to the front.
		login();
		mine.findViewById(R.id.rl_mine_setting).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof SettingActivity, 5000));
		host.top().finish();
		assertTrue(host.runUntil(() -> host.top() == home, 5000));
		// Once home is on top again the fragment shows the saved name and account and hides the
		// login button.
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals("林小溪", name.getText().toString());
		assertEquals("13800000000", ((TextView) mine.findViewById(R.id.tv_mine_person_phone)).getText().toString());
		assertEquals(View.GONE, mine.findViewById(R.id.btn_personal_login).getVisibility());

		// entries and opens are parallel arrays: a click on entries[i] must start opens[i]. Keep
		// both the same length and order when an entry is added.
		int[] entries = { R.id.rl_mine_order, R.id.rl_mine_discount, R.id.rl_mine_integral, R.id.rl_mine_message,
				R.id.rl_mine_care, R.id.rl_mine_address, R.id.rl_mine_setting, R.id.rl_mine_person_infor };
		Class<?>[] opens = { OrderActivity.class, DiscountActivity.class, IntegralActivity.class, MessageActivity.class,
				FavoritesActivity.class, AddressManagerActivity.class, SettingActivity.class,
				PersonalInformationActivity.class };
		for (int i = 0; i < entries.length; i++) {
			mine.findViewById(entries[i]).performClick();
			// Each pass takes exactly one start off the queue. A click that starts nothing makes
			// started() return null, and the test fails here with a NullPointerException.
			assertEquals(opens[i], started());
		}
	}

	@Test
	public void couponsListTheMembersUnusedVouchers() {
		login();
		// Expects exactly one coupon row for the seed member. The second text check uses the
		// resource string shown for a voucher that holds in all stores.
		ListView list = loadedList(host, host.launch(DiscountActivity.class));
		assertEquals(1, list.getAdapter().getCount());
		String texts = rowTexts(list);
		assertTrue(texts, texts.contains("新人券"));
		assertTrue(texts, texts.contains(RuntimeEnvironment.getApplication().getString(R.string.discount_all_store)));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	public void couponChooserKeepsTheVouchersTheCartReachesAndReturnsTheChosenOne() {
		// The cart total is 20 × 2 = 40, the figure each voucher's user_limit is compared against.
		GoodsModel goods = new GoodsModel();
		goods.goods_id = "900";
		goods.goods_price = "20";
		goods.add_num = 2;
		ShoppingCartAPI.addGood(goods);
		ArrayList<VoucherModel> vouchers = new ArrayList<VoucherModel>();
		// Limits 30, 100 and 40 against a total of 40: V30 and V40 are kept (a limit of 40 counts
		// as reached) and V100 is dropped. That gives 2 rows in input order, with row 1 = V40.
		for (String limit : new String[] { "30", "100", "40" }) {
			VoucherModel v = new VoucherModel();
			v.voucher = "V" + limit;
			v.user_limit = limit;
			v.price = "5";
			v.store_id = "0";
			vouchers.add(v);
		}
		// the bundle OrderSubmitActivity.goToVoucherChoose builds
		ArrayList list = new ArrayList();
		// The voucher list is wrapped as the first element of the list put under "list". Raw types
		// are needed to pass an ArrayList of ArrayList to putParcelableArrayList.
		list.add(vouchers);
		Bundle b = new Bundle();
		b.putParcelableArrayList("list", list);
		b.putBoolean("isChoose", true);
		// -1 stands for no voucher chosen yet; choosing a row replaces it, and the index is sent
		// back with the result.
		b.putInt("position", -1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscountActivity.class).putExtras(b);
		DiscountActivity chooser = host.launch(DiscountActivity.class, intent);

		ListView lv = chooser.findViewById(R.id.lv_message_list);
		assertEquals(2, lv.getAdapter().getCount());
		// Selects row 1 by position only, passing no row view.
		lv.performItemClick(null, 1, 0);
		chooser.findViewById(R.id.btn_voucher_submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals("V40", ((VoucherModel) result.getSerializableExtra("discount")).voucher);
		// The result carries the chosen VoucherModel as a Serializable extra and also its row
		// index.
		assertEquals(1, result.getIntExtra("position", -1));
		// an empty cart reaches none, and without a position submit returns no voucher
		ShoppingCartAPI.clearGoods();
		// With the cart empty the total is 0, so no limit is reached. Removing position from the
		// same bundle covers submit when the intent has no position at all.
		b.remove("position");
		DiscountActivity none = host.launch(DiscountActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DiscountActivity.class).putExtras(b));
		none.findViewById(R.id.btn_voucher_submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
		// Submit still reports RESULT_OK with an intent, just one without a discount extra.
		assertFalse(shadowOf(none).getResultIntent().hasExtra("discount"));
	}

	@Test
	public void pointsMallLoadsItsPageWithTheMembersKey() {
		login();
		IntegralActivity points = host.launch(IntegralActivity.class);
		WebView web = points.findViewById(R.id.wv_news_desc_activity_content2);
		// The member key must be the key query parameter, and the whole URL the WebView shadow
		// last loaded is compared.
		assertEquals("https://shop.example/wechatClient/jifen2.10/tmpl/jifen_chj.html?key=" + KEY,
				shadowOf(web).getLastLoadedUrl());
		points.mTopView.btn_back.performClick();
		assertTrue(points.isFinishing());
	}

	@Test
	public void bothMessageScreensListTheSystemMessages() {
		login();
		// Two separate classes named MessageActivity, one from the message package and one from
		// setting, must both show the same single system message.
		for (Class<? extends Activity> screen : new Class[] { MessageActivity.class,
				com.obtetor.shop.setting.MessageActivity.class }) {
			ListView list = loadedList(host, host.launch(screen));
			assertEquals(1, list.getAdapter().getCount());
			assertTrue(rowTexts(list).contains("系统消息:欢迎注册，祝您购物愉快！"));
		}
	}

	@Test
	public void messagesWithoutAnyShowTheNoDataLabel() {
		login();
		// Clearing the member's messages on the fake server before launch makes the list reply
		// empty, which the screen must show as the no-data label.
		Host.server().state.memberById("1").messages.clear();
		MessageActivity screen = host.launch(MessageActivity.class);
		View noData = screen.findViewById(R.id.tv_no_data);
		assertTrue(host.runUntil(() -> noData.getVisibility() == View.VISIBLE, 10000));
	}

	@Test
	public void otherProfileScreensShowTheMemberAndOpenTheirDetails() throws Exception {
		login();
		// MineAcrivity is a separate profile screen from the Mine tab. Its avatar must be a
		// RoundedImageView, and its points entry opens IntegralActivity.
		MineAcrivity old = host.launch(MineAcrivity.class);
		assertTrue(old.findViewById(R.id.iv_presell_activity_logo) instanceof RoundedImageView);
		old.findViewById(R.id.rl_mine_integral).performClick();
		assertEquals(IntegralActivity.class, started());

		PersonalActivity personal = host.launch(PersonalActivity.class);
		TextView money = personal.findViewById(R.id.tv_personal_list_money);
		// The balance arrives with an asynchronous reply, so the test waits for it before checking
		// the other fields.
		assertTrue(host.runUntil(() -> "50.00".equals(money.getText().toString()), 10000));
		// The phone is shown with its middle four digits masked.
		assertEquals("138****0000",
				((TextView) personal.findViewById(R.id.tv_personal_list_infor_phone)).getText().toString());
		assertEquals("120", ((TextView) personal.findViewById(R.id.tv_personal_list_integral)).getText().toString());
		personal.findViewById(R.id.rl_personal_list_infor_password).performClick();
		assertEquals(UserPasswordEditActivity.class, started());
		personal.findViewById(R.id.rl_personal_list_back_cash).performClick();
		// The cash-back row opens PersonCountActivity, whose screen must show the cash-back label
		// and an amount.
		assertTrue(host.runUntil(() -> host.top() instanceof PersonCountActivity, 5000));
		String count = host.screenTexts();
		assertTrue(count, count.contains("5.00") && count.contains(personal.getString(R.string.personal_list_back_cash)));

		// A bare FragmentActivity hosts PersonalFragment apart from the app's own screens.
		// executePendingTransactions makes the fragment's view exist at once.
		FragmentActivity holder = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PersonalFragment fragment = new PersonalFragment();
		holder.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		holder.getSupportFragmentManager().executePendingTransactions();
		View view = fragment.getView();
		TextView shown = view.findViewById(R.id.tv_personal_list_money);
		assertTrue(host.runUntil(() -> "50.00".equals(shown.getText().toString()), 10000));
		// logging out on the fragment leaves none of the member's amounts shown
		view.findViewById(R.id.btn_personal_exit).performClick();
		// Confirms the logout dialog through MDialogUtil's static OK button.
		MDialogUtil.btn_ok.performClick();
		View notLogin = view.findViewById(R.id.ll_personal_not_login);
		assertTrue(host.runUntil(() -> notLogin.getVisibility() == View.VISIBLE, 10000));
		// After logout the balance view is emptied as well as the not-logged-in block being shown.
		assertEquals("", shown.getText().toString());
		// Logged out, the balance row leads to login, while the password row still opens the
		// password editor.
		view.findViewById(R.id.rl_personal_list_money).performClick();
		assertEquals(LoginActivity.class, started());
		view.findViewById(R.id.rl_personal_list_infor_password).performClick();
		assertEquals(UserPasswordEditActivity.class, started());
	}
}
