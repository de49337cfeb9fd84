/*
 * Exercises the member's order list, order detail, status history and the actions on an order
 * under Robolectric, reusing a CheckoutTest instance for login, requests, order lookup and its
 * host, whose reset runs before each test. The list helpers unwrap the XListView's
 * header-and-footer adapter and build single rows on demand, while pick and layout drive the app's
 * list dialog by laying its window out first. Tests change orders either through the screens or
 * directly with shop.post, then check the rows, the server's order state, and the ORDER_REFRASH
 * flag and ORDER_CHANGE broadcast that make lists reload.
 */
package com.obtetor.shop.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.views.XListView;
import com.obtetor.shop.Host;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.GoodsTest;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.order.view.OrderButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The member's orders (issue 7): list, detail, status history, cancel, receipt, calling the store
 * and the red packet. Seed orders of member 1: 1 done (40), 2 cancelled (0), 3 on its way (30),
 * 4 placed (5), newest first 4, 3, 2, 1.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private final CheckoutTest shop = new CheckoutTest();
	private final Host host = shop.host;

	@Before
	public void setUp() throws Exception {
		shop.setUp();
	}

	/** Lays a view out at a phone's size, so its lists make their rows. */
	static void layout(View view) {
		// Width exactly 480 and height at most 4000, so a ListView inside has room to create the
		// children that getChildAt returns.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, 480, view.getMeasuredHeight());
	}

	/** Picks a row of the list dialog (MDialogUtil.showRbnListDialog) by its radio button. */
	static void pick(int row, String text) {
		// The dialog's rows exist as children only after a layout pass, which getChildAt(row)
		// needs.
		View decor = MDialogUtil.dialog.getWindow().getDecorView();
		layout(decor);
		MDialogUtil.lv_dialog.getChildAt(row).findViewById(R.id.dialog_radio_btn).performClick();
		layout(decor);
		// Passing null leaves the reason field untouched, for rows that take no typed reason.
		if (text != null) {
			MDialogUtil.adapter.et_why.setText(text);
		}
	}

	OrderActivity openList() {
		OrderActivity list = host.launch(OrderActivity.class);
		// rows stays null until the list's adapter is wrapped with header and footer, so the wait
		// checks both that and the first load.
		assertTrue(host.runUntil(() -> rows(list) != null && rows(list).getCount() > 0, 10000));
		return list;
	}

	static ListView listView(Activity a) {
		return a.findViewById(R.id.lv_common_xlistview_list);
	}

	static ListAdapter rows(Activity a) {
		ListAdapter adapter = listView(a).getAdapter();
		// The XListView wraps the orders adapter in a HeaderViewListAdapter; before that wrapping
		// this returns null.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : null;
	}

	static View row(Activity a, int position) {
		// Builds a fresh row from the adapter rather than using the one on screen, so clicks on it
		// act on the order bound at that position.
		return rows(a).getView(position, null, listView(a));
	}

	static String rowState(Activity a, int position) {
		return ((TextView) row(a, position).findViewById(R.id.tv_order_state)).getText().toString();
	}

	/** The fragments that an activity shows. */
	static int fragments(Activity a, Class<?> cls) {
		int n = 0;
		for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
			// Only added fragments count, so removed ones are left out; passing Fragment.class
			// counts every kind.
			n += cls.isInstance(f) && f.isAdded() ? 1 : 0;
		}
		return n;
	}

	String state(String orderId) {
		return shop.order(orderId).get("order_state").getAsString();
	}

	OrderDetailActivity openDetail(String orderId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", orderId);
		OrderDetailActivity detail = host.launch(OrderDetailActivity.class, intent);
		// tv_order_state_info exists only once the detail's state fragment is in place.
		assertTrue(host.runUntil(() -> detail.findViewById(R.id.tv_order_state_info) != null, 10000));
		return detail;
	}

	@Test
	public void myOrders() {
		OrderActivity loggedOut = host.launch(OrderActivity.class);
		host.run(300);
		// Logged out, the prompt area shows and the list container stays hidden.
		assertTrue(CheckoutTest.shown(loggedOut, R.id.rl_order_activity));
		assertFalse(CheckoutTest.shown(loggedOut, R.id.fl_order_list_activity_container));
		loggedOut.finish();
		host.step();

		shop.login();
		OrderActivity list = openList();
		assertEquals(4, rows(list).getCount());
		// Rows come newest first: orders 4, 3, 2 and 1.
		String[] states = { "已下单", "配送中", "已取消", "已完成" };
		for (int i = 0; i < states.length; i++) {
			assertEquals(states[i], rowState(list, i));
		}
		assertTrue(((TextView) row(list, 0).findViewById(R.id.tv_order_name)).getText().toString().startsWith("街坊便利(人民路店)"));

		// an order changed elsewhere: the ORDER_CHANGE broadcast reloads the list
		shop.post(ResultModel.class, CommonRequestParams.getOrderCancel("4", "", ""));
		list.sendBroadcast(new Intent("android.intent.action.ORDER_CHANGE"));
		assertTrue(host.runUntil(() -> "已取消".equals(rowState(list, 0)), 10000));

		// a row opens its order
		ListView view = listView(list);
		// Positions passed to performItemClick count the header, so the header count plus 1 is the
		// second order, order 3.
		view.performItemClick(null, view.getHeaderViewsCount() + 1, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof OrderDetailActivity, 5000));
		OrderDetailActivity detail = (OrderDetailActivity) host.top();
		assertTrue(host.runUntil(() -> detail.findViewById(R.id.btn_one) != null, 10000));
		assertEquals("3", detail.getIntent().getExtras().getString("id"));

		// received in the detail: back in the list, the ORDER_REFRASH flag reloads it
		detail.findViewById(R.id.btn_one).performClick();
		MDialogUtil.btn_ok.performClick();
		assertTrue(host.runUntil(() -> "40".equals(state("3")), 10000));
		assertTrue(host.runUntil(() -> MDataAccess.getBooleanValueByKey("ORDER_REFRASH", false), 10000));
		detail.finish();
		// Finishing the detail brings the list back, and it reloads because of the flag; order 3
		// is row 1.
		assertTrue(host.runUntil(() -> "已完成".equals(rowState(list, 1)), 10000));
	}

	@Test
	public void orderDetail() {
		shop.login();
		OrderDetailActivity detail = openDetail("3");
		String texts = host.screenTexts();
		for (String shown : new String[] { "订单配送中", "商品正在配送途中", "五常大米 5kg", "海南香蕉 约1kg", "林小溪", "13800000000",
				"在线支付", "立即配送" }) {
			assertTrue(shown + " in\n" + texts, texts.contains(shown));
		}
		assertEquals(View.GONE, detail.findViewById(R.id.tv_order_state_time).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.iv_order_get_money).getVisibility());

		// an online order awaiting payment counts its 15 minutes down
		String unpaid = shop.unpaidOrder("1002|4"); // 27.60 + 5.00
		OrderDetailActivity awaiting = openDetail(unpaid);
		// Gives the countdown time to write its text.
		host.run(1200);
		TextView countdown = awaiting.findViewById(R.id.tv_order_state_time);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("支付剩余时间:"));
		assertEquals("去支付", ((Button) awaiting.findViewById(R.id.btn_three)).getText().toString());
		// back on the first detail: still one state and one description
		awaiting.finish();
		host.step();
		// The second detail must not add fragments to the first, which keeps only its state and
		// description fragments.
		assertEquals(2, fragments(detail, Fragment.class));
	}

	@Test
	public void statusHistory() {
		shop.login();
		OrderDetailActivity detail = openDetail("3");
		detail.findViewById(R.id.rl_state_bottom_icon).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof OrderStateActivity
				&& host.top().findViewById(R.id.lv_order_state) != null, 10000));
		Activity history = host.top();
		assertEquals(View.VISIBLE, history.findViewById(R.id.rl_state_bottom).getVisibility());
		ListView log = history.findViewById(R.id.lv_order_state);
		assertEquals(3, log.getAdapter().getCount()); // placed, paid, sent out
		String texts = host.screenTexts();
		assertTrue(texts, texts.contains("商品已送出，配送员正在配送"));
		// received here: the history reloads in place of the old state
		history.findViewById(R.id.btn_one).performClick();
		MDialogUtil.btn_ok.performClick();
		assertTrue(host.runUntil(() -> host.screenTexts().contains("感谢您的惠顾"), 10000));
		// Reloading replaces the state fragment instead of adding a second one.
		assertEquals(1, fragments(history, OrderStateFragment.class));
	}

	@Test
	public void pagingAfterARefreshAndAFailedRefresh() {
		shop.login();
		for (int i = 0; i < 8; i++) { // 12 orders: a full first page and 2 more
			JsonObject copy = shop.order("1").deepCopy();
			copy.addProperty("order_id", String.valueOf(100 + i));
			Host.server().state.orders.add(copy);
		}
		OrderActivity list = openList();
		XListView view = (XListView) listView(list);
		View footer = view.findViewById(R.id.xlistview_footer_content);
		ListAdapter adapter = view.getAdapter();
		// The last item of the wrapped adapter is the footer; clicking it loads page 2, which ends
		// the list and hides the footer.
		adapter.getView(adapter.getCount() - 1, null, view).performClick(); // 查看更多: page 2, the last
		assertTrue(host.runUntil(() -> rows(list).getCount() == 12, 10000));
		assertEquals(View.GONE, footer.getVisibility());
		GoodsTest.pull(host, view); // page 1 again, and more to load
		// The refresh replaces the rows with page 1's 10, and the footer shows again because more
		// remain.
		assertTrue(host.runUntil(() -> rows(list).getCount() == 10, 10000));
		assertEquals(View.VISIBLE, footer.getVisibility());
		// the session ended on the server: the refresh fails, and its header stops loading
		Host.server().state.members.forEach(m -> m.keys.clear());
		GoodsTest.pull(host, view);
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 10000));
		// The header is back at its idle hint rather than left loading.
		assertEquals("下拉刷新", ((TextView) view.findViewById(R.id.xlistview_header_hint_textview)).getText().toString());
	}

	@Test
	public void aClosedListStopsWaitingForTheNetwork() {
		shop.login();
		// Opened while offline, the list's load has to wait for the network.
		host.online(false); // opened offline, then closed
		host.launch(OrderActivity.class).finish();
		host.step();
		// order_num is set to a value that a load would overwrite with 0, so it shows whether any
		// load ran.
		MDataAccess.saveValueByKey("order_num", 5);
		// the network comes back: the closed list loads nothing (a load sets order_num to 0)
		host.online(true);
		// Idles the main looper for 3 seconds, so delayed work queued on it comes due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		host.run(1000);
		assertEquals(5, MDataAccess.getIntValueByKey("order_num"));
	}

	@Test
	public void theOrderTabAndScreenKeepOneListWhenRecreated() {
		shop.login();
		ActivityController<FragmentActivity> tab = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The tab fragment holds the order list; after recreate only one OrderListFragment may be
		// added.
		tab.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OrderFragment()).commit();
		host.step();
		tab.recreate();
		host.step();
		assertEquals(1, fragments(tab.get(), OrderListFragment.class));
		// The order screen gets the same check as the tab.
		ActivityController<OrderActivity> list = Robolectric.buildActivity(OrderActivity.class).setup();
		host.step();
		list.recreate();
		host.step();
		assertEquals(1, fragments(list.get(), OrderListFragment.class));
	}

	@Test
	public void cancelAPlacedOrderWithAReason() {
		shop.login();
		OrderActivity list = openList();
		row(list, 0).findViewById(R.id.btn_three).performClick(); // order 4, placed
		host.step();
		// Four reasons are listed; row 3, the last, is the one that takes a typed text.
		assertEquals(4, MDialogUtil.lv_dialog.getAdapter().getCount());
		pick(3, "送货时间不合适"); // 其他原因: typed
		MDialogUtil.btn_ok.performClick();
		assertTrue(host.runUntil(() -> "已取消".equals(rowState(list, 0)), 10000));
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		JsonArray log = shop.order("4").getAsJsonArray("extend_order_log");
		// The server appends the reason to the order's log, and the last entry holds it.
		assertEquals("买家取消订单：送货时间不合适",
				log.get(log.size() - 1).getAsJsonObject().get("log_msg").getAsString());
	}

	@Test
	public void confirmReceipt() {
		shop.login();
		OrderActivity list = openList();
		row(list, 1).findViewById(R.id.btn_one).performClick(); // order 3, on its way
		host.step();
		assertEquals("确认收货？", MDialogUtil.tv_text.getText().toString());
		MDialogUtil.btn_ok.performClick();
		assertTrue(host.runUntil(() -> "已完成".equals(rowState(list, 1)), 10000));
		assertEquals("40", state("3"));
		// Default true is passed, so the assertion passes only if false is stored: a receipt
		// confirmed from the list itself leaves ORDER_REFRASH false.
		assertFalse(MDataAccess.getBooleanValueByKey("ORDER_REFRASH", true));
	}

	String dialled() {
		// Each call takes the next started activity, so two dials need two calls.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		// The number is read as the scheme-specific part of the intent's data URI.
		return intent.getData().getSchemeSpecificPart();
	}

	@Test
	public void callTheStore() {
		shop.login();
		OrderDetailActivity detail = openDetail("4");
		// For a placed order, btn_two offers to call the store and lists all its numbers in one
		// line.
		detail.findViewById(R.id.btn_two).performClick();
		assertEquals("是否拨打商家电话0512-65230001;13912340001？", MDialogUtil.tv_text.getText().toString());

		// the top bar's picker: customer service, then each of the store's numbers
		detail.findViewById(R.id.btn_top_bar_right).performClick();
		// Three rows: customer service first, then one per store number, so row 1 is the store's
		// first number.
		assertEquals(3, MDialogUtil.lv_dialog.getAdapter().getCount());
		pick(1, null);
		MDialogUtil.btn_ok.performClick();
		assertEquals("0512-65230001", dialled());
		detail.findViewById(R.id.btn_top_bar_right).performClick();
		pick(0, null);
		MDialogUtil.btn_ok.performClick();
		assertEquals("400-000-0000", dialled());
	}

	@Test
	public void shareTheRedPacketOfACompletedOrder() {
		shop.login();
		// Order 1 is done, and the red packet icon shows for it; for order 3 in orderDetail it was
		// gone.
		OrderDetailActivity detail = openDetail("1");
		View packet = detail.findViewById(R.id.iv_order_get_money);
		assertEquals(View.VISIBLE, packet.getVisibility());
		packet.performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof OrderRedBagDialogActivity, 5000));
		Activity dialog = host.top();
		dialog.findViewById(R.id.btn_red_bag_send).performClick(); // downloads the picture, then offers the platforms
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		AlertDialog platforms = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the first platform; the server records the share under the order id and
		// platform.
		shadowOf(platforms).clickOnItem(0); // Wechat
		assertTrue(host.runUntil(() -> Host.server().state.hongbaoShares.containsKey("1/Wechat"), 10000));
		assertTrue(host.runUntil(dialog::isFinishing, 5000));
		// Sharing sets the order's red packet state to 1.
		assertEquals(1, shop.order("1").getAsJsonObject("hongbao").get("hongbao_state").getAsInt());
	}

	@Test
	public void buttonsFollowTheOrderState() {
		Activity context = host.launch(OrderActivity.class);
		View buttons = context.getLayoutInflater().inflate(R.layout.order_list_adapter, null);
		OrderButton orderButton = new OrderButton(context, buttons);
		int[] ids = { R.id.btn_one, R.id.btn_two, R.id.btn_three };
		// state, in the list or the detail, then btn_one, btn_two, btn_three (V shown, - kept place, G gone)
		String[][] rules = { { "0", "list", "---" }, { "40", "detail", "---" }, { "5", "list", "--V" },
				{ "5", "detail", "VVV" }, { "10", "list", "--V" }, { "20", "list", "VGG" }, { "30", "detail", "VVV" } };
		// The rules run in order on one OrderButton over one inflated row, so each call must set
		// every button and not only the ones it shows.
		for (String[] rule : rules) {
			// Only the last argument varies with the place: true means the list.
			orderButton.setButton(Integer.parseInt(rule[0]), "0512-65230001", "4", "list".equals(rule[1]));
			for (int i = 0; i < 3; i++) {
				int visibility = buttons.findViewById(ids[i]).getVisibility();
				char expected = rule[2].charAt(i);
				assertEquals(rule[0] + " " + rule[1] + " button " + (i + 1),
						expected == 'V' ? View.VISIBLE : expected == 'G' ? View.GONE : View.INVISIBLE, visibility);
			}
		}
		assertEquals("去支付", ((Button) buttons.findViewById(R.id.btn_three)).getText().toString());
		// State 5 in the list turns btn_three into the cancel button.
		orderButton.setButton(5, "0512-65230001", "4", true);
		assertEquals("取消订单", ((Button) buttons.findViewById(R.id.btn_three)).getText().toString());
		buttons.findViewById(R.id.btn_one).performClick(); // receipt of an order the store has not taken
		assertEquals("商家还未接单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelAndReceiptAreRefusedFromOtherStates() {
		shop.login();
		OrderActivity list = openList();
		// Rows are built now, while orders 4 and 3 are still placed and on their way, so their
		// buttons act on those old states.
		View placed = row(list, 0);
		View onItsWay = row(list, 1);
		// meanwhile the placed order is cancelled and the other one received elsewhere
		shop.post(ResultModel.class, CommonRequestParams.getOrderCancel("4", "", ""));
		shop.post(ResultModel.class, CommonRequestParams.getOrderSure("3"));

		// The server refuses both actions, and its answer is shown as a toast.
		placed.findViewById(R.id.btn_three).performClick();
		pick(0, null);
		MDialogUtil.btn_ok.performClick();
		assertTrue(host.runUntil(() -> "该订单当前不能取消".equals(ShadowToast.getTextOfLatestToast()), 10000));

		onItsWay.findViewById(R.id.btn_one).performClick();
		MDialogUtil.btn_ok.performClick();
		assertTrue(host.runUntil(() -> "该订单当前不能确认收货".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The refused requests leave the states as the direct calls set them.
		assertEquals("0", state("4"));
		assertEquals("40", state("3"));
	}
}
