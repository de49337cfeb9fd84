/*
 * Robolectric tests of the news tab, article pages, comments, the column editor and the comment
 * notify service, all run against the local server, which is reset before each test. The saved
 * columns file is deleted at the same time. openNewsTab opens the home tabs and polls until the
 * news fragment, its tab titles and the list of class "1" exist; several tests start from that
 * state. Comment tests count the server's stored comments before and after each send, and
 * refused() checks the server's refusal toast for a comment made only of spaces. The column editor
 * test drives taps, a long-press drag and back navigation, then checks both the columns file and
 * the rebuilt tabs.
 */
package com.obtetor.shop.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obtetor.shop.Host;
import com.obtetor.shop.HomeTabActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.LoginActivity;
import com.obtetor.shop.login.model.LoginModel;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.news.model.NewsCategoryModel;
import com.obtetor.shop.news.views.NewsDescActivityIntent;
import com.obtetor.shop.news.views.NewsDescIntentActivity;
import com.obtetor.shop.newscomment.model.CommentActivity;
import com.obtetor.shop.newscomment.model.CommentInputActivity;
import com.obtetor.shop.newscomment.model.NewNotifyService;
import com.obtetor.shop.type.common.util.FileTools;
import com.obtetor.shop.type.ui.ColumnEditActivity;
import com.obtetor.shop.type.ui.custom.pdgrid.PagedDragDropGrid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The news tab, articles, comments, the column editor and the comment notify service. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.server().reset();
		// Without a saved columns file the news tab starts from the server's categories, so every
		// test sees the same five tabs.
		columnFile().delete();
	}

	/** Opens the home tabs (news is tab 0) and waits for the first news page's list. */
	private NewsFragment openNewsTab() {
		HomeTabActivity home = host.launch(HomeTabActivity.class);
		// The news fragment is tagged "0"; the poll waits until it exists, its indicator is set
		// and at least one tab title is shown.
		assertTrue(host.runUntil(() -> newsFragment(home) != null && newsFragment(home).pst_indicator != null
				&& tabTitles(newsFragment(home)).size() > 0, 15000));
		NewsFragment news = newsFragment(home);
		assertTrue(host.runUntil(() -> firstList(news) != null && firstList(news).getAdapter() != null, 15000));
		return news;
	}

	private static NewsFragment newsFragment(HomeTabActivity home) {
		Fragment f = home.getSupportFragmentManager().findFragmentByTag("0");
		return f instanceof NewsFragment ? (NewsFragment) f : null;
	}

	private static List<String> tabTitles(NewsFragment news) {
		List<String> titles = new ArrayList<>();
		ViewGroup tabs = (ViewGroup) news.pst_indicator.getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	/**
	 * Returns the list of the page whose class id is "1", or null while the pager has no adapter
	 * or that page has not been created, so it can be polled.
	 */
	private static ListView firstList(NewsFragment news) {
		ViewPager pager = news.vp_contents;
		if (pager.getAdapter() == null) {
			return null;
		}
		for (Fragment f : news.getChildFragmentManager().getFragments()) {
			if (f instanceof NewsListFragment && "1".equals(((NewsListFragment) f).mClassId)) {
				return ((NewsListFragment) f).lv_contents;
			}
		}
		return null;
	}

	private static void login() {
		LoginModel user = new LoginModel();
		user.member_id = "1";
		user.key = "5f2b8c0e9a7d4c3b8e1f6a2d9c7b4e10";
		user.member_name = "林小溪";
		UserAPI.saveUser(user);
	}

	private static int comments() {
		return Host.server().state.comments.size();
	}

	/**
	 * Fetches a page from the local server over plain HTTP and decodes it as UTF-8, to check the
	 * article's HTML as well as its URL.
	 */
	private static String page(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void newsTabShowsCategoriesAndATapOpensTheArticle() {
		NewsFragment news = openNewsTab();
		assertEquals(List.of("社区动态", "生活服务", "优惠快讯", "健康养生", "美食厨房"), tabTitles(news));
		// the columns the user keeps: the first five, in the columns file
		assertEquals(5, FileTools.readTxtFile(columnFile()).size());
		ListView list = firstList(news);
		// the header slider of scroll_list, then the articles of class 1
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		assertTrue(host.runUntil(() -> host.top() instanceof NewsDescActivity_, 5000));
		assertEquals("1", ((NewsDescActivity) host.top()).mId);
	}

	@Test
	public void aPushedArticleOpensItsPage() throws Exception {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), NewsDescActivityIntent.class);
		push.putExtra("mId", "3");
		host.launch(NewsDescActivityIntent.class, push);
		assertTrue(host.runUntil(() -> host.top() instanceof NewsDescActivity_, 5000));
		NewsDescActivity article = (NewsDescActivity) host.top();
		String url = shadowOf(article.wv_contents).getLastLoadedUrl();
		// The article page is loaded from the server by article id with return_type=html; spaces
		// in the URL are encoded before fetching.
		assertTrue(url, url.contains("op=articleInfo") && url.contains("article_id=3") && url.contains("return_type=html"));
		assertTrue(page(url.replace(" ", "%20")).contains("周末水果节"));
		// the notification's own screen loads the same page
		Intent notified = new Intent(RuntimeEnvironment.getApplication(), NewsDescIntentActivity.class);
		notified.putExtra("mId", "3");
		NewsDescIntentActivity other = host.launch(NewsDescIntentActivity.class, notified);
		assertEquals(url, shadowOf(other.wv_contents).getLastLoadedUrl());
	}

	/** Sends a comment of spaces, which the server refuses: its word is shown, not a success. */
	private void refused(EditText box, View send) {
		// The count is taken first so the wait below passes only on a new toast, not on one shown
		// earlier.
		int toasts = ShadowToast.shownToastCount();
		box.setText("  ");
		send.performClick();
		assertTrue(host.runUntil(() -> ShadowToast.shownToastCount() > toasts, 5000));
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsAreListedAndWrittenWhenLoggedIn() {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDescActivity_.class);
		intent.putExtra("mId", "1");
		NewsDescActivity article = host.launch(NewsDescActivity_.class, intent);
		// typed under the article and sent with its button
		article.et_comment_content.setText("下次还来");
		article.bt_comment_up.performClick();
		assertTrue(host.runUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The server starts with one comment, as the logged-out test shows, so 2 means this send
		// was stored.
		assertEquals(2, comments());
		refused(article.et_comment_content, article.bt_comment_up);
		article.bt_getcomment.performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof CommentActivity, 5000));
		String shown = host.screenTexts();
		// The comment screen shows the total count and both the seeded comment and the new one.
		assertTrue(shown, shown.contains("2\n条评论") && shown.contains("下次还来") && shown.contains("活动很实用"));
		// the input field opens the input screen; its right button sends
		host.top().findViewById(R.id.et_comment_input).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof CommentInputActivity, 5000));
		CommentInputActivity input = (CommentInputActivity) host.top();
		EditText box = input.findViewById(R.id.et_comment_content);
		Button done = input.findViewById(R.id.btn_top_bar_right);
		// An empty box is refused on the device with its own toast; after run(300) the count is
		// still 2, so no request was sent.
		done.performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		host.run(300);
		assertEquals(2, comments());
		box.setText("价格实惠");
		done.performClick();
		assertTrue(host.runUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(3, comments());
		// Index 2 is the third stored comment, the one just sent from the input screen.
		assertEquals("价格实惠", Host.server().state.comments.get(2).get("comment_message").getAsString());
		refused(box, done);
		// and under a notified article
		Intent notified = new Intent(RuntimeEnvironment.getApplication(), NewsDescIntentActivity.class).putExtra("mId", "1");
		NewsDescIntentActivity other = host.launch(NewsDescIntentActivity.class, notified);
		refused(other.et_comment_content, other.bt_comment_up);
		// After a refusal the box stays empty, so the refusal text must come from the toast or a
		// hint, not from the field.
		assertEquals("", other.et_comment_content.getText().toString()); // the box is left empty, its word a hint
		assertEquals(3, comments());
	}

	@Test
	public void loggedOutSendingOpensLoginAndSendsNothing() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDescActivity_.class);
		intent.putExtra("mId", "1");
		NewsDescActivity article = host.launch(NewsDescActivity_.class, intent);
		article.et_comment_content.setText("下次还来");
		article.bt_comment_up.performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 5000));
		// Sending while logged out opens login and stores nothing: the count stays at the server's
		// single comment.
		assertEquals(1, comments());
	}

	@Test
	public void columnEditorMovesColumnsAndTheTabsFollow() {
		NewsFragment news = openNewsTab();
		news.bt_add_type.performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof ColumnEditActivity, 5000));
		ColumnEditActivity editor = (ColumnEditActivity) host.top();
		PagedDragDropGrid mine = editor.findViewById(R.id.pdg_column_edit_activity_mine);
		GridView other = editor.findViewById(R.id.gv_column_edit_activity_other);
		assertEquals(5, mine.getChildCount());
		assertEquals(1, other.getAdapter().getCount());
		// Per these steps, tapping the first column keeps it where it is, while tapping another
		// moves it to the other grid.
		mine.getChildAt(0).performClick(); // the first column stays
		mine.getChildAt(2).performClick(); // 优惠快讯 goes to the others
		assertEquals(4, mine.getChildCount());
		assertEquals(2, other.getAdapter().getCount());
		other.performItemClick(null, 0, 0); // 站内公告 joins mine
		assertEquals(5, mine.getChildCount());
		// a long press lifts 生活服务, dropping it on 美食厨房 swaps the two
		View decor = editor.getWindow().getDecorView();
		// Measuring and laying out at 480x800 gives the grid's children real bounds, which touch()
		// needs to aim at their centres.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		View from = mine.getChildAt(1);
		View to = mine.getChildAt(3);
		// Down on the second column, a long press to lift it, then up over the fourth column drops
		// it there and swaps the two.
		mine.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from));
		mine.onLongClick(from);
		mine.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, to));
		// The file is read right after the drop, so the new order must already have been saved by
		// then.
		List<String> saved = new ArrayList<>();
		for (NewsCategoryModel m : FileTools.readTxtFile(columnFile())) {
			saved.add(m.class_name);
		}
		List<String> expected = List.of("社区动态", "美食厨房", "健康养生", "生活服务", "站内公告");
		assertEquals(expected, saved);
		editor.onBackPressed();
		assertTrue(host.runUntil(() -> host.top() instanceof HomeTabActivity, 5000));
		HomeTabActivity home = (HomeTabActivity) host.top();
		// HomeTabActivity rebuilt its tabs (clearAllTabs, addTab). A real TabHost then selects the
		// first tab again; Robolectric's ShadowTabHost does not, so the test selects it as it would.
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		// Polls until the rebuilt tabs show exactly the saved column order.
		assertTrue(host.runUntil(() -> news.pst_indicator != null && tabTitles(news).equals(expected), 10000));
		// each page lists its own column: the second tab's page is 美食厨房's (class 5)
		news.vp_contents.setCurrentItem(1);
		assertTrue(host.runUntil(() -> "5".equals(shownClassId(news)), 5000));
		// The second tab's title is expected in opaque green (0xff00ff00), which marks it as the
		// selected tab.
		assertEquals(0xff00ff00, ((TextView) ((ViewGroup) news.pst_indicator.getChildAt(0)).getChildAt(1)).getCurrentTextColor());
	}

	private static String shownClassId(NewsFragment news) {
		// Takes the first list page that is attached and has the user-visible hint set, which is
		// the page the pager is showing.
		for (Fragment f : news.getChildFragmentManager().getFragments()) {
			if (f instanceof NewsListFragment && !f.isDetached() && f.getUserVisibleHint()) {
				return ((NewsListFragment) f).mClassId;
			}
		}
		return null;
	}

	@Test
	public void bootBroadcastWithAPayloadStartsTheNotifyService() {
		// A boot broadcast with action 10001 and a JSON payload is expected to start
		// NewNotifyService, which Host records in its services map.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		boot.putExtra("action", 10001);
		boot.putExtra("payload", "{\"action\":\"1\"}".getBytes());
		RuntimeEnvironment.getApplication().sendBroadcast(boot);
		assertTrue(host.runUntil(() -> host.services.containsKey(NewNotifyService.class), 5000));
	}

	private static MotionEvent touch(int action, View at) {
		// Builds a touch at the centre of the view's bounds; e.g. left 0, right 120, top 0, bottom
		// 100 gives (60, 50).
		return MotionEvent.obtain(0, 0, action, (at.getLeft() + at.getRight()) / 2f, (at.getTop() + at.getBottom()) / 2f, 0);
	}

	private static File columnFile() {
		// The columns file lives in external storage as column1.txt; setUp deletes it and the
		// editor test reads it back.
		return new File(Environment.getExternalStorageDirectory(), "column1.txt");
	}
}
