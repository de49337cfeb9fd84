/*
 * Robolectric tests that drive the local services tab, the in-app web pages and the common web
 * page against the local server at Host.PORT, whose state is reset before every test. One path
 * goes from the services grid into a WebViewActivity and checks the URL it loads and the
 * UploadFileSelect bridge it exposes. A second path goes from that bridge through
 * UploadPhotoActivity and a gallery result to a PORTAL_UPLOAD_PHOTO broadcast carrying the saved
 * image path. Other tests cover the failed-save path, the answers the page's WebChromeClient
 * gives, and CommonWebViewActivity showing a URL, local HTML or closing without a model.
 */
package com.obtetor.shop.localService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.obtetor.common.application.config.CommonWebModel;
import com.obtetor.common.data.MGlobalStatic;
import com.obtetor.common.utils.JavaScriptInterface;
import com.obtetor.common.upload_photo.UploadPhotoActivity;
import com.obtetor.common.upload_photo.UploadPhotoView;
import com.obtetor.shop.CommonWebViewActivity;
import com.obtetor.shop.HomeTabActivity;
import com.obtetor.shop.Host;
import com.obtetor.shop.WebViewActivity;
import com.obtetor.shop.WebViewActivity_;
import com.obtetor.shop.app_32.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The local services tab, its web pages with the upload bridge, and the common web page. */
@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {

	/**
	 * Base URL of the local server; every expected page URL in the assertions is built from it, so
	 * the port always matches the one Host serves on.
	 */
	private static final String SERVER = "http://127.0.0.1:" + Host.PORT;
	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		// Clears the server's state so counts and pages seen by each test do not depend on what an
		// earlier test changed.
		Host.server().reset();
	}

	/**
	 * Launches the generated WebViewActivity_ directly with the same "title" and "url" extras the
	 * services tab passes, so a test can open a page without going through the grid.
	 */
	private WebViewActivity openWebPage(String title, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity_.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		return host.launch(WebViewActivity_.class, intent);
	}

	@Test
	public void servicesTabListsTheServicesAndATapOpensItsPage() {
		HomeTabActivity home = host.launch(HomeTabActivity.class);
		TabHost tabs = home.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		// The fragment tagged "1" and its adapter only appear after the tab switch and the server
		// reply are processed, so both are polled for up to 15000 ms; grid() returns null until
		// then, which keeps the check from throwing.
		assertTrue(host.runUntil(() -> grid(home) != null && grid(home).getAdapter() != null, 15000));
		GridView grid = grid(home);
		// the services in force (4 of the 5)
		assertEquals(4, grid.getAdapter().getCount());
		// Position 1 is the second listed service; the assertions below expect it to be the
		// utility page.
		grid.performItemClick(null, 1, 1);
		assertTrue(host.runUntil(() -> host.top() instanceof WebViewActivity_, 5000));
		WebViewActivity page = (WebViewActivity) host.top();
		assertTrue(host.screenTexts().contains("生活缴费"));
		WebView view = page.findViewById(R.id.wv_contents);
		assertEquals(SERVER + "/page/utility.html", shadowOf(view).getLastLoadedUrl());
		// The page's scripts reach the upload bridge by this name, so the check confirms the
		// bridge is registered under it.
		assertTrue(shadowOf(view).getJavascriptInterface("UploadFileSelect") instanceof JavaScriptInterface);
	}

	/**
	 * Returns null until the fragment tagged "1" exists and is a LocalServiceFragment, so it can
	 * be polled while the tab is still being built.
	 */
	private static GridView grid(HomeTabActivity home) {
		Fragment f = home.getSupportFragmentManager().findFragmentByTag("1");
		return f instanceof LocalServiceFragment ? ((LocalServiceFragment) f).gv_contents : null;
	}

	/**
	 * Writes a 40x30 PNG into the cache dir; the width 40 is what later assertions look for, which
	 * shows the image that comes back is this one.
	 */
	private static File pickedPhoto() throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return picked;
	}

	@Test
	public void thePagesUploadBridgeHandsBackAPickedPhoto() throws Exception {
		File picked = pickedPhoto();
		// Holds [0] the "type" extra and [1] the "imagePath" extra; an array is used so the
		// anonymous receiver can write into it.
		final String[] handedBack = new String[2];
		// Registered before the bridge is called so the broadcast cannot be sent before anything
		// is listening for it.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handedBack[0] = intent.getStringExtra("type");
				handedBack[1] = intent.getStringExtra("imagePath");
			}
		}, new IntentFilter("com.obtetor.shop.PORTAL_UPLOAD_PHOTO"));

		WebViewActivity page = openWebPage("快递查询", SERVER + "/page/express.html");
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf((WebView) page.findViewById(R.id.wv_contents))
				.getJavascriptInterface("UploadFileSelect");
		// Calls the bridge method directly, as the page's script would, which should start
		// UploadPhotoActivity.
		bridge.openUploadFile();
		assertTrue(host.runUntil(() -> host.top() instanceof UploadPhotoActivity, 5000));
		Activity upload = host.top();
		// The chooser dialog's album entry takes the gallery route; run(100) lets the click's work
		// finish before the started activity is read.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		chooser.findViewById(R.id.find_albums).performClick();
		host.run(100);
		Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().intent;
		// Answering the gallery request with RESULT_OK and the file Uri stands in for the user
		// picking the photo.
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(host.runUntil(() -> handedBack[1] != null, 10000));
		assertEquals("photo", handedBack[0]);
		// Decoding the saved path and finding width 40 shows the handed-back file holds the picked
		// image, not just that a path was sent.
		Bitmap saved = BitmapFactory.decodeFile(handedBack[1]);
		assertNotNull(saved);
		assertEquals(40, saved.getWidth());
		// the chooser and the picker are closed: back on the web page
		assertTrue(host.runUntil(() -> host.top() == page, 5000));
		// where a photo view shows it
		ImageView photo = new ImageView(page);
		UploadPhotoView shown = new UploadPhotoView(page, photo);
		shown.setImageUrl("file://" + handedBack[1]);
		assertTrue(host.runUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40, 10000));
		// Unregisters the receiver the photo view registered, so it does not outlive this test.
		shown.unRegisterBoradcastReceiver();
	}

	@Test
	public void aPhotoThatCantBeSavedIsToldAndNotHandedBack() throws Exception {
		File picked = pickedPhoto();
		// Removing the temp dir makes saving the picked photo fail; asserting the delete ensures
		// the failure path is really exercised.
		assertTrue(new File(MGlobalStatic.TEMP_DIR).delete());
		Activity upload = host.launch(UploadPhotoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UploadPhotoActivity.class).putExtra("type", 1));
		// The started activity is read right after launch with "type" 1, so in this mode the
		// gallery request is made without any chooser click.
		Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().intent;
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(host.runUntil(upload::isFinishing, 10000));
		assertEquals("图片保存失败，请重试", ShadowToast.getTextOfLatestToast());
		// On a failed save the screen finishes with RESULT_CANCELED and sends no path back.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(upload).getResultCode());
	}

	/** The page's alert, a camera request from the forum's origin and the file chooser (cancelled, then a pick) get answered. */
	@Test
	public void thePageGetsAnAnswerToItsAlertPermissionAndFileChooser() {
		WebViewActivity page = openWebPage("论坛", SERVER + "/page/express.html");
		WebChromeClient chrome = shadowOf((WebView) page.findViewById(R.id.wv_contents)).getWebChromeClient();
		final List<Object> answers = new ArrayList<Object>();
		// The JsResult's receiver is answers::add, so its completion adds one entry; onJsAlert
		// returning true means the client handled the alert itself.
		assertTrue(chrome.onJsAlert(null, SERVER, "hello", new JsResult(answers::add)));
		assertEquals(1, answers.size());

		// The fake request's grant() adds the first granted resource and deny() adds "denied", so
		// answers.get(1) shows which way the request was answered.
		chrome.onPermissionRequest(new PermissionRequest() {
			public Uri getOrigin() { return Uri.parse("http://bbs.example/"); }
			public String[] getResources() { return new String[] { RESOURCE_VIDEO_CAPTURE }; }
			public void grant(String[] resources) { answers.add(resources[0]); }
			public void deny() { answers.add("denied"); }
		});
		// Lets any posted work run, since the permission may be answered asynchronously.
		host.run(100);
		assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, answers.get(1));

		// The file path callback is answers::add; a cancelled chooser must still answer, with null
		// at index 2, or the page would wait on it.
		chrome.onShowFileChooser(null, answers::add, null);
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(3, answers.size());
		assertNull(answers.get(2));
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A second chooser, answered with RESULT_OK and a content Uri, should hand back a
		// one-element Uri array at index 3.
		chrome.onShowFileChooser(null, answers::add, null);
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picked));
		assertArrayEquals(new Uri[] { picked }, (Uri[]) answers.get(3));
	}

	@Test
	public void commonWebPageShowsTheUrlOrTheLocalContent() {
		CommonWebModel model = new CommonWebModel();
		model.title = "我要开店";
		model.url = SERVER + "/page/open_store.html";
		Activity web = host.launch(CommonWebViewActivity.class, webIntent(model));
		WebView view = web.findViewById(R.id.wv_common_webview_activity);
		assertEquals(model.url, shadowOf(view).getLastLoadedUrl());
		assertTrue(host.screenTexts().contains("我要开店"));

		// With no URL the page falls back to the local HTML, loaded with loadDataWithBaseURL, and
		// isHideTopbar hides the top bar.
		model.url = null;
		model.dataLocal = "<p>本地内容</p>";
		model.isHideTopbar = true;
		web = host.launch(CommonWebViewActivity.class, webIntent(model));
		view = web.findViewById(R.id.wv_common_webview_activity);
		assertEquals("<p>本地内容</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
		assertEquals(View.GONE, web.findViewById(R.id.rl_common_view_activity_top).getVisibility());

		// without the model the page closes
		ShadowToast.reset();
		web = host.launch(CommonWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class));
		assertTrue(web.isFinishing());
		assertEquals("数据为空", ShadowToast.getTextOfLatestToast());
	}

	/** The intent LocationActivity builds for its "open a store" page (MActivityUtil.startActivity with a bundle). */
	private static Intent webIntent(CommonWebModel model) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
}
