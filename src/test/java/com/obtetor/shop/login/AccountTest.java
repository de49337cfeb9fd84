/*
 * Robolectric tests of the account screens against the local shop server, whose state (ShopState)
 * is reset before every test and read or changed directly through state(). Each test types into
 * fields, clicks buttons, then uses waitFor or waitForToast to poll until the server reply
 * arrives. It then checks both what UserAPI saved locally and the member record on the server. SMS
 * codes are read from the server's smsCodes map rather than from a phone; one test also feeds a
 * hand-built SMS PDU through the SMS_RECEIVED broadcast. RegisterActivity handles registration and
 * password reset with the same two fields: first the phone and code, then the password and its
 * confirmation.
 */
package com.obtetor.shop.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.shop.Host;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.model.LoginModel;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.personal.PersonalInformationActivity;
import com.obtetor.shop.personal.UserNameEditActivity;
import com.obtetor.shop.personal.UserPasswordEditActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopState;

/** The account jobs: log in, quick login, register, reset and change password, profile, logout, expired login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The seed member's phone and key; the tests expect a password login, a password reset and
	 * logInAsSeedMember to end up with exactly this key saved.
	 */
	static final String PHONE = "13800000000", KEY = "5f2b8c0e9a7d4c3b8e1f6a2d9c7b4e10";

	/**
	 * Recreated in setUp after the server reset, so every test starts with a fresh activity stack.
	 */
	private Host host;

	@Before
	public void setUp() throws Exception {
		Host.server().reset();
		host = new Host();
	}

	// ---- helpers

	private ShopState state() {
		return Host.server().state;
	}

	/** The code the server "sent" by SMS to the phone for the type. */
	private String smsCode(String phone, String type) {
		// Codes are keyed as "phone/type", e.g. "13900000001/login"; if no code was sent for that
		// pair the lookup is null and this throws.
		return state().smsCodes.get(phone + "/" + type).code;
	}

	private void waitFor(java.util.function.BooleanSupplier condition) {
		// The failure message includes the latest toast, which usually says why the app stopped
		// before reaching the awaited state.
		assertTrue("timed out; toast: " + ShadowToast.getTextOfLatestToast(), host.runUntil(condition, 10000));
	}

	private void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Resetting after a match means the next waitForToast cannot be satisfied by this same
		// toast again.
		ShadowToast.reset();
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Asks RegisterActivity's first step for the SMS code of the phone. */
	private void askForCode(RegisterActivity screen, String phone) {
		type(screen, R.id.et_register_first, phone);
		click(screen, R.id.btn_register_get_code);
		// The success toast means the server has stored the code, so smsCode can read it
		// afterwards.
		waitForToast(string(R.string.yx_send_success));
	}

	/** Passes the first step with the code the server sent for the type; the screen then asks for the password. */
	private void passTheCodeStep(RegisterActivity screen, String phone, String type) {
		askForCode(screen, phone);
		type(screen, R.id.et_register_get_code, smsCode(phone, type));
		click(screen, R.id.btn_register_sure);
		// This toast marks the switch to the second step; the same two fields now take the
		// password and its confirmation.
		waitForToast(string(R.string.yx_please_input_pd));
	}

	/** Types the password and its confirmation on the second step and sends them. */
	private static void setPassword(RegisterActivity screen, String password, String confirmation) {
		type(screen, R.id.et_register_first, password);
		type(screen, R.id.et_register_get_code, confirmation);
		click(screen, R.id.btn_register_sure);
	}

	/** Saves the seed member's login as the login screen does. */
	static void logInAsSeedMember() {
		// Writes the same values a successful login would save, so screens that need a logged-in
		// member can be opened directly; member_id "1" is the seed member, whose server password
		// the tests expect to be "123456".
		LoginModel m = new LoginModel();
		m.member_id = "1";
		m.member_name = "林小溪";
		m.key = KEY;
		UserAPI.saveLoginAccount(PHONE);
		UserAPI.saveUser(m);
	}

	/** The view of the login page of the given type ("on" SMS code, "off" password). */
	private View loginPage(LoginActivity login, String type) {
		// Finds the page fragment whose "type" argument matches and throws AssertionError if none
		// does, so a missing page fails clearly instead of with a null.
		for (Fragment f : login.getSupportFragmentManager().getFragments()) {
			if (f != null && type.equals(f.getArguments().getString("type"))) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + type);
	}

	/** A GSM SMS-DELIVER PDU (UCS2 body) as the radio hands it to SMS_RECEIVED. */
	static byte[] smsPdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no service centre
		out.write(0x04); // SMS-DELIVER
		out.write(from.length());
		out.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			out.write(high << 4 | (from.charAt(i) - '0'));
		}
		out.write(0x00); // protocol id
		out.write(0x08); // UCS2
		out.write(new byte[] { 0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00 }, 0, 7);
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		out.write(text.length);
		out.write(text, 0, text.length);
		return out.toByteArray();
	}

	// ---- jobs

	@Test
	public void passwordLoginKeepsTheMemberAndAWrongPasswordShowsTheServersMessage() {
		// The push client id and a leftover auth key are set first; the end of the test checks
		// that the server got the client id and that the old key was replaced by KEY.
		MDataAccess.saveValueByKey("clientid", "push-client-7");
		UserAPI.saveAuthKey("a-key-left-from-an-earlier-login");
		LoginActivity login = host.launch(LoginActivity.class);
		// the indicator shows one tab per page title; the second is the password page
		ViewGroup tabs = (ViewGroup) ((ViewGroup) login.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		tabs.getChildAt(1).performClick();
		host.run(100);
		View page = loginPage(login, "off");
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_login_activity_find_password).getVisibility());
		((TextView) page.findViewById(R.id.et_login_activity_username)).setText(PHONE);
		((TextView) page.findViewById(R.id.et_login_activity_password)).setText("654321");
		page.findViewById(R.id.btn_login_activity_login).performClick();
		// After a refused login the member id stays at "-1", which the assertion treats as not
		// logged in.
		waitForToast("用户名或密码错误");
		assertEquals("-1", UserAPI.getMemberId());

		((TextView) page.findViewById(R.id.et_login_activity_password)).setText("123456");
		page.findViewById(R.id.btn_login_activity_login).performClick();
		waitFor(login::isFinishing);
		assertEquals("1", UserAPI.getMemberId());
		assertEquals(KEY, UserAPI.getAuthKey());
		assertEquals("林小溪", UserAPI.getUserName());
		assertEquals(PHONE, UserAPI.getLoginAccount());
		assertTrue(UserAPI.isLogin());
		assertEquals("push-client-7", state().memberByPhone(PHONE).cid);
	}

	@Test
	public void quickLoginBySmsCodeFilledFromTheIncomingSms() {
		String phone = "13900000001";
		LoginActivity login = host.launch(LoginActivity.class);
		host.run(100);
		View page = loginPage(login, "on");
		((TextView) page.findViewById(R.id.et_login_activity_username)).setText(phone);
		page.findViewById(R.id.btn_login_get_code).performClick();
		waitForToast(string(R.string.yx_send_success));
		String code = smsCode(phone, "login");

		// The app is expected to read the code out of the incoming SMS and fill it into the code
		// field by itself; the test never types it.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { smsPdu("10690000", "【来自邻家】您的验证码是" + code + "，10分钟内有效") });
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		TextView codeField = page.findViewById(R.id.et_login_activity_password);
		waitFor(() -> code.equals(codeField.getText().toString()));

		page.findViewById(R.id.btn_login_activity_login).performClick();
		waitFor(login::isFinishing);
		ShopState.Member created = state().memberByPhone(phone);
		assertNotNull(created);
		// A member created by quick login has no password, which later lets the password screen
		// skip the old-password field.
		assertNull(created.password);
		assertEquals(created.member_id, UserAPI.getMemberId());
		assertEquals(created.keys.iterator().next(), UserAPI.getAuthKey());
		assertEquals(phone, UserAPI.getLoginAccount());
	}

	@Test
	public void registerWithCodeAndPasswordThenLoggedIn() {
		String phone = "13900000002";
		LoginActivity login = host.launch(LoginActivity.class);
		// The top bar's right button on the login screen opens registration.
		login.mTopView.btn_right.performClick();
		waitFor(() -> host.top() instanceof RegisterActivity);
		RegisterActivity register = (RegisterActivity) host.top();
		assertEquals(string(R.string.register), register.mTopView.tv_title.getText().toString());

		// the agreement
		click(register, R.id.tv_register_user_text);
		// The agreement opens as an ArticleActivity; it is closed again so the registration flow
		// continues on the register screen.
		waitFor(() -> host.top() instanceof ArticleActivity
				&& "用户服务协议".equals(((TextView) host.top().findViewById(R.id.tv_article_title)).getText().toString()));
		assertTrue(host.screenTexts().contains("妥善保管账号和密码"));
		host.top().finish();
		waitFor(() -> host.top() == register);

		passTheCodeStep(register, phone, "regist");

		setPassword(register, "pass_2024", "pass_2024");
		// A successful registration closes both the register and the login screens and leaves the
		// new member logged in.
		waitFor(() -> register.isFinishing() && login.isFinishing() && UserAPI.isLogin());
		ShopState.Member created = state().memberByPhone(phone);
		assertEquals("pass_2024", created.password);
		assertEquals(created.member_id, UserAPI.getMemberId());
		assertEquals(created.keys.iterator().next(), UserAPI.getAuthKey());
		assertEquals(phone, UserAPI.getLoginAccount());
	}

	@Test
	public void resetAForgottenPasswordThenLoggedIn() {
		LoginActivity login = host.launch(LoginActivity.class);
		((android.support.v4.view.ViewPager) login.findViewById(R.id.pager)).setCurrentItem(1);
		host.run(100);
		loginPage(login, "off").findViewById(R.id.tv_login_activity_find_password).performClick();
		waitFor(() -> host.top() instanceof RegisterActivity);
		RegisterActivity reset = (RegisterActivity) host.top();
		assertEquals(string(R.string.find_password), reset.mTopView.tv_title.getText().toString());

		// A password reset uses the same screen and steps as registration, but its SMS code is
		// stored under the type "resetPass".
		passTheCodeStep(reset, PHONE, "resetPass");
		setPassword(reset, "newpass1", "newpass1");
		waitFor(() -> reset.isFinishing() && login.isFinishing() && UserAPI.isLogin());
		assertEquals("newpass1", state().memberByPhone(PHONE).password);
		assertEquals("1", UserAPI.getMemberId());
		assertEquals(KEY, UserAPI.getAuthKey());
	}

	@Test
	public void aWrongCodeIsRefused() {
		String phone = "13900000003";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("type", "regist");
		RegisterActivity register = host.launch(RegisterActivity.class, intent);
		askForCode(register, phone);
		String code = smsCode(phone, "regist");
		// Picks a code that is sure to differ from the one the server sent, whatever that code is.
		type(register, R.id.et_register_get_code, code.equals("0000") ? "1111" : "0000");
		click(register, R.id.btn_register_sure);
		waitForToast("验证码错误或已过期");
		// still on the first step: the code field is not yet the password confirmation
		assertEquals(string(R.string.next_step), ((TextView) register.findViewById(R.id.btn_register_sure)).getText().toString());
		assertNull(state().memberByPhone(phone));
	}

	@Test
	public void aBadPasswordFormIsRefusedBeforeSending() {
		String phone = "13900000004";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("type", "regist");
		RegisterActivity register = host.launch(RegisterActivity.class, intent);
		passTheCodeStep(register, phone, "regist");

		// "abc12" is five characters and is refused by the length rule; the next attempt fails
		// only because the confirmation differs. The run(300) gives any stray request time to
		// reach the server before the checks.
		setPassword(register, "abc12", "abc12");
		waitForToast(string(R.string.yx_pd_limit));
		setPassword(register, "pass_2024", "pass_2025");
		waitForToast(string(R.string.input_not_same));
		host.run(300);
		assertFalse(register.isFinishing());
		assertNull(state().memberByPhone(phone));
	}

	@Test
	public void changePasswordWithTheOldOne() {
		logInAsSeedMember();
		PersonalInformationActivity info = host.launch(PersonalInformationActivity.class);
		click(info, R.id.rl_personal_information_activity_password);
		waitFor(() -> host.top() instanceof UserPasswordEditActivity);
		Activity edit = host.top();
		View old = edit.findViewById(R.id.et_user_password_old);
		// Gives the screen time to decide whether the old-password field is shown; the test below
		// shows this depends on whether the member has a password.
		host.run(500);
		assertEquals(View.VISIBLE, old.getVisibility());
		type(edit, R.id.et_user_password_old, "123456");
		type(edit, R.id.et_user_password_new, "abc_789");
		type(edit, R.id.et_user_password_sure, "abc_789");
		click(edit, R.id.btn_user_password_save);
		waitFor(edit::isFinishing);
		assertEquals("abc_789", state().memberByPhone(PHONE).password);
	}

	@Test
	public void changeTheMemberName() {
		logInAsSeedMember();
		Activity edit = host.launch(UserNameEditActivity.class);
		assertEquals("林小溪", ((TextView) edit.findViewById(R.id.et_user_name_edit)).getText().toString());
		type(edit, R.id.et_user_name_edit, "小溪");
		click(edit, R.id.btn_user_name_save);
		waitForToast("修改成功");
		waitFor(edit::isFinishing);
		assertEquals("小溪", state().memberByPhone(PHONE).member_name);
		assertEquals("小溪", UserAPI.getUserName());
		assertEquals("小溪", UserAPI.getUser().member_name);
	}

	@Test
	public void theOldPasswordIsRequiredWhenTheMemberHasOne() {
		logInAsSeedMember();
		Activity edit = host.launch(UserPasswordEditActivity.class);
		host.run(500);
		type(edit, R.id.et_user_password_new, "abc_789");
		type(edit, R.id.et_user_password_sure, "abc_789");
		click(edit, R.id.btn_user_password_save);
		waitForToast(string(R.string.error_password_null));
		type(edit, R.id.et_user_password_old, "000000");
		click(edit, R.id.btn_user_password_save);
		waitForToast("原密码错误");
		assertEquals("123456", state().memberByPhone(PHONE).password);

		// a member made by a quick login has no password: no old one is asked for
		state().memberByPhone(PHONE).password = null;
		Activity again = host.launch(UserPasswordEditActivity.class);
		waitFor(() -> again.findViewById(R.id.et_user_password_old).getVisibility() == View.GONE);
		type(again, R.id.et_user_password_new, "abc_789");
		type(again, R.id.et_user_password_sure, "abc_789");
		click(again, R.id.btn_user_password_save);
		waitFor(again::isFinishing);
		assertEquals("abc_789", state().memberByPhone(PHONE).password);
	}

	@Test
	public void profileShowsTheMaskedPhoneAndLogoutEndsTheLogin() {
		logInAsSeedMember();
		PersonalInformationActivity info = host.launch(PersonalInformationActivity.class);
		assertEquals("138****0000",
				((TextView) info.findViewById(R.id.tv_personal_information_activity_phone_number)).getText().toString());
		click(info, R.id.btn_personal_information_activity_exit);
		MDialogUtil.btn_cancel.performClick(); // the dialog's "exit" button
		waitFor(info::isFinishing);
		assertFalse(UserAPI.isLogin());
		assertEquals("-1", UserAPI.getAuthKey());
		// Logout removes the member's keys on the server and sends the CHANGE_ADDRESS broadcast.
		assertTrue(state().memberByPhone(PHONE).keys.isEmpty());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.obtetor.shop.CHANGE_ADDRESS".equals(i.getAction())));
	}

	@Test
	public void anExpiredLoginIsClearedAndTheLoginScreenOpens() {
		logInAsSeedMember();
		// With no keys on the server, the first request from the screen is refused; the app then
		// clears the local login and opens LoginActivity.
		state().memberByPhone(PHONE).keys.clear(); // logged out elsewhere
		host.launch(UserPasswordEditActivity.class);
		waitFor(() -> host.top() instanceof LoginActivity);
		assertFalse(UserAPI.isLogin());
		assertEquals("-1", UserAPI.getAuthKey());
	}

	@Test
	public void theOlderLoginScreensWorkWithTheSameOps() {
		String phone = "13900000005";
		Activity fast = host.launch(FastLoginActivity.class);
		type(fast, R.id.et_order_fast_login_get_phone, phone);
		click(fast, R.id.btn_order_fast_login_get_code);
		waitForToast(string(R.string.yx_send_success));
		type(fast, R.id.et_order_fast_login_get_code, smsCode(phone, "login"));
		click(fast, R.id.btn_order_fast_login_submit);
		waitFor(fast::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(fast).getResultCode());
		assertEquals(state().memberByPhone(phone).member_id, UserAPI.getMemberId());

		// Clears the quick login so the older password screen has to log in again by itself.
		UserAPI.clearUser();
		Activity older = host.launch(LoginingActivity.class);
		type(older, R.id.et_login_activity_username, PHONE);
		type(older, R.id.et_login_activity_password, "123456");
		click(older, R.id.btn_login_activity_login);
		waitFor(older::isFinishing);
		assertEquals("1", UserAPI.getMemberId());
		assertEquals(KEY, UserAPI.getAuthKey());
	}
}
