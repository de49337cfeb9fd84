/*
 * Drives the delivery address screens against the server while logged in as seed member 1,
 * checking both what the screens show and the member's address list kept in the server's state.
 * Each test resets the server, makes a new Host and saves the login before opening screens with
 * Host.launch. The app's own starts then go through Host.step, so screens started for a result
 * give it back to the screen that started them. Waits fail with the latest toast in their message.
 */
package com.obtetor.shop.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.shop.Host;
import com.obtetor.shop.address.adapter.AddressAdapter;
import com.obtetor.shop.address.model.AddressModel;
import com.obtetor.shop.address.util.AddressAPI;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.model.LoginModel;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.util.MDialogUtil;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopState;

/** The delivery address jobs: list, add with place suggestions, edit, delete, default, input checks. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	private Host host;

	@Before
	public void setUp() throws Exception {
		Host.server().reset();
		host = new Host();
		// logged in as the seed member, as the login screen saves it
		LoginModel m = new LoginModel();
		m.member_id = "1";
		m.member_name = "林小溪";
		m.key = "5f2b8c0e9a7d4c3b8e1f6a2d9c7b4e10";
		// Saved apart from the user; the add screen shows this account as the phone number.
		UserAPI.saveLoginAccount("13800000000");
		UserAPI.saveUser(m);
	}

	// ---- helpers

	private List<JsonObject> serverAddresses() {
		// The live list in the server's state, so tests can change it directly and see what
		// requests did to it.
		return Host.server().state.memberById("1").addresses;
	}

	private void waitFor(BooleanSupplier condition) {
		// A timed-out wait shows the app's latest toast in its message.
		assertTrue("timed out; toast: " + ShadowToast.getTextOfLatestToast(), host.runUntil(condition, 10000));
	}

	private void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Reset after a match so a later wait for the same text cannot pass on this old toast.
		ShadowToast.reset();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * setText on the view with that id, which also runs any text watchers the screen added.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private AddressManagerActivity manager(String type) {
		// The tests open it with "address" to manage addresses and with "order" to choose one for
		// an order.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressManagerActivity.class).putExtra("type", type);
		AddressManagerActivity manager = host.launch(AddressManagerActivity.class, intent);
		// Rows come from the server, so this waits for an adapter and at least one laid-out row.
		waitFor(() -> rows(manager) != null && rows(manager).getAdapter() != null && rows(manager).getChildCount() > 0);
		return manager;
	}

	private static ListView rows(Activity manager) {
		return manager.findViewById(R.id.cuslistview_address_manager_activity);
	}

	/** Opens the row's popup menu and picks an entry (0 edit, 1 delete). */
	private void rowMenu(AddressManagerActivity manager, int row, int entry) throws Exception {
		rows(manager).getChildAt(row).findViewById(R.id.iv_address_item_menu).performClick();
		// The row menu is not reachable through the view tree, so it is read from the adapter's
		// private "pop" field by reflection; the name must match AddressAdapter's field.
		java.lang.reflect.Field field = AddressAdapter.class.getDeclaredField("pop");
		field.setAccessible(true);
		PopupWindow pop = (PopupWindow) field.get(rows(manager).getAdapter());
		assertTrue(pop.isShowing());
		ListView menu = (ListView) pop.getContentView();
		menu.performItemClick(menu.getAdapter().getView(entry, null, menu), entry, entry);
	}

	/** In InputAddressActivity: types the keyword and waits for the place suggestions. */
	private ListView suggestions(Activity input, String keyword) {
		ListView list = input.findViewById(R.id.list);
		type(input, R.id.et_yingxiao_account_post_address, keyword);
		// Typing into the place field starts the suggestion search; this waits for at least one
		// result.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	// ---- jobs

	@Test
	public void listShowsTheAddressesAndTheOrderChooserReturnsTheTappedOne() {
		AddressManagerActivity manager = manager("address");
		// Member 1's seed holds two addresses.
		assertEquals(2, rows(manager).getAdapter().getCount());
		String texts = host.screenTexts();
		assertTrue(texts, texts.contains("3栋2单元201室") && texts.contains("8楼") && texts.contains("13800000000"));
		manager.finish();
		// finish() only marks the screen; the short run lets step close it before the next launch.
		host.run(100);

		// the address chosen earlier (kept by AddressAPI) is marked when an order picks one
		AddressModel chosen = new AddressModel();
		chosen.address_id = "1";
		chosen.address = "3栋2单元201室";
		// Saved as the earlier choice, so this address's row gets the mark in the chooser.
		AddressAPI.saveAddress(chosen);
		AddressManagerActivity chooser = manager("order");
		assertEquals(View.VISIBLE, rows(chooser).getChildAt(0).findViewById(R.id.iv_adress_isdefault).getVisibility());
		assertEquals(View.INVISIBLE, rows(chooser).getChildAt(1).findViewById(R.id.iv_adress_isdefault).getVisibility());
		// Tapping row 1 returns the second address with RESULT_OK and finishes the chooser.
		rows(chooser).performItemClick(rows(chooser).getChildAt(1), 1, 1);
		waitFor(chooser::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		AddressModel picked = (AddressModel) shadowOf(chooser).getResultIntent().getSerializableExtra("model");
		assertEquals("2", picked.address_id);
		assertEquals("31.2990", picked.point_lat);
	}

	@Test
	public void addAnAddressWithAPlaceSuggestionAndAMark() {
		AddressManagerActivity manager = manager("address");
		manager.findViewById(R.id.ll_order_submit_activity_add_address).performClick();
		waitFor(() -> host.top() instanceof AddressAddActivity);
		AddressAddActivity add = (AddressAddActivity) host.top();
		assertEquals("13800000000", ((TextView) add.findViewById(R.id.tv_yingxiao_user_phone)).getText().toString());
		type(add, R.id.et_yingxiao_user_real_name, "林小溪");
		add.findViewById(R.id.rl_yingxiao_account_address).performClick();
		waitFor(() -> host.top() instanceof InputAddressActivity);
		Activity input = host.top();

		ListView places = suggestions(input, "拙政");
		// This keyword matches exactly one suggestion.
		assertEquals(1, places.getAdapter().getCount());
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		assertEquals("拙政园", ((TextView) input.findViewById(R.id.et_yingxiao_account_post_address)).getText().toString());
		type(input, R.id.et_yingxiao_account_post_address_detail, "东门旁2号楼");
		input.findViewById(R.id.btn_yingxiao_address_submit).performClick();
		// Submitting gives the place back to the add screen through finish and Host's result
		// delivery.
		waitFor(() -> host.top() == add);
		assertEquals("拙政园东门旁2号楼",
				((TextView) add.findViewById(R.id.tv_et_yingxiao_account_post_address)).getText().toString());

		add.findViewById(R.id.btn_flag_family).performClick();
		// The top bar's right button saves the new address.
		add.mTopView.btn_right.performClick();
		// the management page stays and lists the new address
		waitFor(() -> add.isFinishing() && !manager.isFinishing() && rows(manager).getAdapter().getCount() == 3);
		assertEquals(3, serverAddresses().size());
		// The new address is added after the two seed ones, at index 2.
		JsonObject added = serverAddresses().get(2);
		assertEquals("拙政园东门旁2号楼", ShopState.str(added, "address"));
		assertEquals("家庭", ShopState.str(added, "addr_mark"));
		assertEquals("31.329", ShopState.str(added, "point_lat"));
		assertEquals("120.6345", ShopState.str(added, "point_lng"));
		assertEquals("0", ShopState.str(added, "is_default"));
		assertEquals("林小溪", ShopState.str(added, "true_name"));
		// The app also records that the addresses changed.
		assertTrue(MDataAccess.getBooleanValueByKey("addressChange"));
	}

	@Test
	public void aTypedPlaceIsGeocodedAndAnUnknownOneOpensTheMapPicker() {
		// Launched directly, not for a result, so its result is read from the activity's shadow.
		Activity input = host.launch(InputAddressActivity.class);
		ListView picked = suggestions(input, "拙政");
		picked.performItemClick(picked.getAdapter().getView(0, null, picked), 0, 0);
		suggestions(input, "观前街"); // the picked place is typed over and this suggestion not picked: the text is geocoded
		type(input, R.id.et_yingxiao_account_post_address_detail, "88号");
		input.findViewById(R.id.btn_yingxiao_address_submit).performClick();
		waitFor(input::isFinishing);
		Intent result = shadowOf(input).getResultIntent();
		assertEquals("31.3164", result.getStringExtra("lat"));
		assertEquals("观前街88号", result.getStringExtra("address"));

		Activity other = host.launch(InputAddressActivity.class);
		type(other, R.id.et_yingxiao_account_post_address, "无名小巷");
		type(other, R.id.et_yingxiao_account_post_address_detail, "1号");
		other.findViewById(R.id.btn_yingxiao_address_submit).performClick();
		// A place with no suggestion and no geocode result opens the map picker with a toast.
		waitFor(() -> host.top() instanceof StoreMapActivity);
		assertEquals(string(R.string.store_no_store_location), ShadowToast.getTextOfLatestToast());
		Activity map = host.top();
		type(map, R.id.et_store_map_address, "无名小巷");
		type(map, R.id.et_store_map_lat, "31.3100");
		type(map, R.id.et_store_map_lon, "120.6200");
		map.findViewById(R.id.btn_store_map_sure).performClick();
		// Confirming the picker sends the typed position back to the input screen.
		waitFor(() -> host.top() == other);
		// Submitting again now uses the position from the map.
		other.findViewById(R.id.btn_yingxiao_address_submit).performClick();
		waitFor(other::isFinishing);
		assertEquals("31.3100", shadowOf(other).getResultIntent().getStringExtra("lat"));
		assertEquals("120.6200", shadowOf(other).getResultIntent().getStringExtra("lon"));
	}

	@Test
	public void editAndDeleteFromTheRowMenuAndTheDefaultMovesOn() throws Exception {
		AddressModel chosen = new AddressModel();
		chosen.address_id = "1";
		AddressAPI.saveAddress(chosen);
		AddressManagerActivity manager = manager("address");
		rowMenu(manager, 0, 0);
		waitFor(() -> host.top() instanceof AddressAddActivity);
		AddressAddActivity edit = (AddressAddActivity) host.top();
		assertEquals("3栋2单元201室",
				((TextView) edit.findViewById(R.id.tv_et_yingxiao_account_post_address)).getText().toString());
		type(edit, R.id.et_yingxiao_user_real_name, "林大溪");
		// Editing saves with the screen's own submit button, while adding used the top bar's right
		// button.
		edit.findViewById(R.id.btn_yingxiao_address_submit).performClick();
		waitFor(() -> edit.isFinishing() && host.top() == manager);
		waitForToast(string(R.string.address_edit_success));
		JsonObject first = serverAddresses().get(0);
		assertEquals("林大溪", ShopState.str(first, "true_name"));
		assertEquals("家庭", ShopState.str(first, "addr_mark"));
		waitFor(() -> "林大溪".equals(((TextView) rows(manager).getChildAt(0)
				.findViewById(R.id.tv_address_adapter_personal)).getText().toString()));

		// deleting the default address: the server makes the next one the default, the app forgets it
		rowMenu(manager, 0, 1);
		// OK on the delete confirmation.
		MDialogUtil.btn_ok.performClick();
		waitForToast(string(R.string.address_sure_delete));
		waitFor(() -> rows(manager).getAdapter().getCount() == 1);
		assertEquals(1, serverAddresses().size());
		assertEquals("2", ShopState.str(serverAddresses().get(0), "address_id"));
		assertEquals("1", ShopState.str(serverAddresses().get(0), "is_default"));
		// The app's saved choice is cleared: id "-1" and no address.
		assertEquals("-1", AddressAPI.getAddressId());
		assertNull(AddressAPI.getAddress());
	}

	@Test
	public void noMoreThanTenAddresses() {
		while (serverAddresses().size() < 10) {
			JsonObject copy = serverAddresses().get(1).deepCopy();
			// New ids follow the size: with two addresses the copy gets "3", and so on up to "10".
			copy.addProperty("address_id", String.valueOf(serverAddresses().size() + 1));
			serverAddresses().add(copy);
		}
		AddressManagerActivity manager = manager("address");
		manager.findViewById(R.id.ll_order_submit_activity_add_address).performClick();
		// At ten addresses the add button only shows a toast.
		waitForToast(string(R.string.address_add_ten));
		host.run(200);
		// No new screen was pushed.
		assertTrue(host.top() == manager);
	}

	@Test
	public void aMissingNameAddressOrPositionShowsItsMessageAndSendsNothing() {
		// Action 1 opens the screen for adding; action 16 with a model opens it for editing below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressAddActivity.class).putExtra("action", 1);
		AddressAddActivity add = host.launch(AddressAddActivity.class, intent);
		// The first check is the missing name.
		add.mTopView.btn_right.performClick();
		waitForToast(string(R.string.yx_regist_user_name));
		type(add, R.id.et_yingxiao_user_real_name, "林小溪");
		add.mTopView.btn_right.performClick();
		// With a name but no map position, the position message follows.
		waitForToast("请在地图上标注位置！");

		AddressModel blank = new AddressModel();
		blank.address_id = "2";
		blank.true_name = "林小溪";
		// A blank address with a position set reaches the address check.
		blank.address = "";
		blank.point_lat = "31.2990";
		blank.point_lng = "120.6150";
		intent = new Intent(RuntimeEnvironment.getApplication(), AddressAddActivity.class).putExtra("action", 16)
				.putExtra("model", blank);
		AddressAddActivity edit = host.launch(AddressAddActivity.class, intent);
		edit.mTopView.btn_right.performClick();
		waitForToast(string(R.string.yx_regist_user_post_address));

		host.run(300);
		assertFalse(add.isFinishing() || edit.isFinishing());
		// Neither screen closed and the server's list is unchanged, with the second address still
		// as seeded.
		assertEquals(2, serverAddresses().size());
		assertEquals("8楼", ShopState.str(serverAddresses().get(1), "address"));
	}
}
