/*
 * Robolectric tests of the settings screen and the screens it opens, run against the fake server
 * that setUp resets. They check the update dialog, cache clearing both on disk and in the shared
 * cache, and the download-link QR code, decoded back with ZXing. They also check the Bluetooth
 * share intent for the installed APK, the store share grid, sending feedback, and the about
 * screen's dial intent. Screens are driven by clicks and read through Robolectric shadows of
 * toasts, dialogs and started intents.
 */
package com.obtetor.shop.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalDataCache;
import com.obtetor.common.data.MGlobalStatic;
import com.obtetor.shop.Host;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.personal.MineTest;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and the screens it opens: update check, cache, sharing the app and the store, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.server().reset();
	}

	/**
	 * Reads a string resource from the application context so it can be compared with on-screen
	 * texts and toasts.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Takes the next started intent off the application shadow's queue; returns null when nothing
	 * was started.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void settingsCheckForUpdatesClearTheCacheAndOpenTheirScreens() throws Exception {
		SettingActivity settings = host.launch(SettingActivity.class);
		// logged out: the app's config is fetched for the download link
		assertTrue(host.runUntil(() -> MDataAccess.getStringValueByKey("app_downlink", "").endsWith("/page/download.html"), 10000));

		settings.findViewById(R.id.rl_setting_check_update).performClick();
		// The update check must end in a dialog saying the app is the newest version; its OK
		// button must close it.
		assertTrue(host.runUntil(() -> host.screenTexts().contains(string(R.string.newest_version)), 5000));
		MDialogUtil.btn_ok.performClick();
		assertFalse(MDialogUtil.dialog.isShowing());

		// Fills all three places the clean-cache action empties: a shared-cache entry, a file in
		// the data store, and the share image in the temp dir.
		MGlobalDataCache.putShare("goods", "cached");
		File data = new File(MGlobalStatic.DATA_STORE, "cached");
		File temp = new File(MGlobalStatic.TEMP_DIR, "share.png");
		// createNewFile returns false if the file already exists, which would fail this setup
		// check.
		assertTrue(data.createNewFile() && temp.createNewFile());
		settings.findViewById(R.id.rl_setting_clean_cache).performClick();
		// Cleaning goes through a confirmation dialog, so OK is clicked before the results are
		// checked.
		MDialogUtil.btn_ok.performClick();
		assertNull(MGlobalDataCache.getShare("goods"));
		assertFalse(data.exists() || temp.exists());
		assertEquals(string(R.string.clear_cache_finished), ShadowToast.getTextOfLatestToast());

		// A click on entries[i] must start opens[i]. Intents are compared by class name, so the
		// target class is never loaded.
		int[] entries = { R.id.rl_setting_share_APP, R.id.rl_setting_feed_back, R.id.rl_setting_about_us };
		Class<?>[] opens = { ShapeTwoDimensionCodeActivity.class, FeedbackActivity.class, AboutCompanyActivity.class };
		for (int i = 0; i < entries.length; i++) {
			settings.findViewById(entries[i]).performClick();
			assertEquals(opens[i].getName(), started().getComponent().getClassName());
		}
	}

	@Test
	public void shareTheAppShowsTheDownloadQrCodeAndSendsTheApkByBluetooth() throws Exception {
		String link = "http://127.0.0.1:18480/page/download.html";
		// The link is saved directly, so the QR content is known without a server round trip.
		MDataAccess.saveValueByKey("app_downlink", link);
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/vnd.android.package-archive");
		ResolveInfo bluetooth = new ResolveInfo();
		bluetooth.activityInfo = new ActivityInfo();
		bluetooth.activityInfo.packageName = "com.android.bluetooth";
		bluetooth.activityInfo.name = "com.android.bluetooth.opp.BluetoothOppLauncherActivity";
		// Registers one Bluetooth activity as a target for APK sends with the package manager
		// shadow; the share button must address its intent to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, bluetooth);
		ShapeTwoDimensionCodeActivity share = host.launch(ShapeTwoDimensionCodeActivity.class);

		Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_qrcode_share_activity_qrcode)).getDrawable()).getBitmap();
		// Holds width × height ints, one ARGB pixel each, the layout RGBLuminanceSource takes.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		// The text decoded from the shown bitmap must equal the saved link exactly.
		assertEquals(link, new QRCodeReader().decode(image).getText());

		share.findViewById(R.id.btn_qrcode_share_activity_submit).performClick();
		Intent sent = started();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.android.bluetooth.opp.BluetoothOppLauncherActivity", sent.getComponent().getClassName());
		// The stream extra must be a file Uri of the installed APK at sourceDir.
		assertEquals(Uri.fromFile(new File(share.getApplicationInfo().sourceDir)), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		// The top bar's right button opens a list dialog with five share platforms.
		share.mTopView.btn_right.performClick();
		ListView platforms = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(5, platforms.getAdapter().getCount());
	}

	@Test
	public void shareTheStoreOffersTheFivePlatformsAndReportsTheShare() {
		StoreShareActivity share = host.launch(StoreShareActivity.class);
		GridView grid = share.findViewById(R.id.gv_share);
		// The grid has five cells, and every name in the share string array must appear on screen.
		assertEquals(5, grid.getAdapter().getCount());
		String texts = host.screenTexts();
		for (String platform : share.getResources().getStringArray(R.array.share)) {
			assertTrue(texts, texts.contains(platform));
		}
		// Taps the fifth platform by position; success must be reported by a toast within five
		// seconds.
		grid.performItemClick(null, 4, 0);
		assertTrue(host.runUntil(() -> string(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
		// turned (recreated), the screen keeps one share grid
		StoreShareActivity turned = Robolectric.buildActivity(StoreShareActivity.class).setup().recreate().get();
		// After recreate() the container must hold exactly one child, so the grid is not added
		// twice.
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.fl_share_container)).getChildCount());
	}

	@Test
	public void feedbackFromSettingsRefusesAnEmptyMessageAndSendsOne() {
		// Feedback is sent with the logged-in account as contact, so the seed member is logged in
		// first.
		MineTest.login();
		host.launch(SettingActivity.class).findViewById(R.id.rl_setting_feed_back).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof FeedbackActivity, 5000));
		FeedbackActivity feedback = (FeedbackActivity) host.top();
		EditText content = feedback.findViewById(R.id.ev_feed_back_content);
		feedback.findViewById(R.id.btn_user_feedback_activity_submit).performClick();
		// An empty message is refused with a toast.
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());

		content.setText("送货很快");
		feedback.findViewById(R.id.btn_user_feedback_activity_submit).performClick();
		assertTrue(host.runUntil(() -> string(R.string.setting_feed_back_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A successful send clears the input and stores the saved login account as the "plain"
		// contact in the feedback library's user info.
		assertEquals("", content.getText().toString());
		assertEquals("13800000000", new FeedbackAgent(feedback).getUserInfo().getContact().get("plain"));
	}

	@Test
	public void aboutShowsTheVersionAndDialsCustomerService() {
		AboutCompanyActivity about = host.launch(AboutCompanyActivity.class);
		// The version text is the app name followed by " V1.0".
		assertTrue(host.screenTexts().contains(string(R.string.app_name) + " V1.0"));
		about.findViewById(R.id.tv_about_company_activity_customer_phone).performClick();
		Intent dial = started();
		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}
}
