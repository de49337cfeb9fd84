/*
 * Drives the shopping cart, order confirmation and online payment screens under Robolectric
 * against a server reached through Host, whose state each test resets in setUp together with the
 * saved cart. Helpers repeat what the app's own screens do: post sends a request through the app's
 * HttpResponse and waits until a callback fills reply, and login, useStore and put build on it to
 * sign in, choose a store and fill the cart. Tests then launch activities through host, click
 * views, and check both the screen texts and the orders and members held in Host.server().state.
 * OrdersTest reuses these helpers and this instance's host.
 */
package com.obtetor.shop.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.shop.Host;
import com.obtetor.shop.address.AddressManagerActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.discount.DiscountActivity;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.goods.model.JsonGoodsModel;
import com.obtetor.shop.login.model.JsonLoginModel;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.model.JsonOrderIdModel;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.order.util.MNumberKeepDigits;
import com.obtetor.shop.shoppingcart.ShoppingCartActivity;
import com.obtetor.shop.shoppingcart.fragment.ShoppingOrderFragment;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.model.JsonStoreInfoModel;
import com.obtetor.shop.store.model.StoreDeliveryTimeCopeModel;
import com.obtetor.shop.store.model.StoreModel;
import com.obtetor.shop.store.util.BusinessAPI;
import com.obtetor.shop.store.util.StoreAPI;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The cart, order submission and payment (issue 6), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/**
	 * Shared with OrdersTest, which reaches this host through its own instance of this class.
	 */
	final Host host = new Host();
	/**
	 * Set by whichever callback of the latest post fires; it stays null until then, and that null
	 * is what post waits on.
	 */
	private Object reply;

	@Before
	public void setUp() throws Exception {
		// Server state and the saved cart are cleared before every test, so seed orders, stock and
		// balances start the same in each one.
		Host.server().reset();
		ShoppingCartAPI.clearGoods();
	}

	/** Posts through the app's HttpResponse; the parsed model, or the ResultModel of a failure. */
	Object post(Class<?> cls, RequestParams params) {
		// Cleared first, so the wait below ends on this request's reply and not on one left over
		// from an earlier call.
		reply = null;
		new HttpResponse(RuntimeEnvironment.getApplication()).postData(cls, params, new RequestDataHandler() {
			@Override
			public void onSuccess(Object obj) {
				reply = obj;
			}

			@Override
			public void onFail(ResultModel error) {
				reply = error;
			}
		});
		// Both callbacks set reply, so a failure is returned as a ResultModel too; a caller that
		// casts it to the expected model then fails with a ClassCastException rather than a
		// timeout.
		assertTrue("no reply", host.runUntil(() -> reply != null, 10000));
		return reply;
	}

	/** Logs the seed member in as the login screen does. */
	void login() {
		// If the login is refused, post returns a ResultModel and this cast fails.
		JsonLoginModel model = (JsonLoginModel) post(JsonLoginModel.class,
				CommonRequestParams.getLoginParams("13800000000", "123456", ""));
		// Saves the account and user data locally, so later screens and requests see a logged-in
		// member.
		UserAPI.saveLoginAccount("13800000000");
		UserAPI.saveUser(model.data);
	}

	/** Chooses the store as the store screens do; open says whether it is now in its delivery hours. */
	StoreModel useStore(String storeId, boolean open) {
		// The id is saved first, because the info request that follows takes no store argument.
		StoreAPI.saveStoreId(storeId);
		StoreModel store = ((JsonStoreInfoModel) post(JsonStoreInfoModel.class, CommonRequestParams.getStoreInfo())).data;
		// the delivery hours decide the gate before the cart: the test sets them open all day or shut
		StoreDeliveryTimeCopeModel hours = new StoreDeliveryTimeCopeModel();
		hours.start_time = "00:00";
		// A window from 00:00 to 24:00 covers the whole day, while one from 00:00 to 00:00 is
		// empty.
		hours.end_time = open ? "24:00" : "00:00";
		// Replaces any hours the server sent with this single window before the store is saved.
		store.store_delivery_timescope = new ArrayList<StoreDeliveryTimeCopeModel>();
		store.store_delivery_timescope.add(hours);
		StoreAPI.saveStore(store);
		return store;
	}

	/** Puts num of the goods of the current store's category in the cart, as the add button does. */
	void put(String cateId, String goodsId, int num) {
		// Fetches the category's list with "0" as its second argument and finds the goods by id;
		// add_num is set on the fetched model before addGood, so the cart stores that count.
		JsonGoodsModel list = (JsonGoodsModel) post(JsonGoodsModel.class, CommonRequestParams.getGoodsList(cateId, "0"));
		for (GoodsModel goods : list.data) {
			if (goods.goods_id.equals(goodsId)) {
				goods.add_num = num;
				ShoppingCartAPI.addGood(goods);
				return;
			}
		}
		// A goods id missing from the list fails the test at once instead of leaving the cart
		// unchanged.
		throw new AssertionError("no goods " + goodsId);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	JsonObject order(String orderId) {
		// Linear scan over the server's orders; returns null when no order has that id.
		for (JsonObject o : Host.server().state.orders) {
			if (o.get("order_id").getAsString().equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	ShoppingCartActivity openCart() {
		host.launch(ShoppingCartActivity.class);
		// Gives the cart's own loading a short time to run before the top activity is returned.
		host.run(200);
		return (ShoppingCartActivity) host.top();
	}

	@Test
	public void reviewTheCartChangeAQuantityAndGoOnToSubmit() {
		useStore("1", true); // plan 2: start 20, free from 49, post 5
		put("103", "1023", 4); // 39.20
		AroundStoreActivity store = host.launch(AroundStoreActivity.class);
		host.run(500);
		store.findViewById(R.id.btn_goods_order).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof ShoppingCartActivity, 5000));
		ShoppingCartActivity cart = (ShoppingCartActivity) host.top();
		assertTrue(shown(cart, R.id.rl_shoppingcart_activity_post_price));
		assertEquals("¥5.00", text(cart, R.id.tv_shoppingcart_activity_post_price));
		// 4 × 9.80 = 39.20 is under the free price of 49, so 5.00 freight is added: 44.20, shown
		// as 44.2.
		assertTrue(text(cart, R.id.tv_goods_price).contains("44.2"));
		assertTrue(host.screenTexts().contains("特级生抽 500ml"));

		ListView list = cart.findViewById(R.id.lv_goods_cart_activity_list);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.iv_goods_add).performClick(); // 5 × 9.80 = 49.00: free from 49
		// The plus button changes the saved cart itself, not only the row on screen.
		assertEquals(5, ShoppingCartAPI.getModelById("1023").add_num);
		assertFalse(shown(cart, R.id.rl_shoppingcart_activity_post_price));
		assertTrue(text(cart, R.id.tv_goods_price).contains("49"));

		Button submit = cart.findViewById(R.id.btn_goods_order);
		assertEquals("去结算", submit.getText().toString());
		submit.performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof OrderSubmitActivity, 5000));
		// Going on to the confirmation closes the cart, so it is no longer on the host's stack.
		assertNull(host.top(ShoppingCartActivity.class));
		// not logged in: the order is checked as a guest's, without an address
		Activity submitting = host.top();
		// With no member logged in the confirmation still loads a price: 49.00 of goods and no
		// freight, shown as 49.
		assertTrue(host.runUntil(() -> text(submitting, R.id.tv_order_submit_activity_total).equals("实付款：¥49"), 10000));
		assertEquals("登录后选择收货地址", text(submitting, R.id.tv_order_submit_activity_no_address));
	}

	/** Recreated from saved state (a rotation), the cart keeps one bottom bar that still submits. */
	@Test
	public void theCartBarSurvivesARecreation() {
		useStore("1", true);
		put("103", "1023", 4);
		// setup followed by recreate destroys the cart and rebuilds it from its saved state, the
		// path a rotation takes.
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().recreate().get();
		// One child in the bottom frame means the restored bar was not added a second time beside
		// a new one.
		assertEquals(1, ((ViewGroup) cart.findViewById(R.id.fl_shoppingcart_bottom)).getChildCount());
		cart.findViewById(R.id.btn_goods_order).performClick();
		// This activity is not run through host, so the click only records an intent, which is
		// read from the application's shadow.
		assertEquals(OrderSubmitActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// a bar asked to show its cart icon (the goods screens') shows it again
		ActivityController<FragmentActivity> holder = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The second argument of newInstance asks the bar to show its cart icon; the check below
		// is that recreation keeps this choice.
		holder.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, ShoppingOrderFragment.newInstance("goods", true)).commit();
		holder.get().getSupportFragmentManager().executePendingTransactions();
		assertEquals(View.VISIBLE,
				holder.recreate().get().findViewById(R.id.iv_goods_shoppingcart_num).getVisibility());
	}

	@Test
	public void freightRules() {
		// plan 2 below the start price: no freight row, and the button tells what is missing and is disabled
		useStore("1", true);
		put("105", "1041", 2); // 4.00
		ShoppingCartActivity cart = openCart();
		Button submit = cart.findViewById(R.id.btn_goods_order);
		// Start price 20 minus the 4.00 in the cart leaves 16.0; the button stays visible but
		// cannot be clicked.
		assertEquals("还差16.0元起送", submit.getText().toString());
		assertFalse(submit.isClickable());
		assertFalse(shown(cart, R.id.rl_shoppingcart_activity_post_price));
		cart.finish();
		// Each cart is finished and the host stepped before the next one opens, so host.top() in
		// openCart returns the new cart.
		host.step();

		// plan 1 (store 2: free from 39, else post 4): freight below the free price, none from it
		ShoppingCartAPI.clearGoods();
		useStore("2", true);
		put("201", "2001", 1); // 12.90
		cart = openCart();
		submit = cart.findViewById(R.id.btn_goods_order);
		assertTrue(submit.isClickable());
		assertTrue(shown(cart, R.id.rl_shoppingcart_activity_post_price));
		// One 12.90 item can be submitted here, but it pays 4 freight: 12.90 + 4 = 16.90.
		assertEquals("¥4", text(cart, R.id.tv_shoppingcart_activity_post_price));
		assertTrue(text(cart, R.id.tv_goods_price).contains("16.9"));
		cart.finish();
		host.step();
		put("201", "2001", 3); // 38.70: still short of 39
		put("201", "2002", 1); // + 39.90
		cart = openCart();
		assertFalse(shown(cart, R.id.rl_shoppingcart_activity_post_price));
		// 78.6 is 3 × 12.90 + 39.90, so after the second put the cart holds 3 of goods 2001, not
		// 4; the sum is over 39, so no freight is added.
		assertTrue(text(cart, R.id.tv_goods_price).contains("78.6"));
	}

	@Test
	public void gatesBeforeTheCart() {
		useStore("1", false);
		AroundStoreActivity store = host.launch(AroundStoreActivity.class);
		host.run(500);
		View order = store.findViewById(R.id.btn_goods_order);

		// The checks run in order: an empty cart is refused with a toast before the delivery hours
		// are looked at.
		order.performClick(); // empty cart
		assertEquals("请先添加商品", ShadowToast.getTextOfLatestToast());

		put("103", "1021", 1);
		order.performClick(); // outside the delivery hours: asks first
		host.step();
		assertEquals("店铺当前不在营业时间，是否继续？", MDialogUtil.tv_text.getText().toString());
		// The dialog holds the cart back until it is confirmed.
		assertFalse(host.top() instanceof ShoppingCartActivity);
		MDialogUtil.btn_ok.performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof ShoppingCartActivity, 5000));
		host.top().finish();
		host.step();

		// The saved store changes while the store screen stays open, and the next click follows
		// the newly saved store.
		useStore("4", true); // a template store takes no orders
		order.performClick();
		host.step();
		assertEquals("当前为模板店，无法下单", MDialogUtil.tv_text.getText().toString());
		assertFalse(host.top() instanceof ShoppingCartActivity);
	}

	/** Opens the order confirmation as the cart does from the business home (isLinJia). */
	OrderSubmitActivity openSubmit() {
		// The business and its store are saved as the business home would save them, before the
		// confirmation opens.
		BusinessAPI.saveBusinessId("1");
		BusinessAPI.saveBusinessStoreId("1");
		Bundle bundle = new Bundle();
		// These extras mark the cart as the caller, and isLinJia is the flag the business home
		// passes.
		bundle.putString("ActivityType", "ShoppingCart");
		bundle.putBoolean("isLinJia", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSubmitActivity.class).putExtras(bundle);
		OrderSubmitActivity submit = host.launch(OrderSubmitActivity.class, intent);
		// The total line is filled only once the confirmation's data has arrived, so a non-empty
		// total means the screen is ready.
		assertTrue(host.runUntil(() -> text(submit, R.id.tv_order_submit_activity_total).length() > 0, 10000));
		return submit;
	}

	@Test
	public void submitAnOrder() {
		login();
		useStore("1", true);
		put("103", "1021", 1);
		put("101", "1002", 1); // 39.90 + 6.90 + freight 5.00
		// Stock is read before submitting, so the drop by one can be checked afterwards.
		int stock = Host.server().state.goods("1021").get("goods_storage").getAsInt();
		OrderSubmitActivity submit = openSubmit();
		assertEquals("收货人：林小溪", text(submit, R.id.tv_order_submit_activity_name));
		// 39.90 + 6.90 = 46.80 of goods is under 49, so 5.00 freight brings it to 51.80, shown
		// without its trailing zero.
		assertEquals("实付款：¥51.8", text(submit, R.id.tv_order_submit_activity_total));

		// another address from the address list, and the voucher (5.00 off from 30) from the voucher list
		submit.findViewById(R.id.rl_order_submit_activity_address).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof AddressManagerActivity
				&& ((ListView) host.top().findViewById(R.id.cuslistview_address_manager_activity)).getCount() == 2, 10000));
		((ListView) host.top().findViewById(R.id.cuslistview_address_manager_activity)).performItemClick(null, 1, 0);
		// Picking the second address returns to the same confirmation activity rather than opening
		// a new one.
		assertTrue(host.runUntil(() -> host.top() == submit, 5000));
		assertEquals("8楼", text(submit, R.id.tv_order_submit_activity_address));
		submit.findViewById(R.id.rl_order_submit_activity_voucher).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof DiscountActivity, 5000));
		((ListView) host.top().findViewById(R.id.lv_message_list)).performItemClick(null, 0, 0);
		// Item 0 is selected in the list first, then the submit button applies it.
		host.top().findViewById(R.id.btn_voucher_submit).performClick();
		assertTrue(host.runUntil(() -> host.top() == submit, 5000));
		// The voucher takes 5.00 off 51.80, which is above its 30 minimum: 46.80.
		assertEquals("实付款：¥46.8", text(submit, R.id.tv_order_submit_activity_total));

		submit.findViewById(R.id.btn_order_submit_activity_submit).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof OnlinePayActivity, 10000));
		// The new order's id reaches the payment screen in its "id" extra.
		String orderId = host.top().getIntent().getExtras().getString("id");
		JsonObject made = order(orderId);
		// State 10 is an order awaiting payment; the server stores the amount with two decimals.
		assertEquals("10", made.get("order_state").getAsString());
		assertEquals("46.80", made.get("order_amount").getAsString());
		assertTrue(made.get("reciver_address").getAsString().endsWith("8楼"));
		assertTrue(made.get("voucher_info").getAsString().startsWith("新人专享券"));
		assertEquals(stock - 1, Host.server().state.goods("1021").get("goods_storage").getAsInt());
		// A successful submit empties the cart and sets ORDER_REFRASH, the flag the order list
		// reloads on.
		assertFalse(ShoppingCartAPI.isHasGoods());
		assertTrue(MDataAccess.getBooleanValueByKey("ORDER_REFRASH", false));
	}

	@Test
	public void theMansongRuleTakesItsReductionOffTheOrder() {
		login();
		useStore("1", true);
		put("103", "1022", 1);
		put("102", "1011", 1); // 89.90 + 15.50 reaches 满100减10, freight free from 49
		OrderSubmitActivity submit = openSubmit();
		assertEquals("满100减10：单笔订单满100元，立减现金10元（赠送：天然矿泉水 550ml）", text(submit, R.id.tv_order_submit_activity_mansong));
		assertEquals("满送优惠：-¥10", text(submit, R.id.tv_order_submit_activity_promotion));
		// 89.90 + 15.50 = 105.40 reaches 100, so 10 comes off: 95.40; at over 49 no freight is
		// added.
		assertEquals("实付款：¥95.4", text(submit, R.id.tv_order_submit_activity_total));

		submit.findViewById(R.id.btn_order_submit_activity_submit).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof OnlinePayActivity, 10000));
		JsonObject made = order(host.top().getIntent().getExtras().getString("id"));
		assertEquals("95.40", made.get("order_amount").getAsString());
		assertEquals("满送优惠¥10.00，赠送天然矿泉水 550ml", made.get("promotion_info").getAsString());
	}

	/** An online order awaiting payment, made through the app's submit request; its order_id. */
	String unpaidOrder(String cart) {
		login();
		useStore("1", true);
		// Submits straight through the request, without the screens; cart is a goods list written
		// as id|count, and "online" payment leaves the order awaiting payment.
		JsonOrderIdModel made = (JsonOrderIdModel) post(JsonOrderIdModel.class, CommonRequestParams.getOrderSubmit(
				cart, "1", "林小溪", "3栋2单元201室", "1", "", "", "online", null, false, "", "hash-" + cart, 0,
				"31.3010", "120.6215", false));
		return made.data.order_id;
	}

	OnlinePayActivity openPay(String orderId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlinePayActivity.class).putExtra("id", orderId);
		OnlinePayActivity pay = host.launch(OnlinePayActivity.class, intent);
		// The amount line is filled only after the order has loaded.
		assertTrue(host.runUntil(() -> text(pay, R.id.tv_online_pay_activity_amount).length() > 0, 10000));
		return pay;
	}

	@Test
	public void payFromTheBalance() {
		String orderId = unpaidOrder("1021|1"); // 39.90 + 5.00, the balance is 50.00
		OnlinePayActivity pay = openPay(orderId);
		// 39.90 + 5.00 freight = 44.90, within the 50.00 balance, so the balance check box is
		// shown.
		assertEquals("应付金额：¥44.9", text(pay, R.id.tv_online_pay_activity_amount));
		CheckBox balance = pay.findViewById(R.id.cb_online_pay_activity_predeposit);
		assertTrue(balance.getVisibility() == View.VISIBLE);
		balance.setChecked(true);
		pay.findViewById(R.id.btn_online_pay_activity_submit).performClick();
		// A successful payment finishes the screen; an empty stack covers the case where it has
		// already gone.
		assertTrue(host.runUntil(() -> host.stack.isEmpty() || pay.isFinishing(), 10000));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("20", order(orderId).get("order_state").getAsString());
		// 50.00 - 44.90 leaves 5.10 of balance.
		assertEquals(5.10, Host.server().state.memberById("1").available_predeposit, 0.001);
		assertTrue(MDataAccess.getBooleanValueByKey("ORDER_REFRASH", false));
		// Paying also sends the ORDER_CHANGE broadcast that open order lists reload on.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "android.intent.action.ORDER_CHANGE".equals(i.getAction())));
	}

	@Test
	public void aProviderPaymentLeavesTheOrderUnpaid() {
		String orderId = unpaidOrder("1022|1"); // 89.90: more than the balance
		OnlinePayActivity pay = openPay(orderId);
		View button = pay.findViewById(R.id.btn_online_pay_activity_submit);
		button.performClick(); // no pay way and not enough balance
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		ListView ways = pay.findViewById(R.id.lv_online_pay_activity_pay_way);
		// Two pay ways are offered; item 0 is the first of them.
		assertEquals(2, ways.getAdapter().getCount());
		ways.performItemClick(null, 0, 0); // 支付宝
		button.performClick();
		// A pay way the server cannot handle shows a dialog, and the payment screen stays open.
		assertTrue(host.runUntil(() -> MDialogUtil.dialog != null && MDialogUtil.dialog.isShowing()
				&& MDialogUtil.tv_text.getText().toString().startsWith("暂不支持该支付方式"), 10000));
		assertFalse(pay.isFinishing());
		// Nothing was paid: the order stays at state 10 and the 50.00 balance is untouched.
		assertEquals("10", order(orderId).get("order_state").getAsString());
		assertEquals(50.0, Host.server().state.memberById("1").available_predeposit, 0.001);
	}

	@Test
	public void pricesLoseOnlyTheirZeroDecimals() {
		// Zeros inside or at the end of the whole-number part stay; only trailing zeros after the
		// point are dropped, as 1.500 becoming 1.5 shows.
		assertEquals("1000", MNumberKeepDigits.priceKeepDigits("1000"));
		assertEquals("1010", MNumberKeepDigits.priceKeepDigits("1010"));
		assertEquals("1.5", MNumberKeepDigits.priceKeepDigits("1.500"));
	}
}
