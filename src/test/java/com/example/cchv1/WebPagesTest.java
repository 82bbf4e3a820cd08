/*
 * Robolectric tests of how the app's WebView screens handle back navigation, tel: links, failed
 * loads and the page bridge's retry. Each test calls the AppTestBase helpers, starting with
 * launch(), then drives a WebView through its shadow's WebViewClient, key events or button clicks.
 * It then checks the WebView's URL, the next started intent or exitAsked(). The tests share the
 * inherited activity field and the FRONT URL prefix.
 */
package com.example.cchv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.example.cchv1.utils.Constants;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebPagesTest extends AppTestBase {
	private static final String ERROR_PAGE = "file:///android_asset/defaulthtml.html";

	@Test
	public void homeBacksThroughHistoryExceptOnTopPages() {
		launch();
		tab(R.id.rbOne);
		WebView w = web(R.id.webview1);
		assertEquals(FRONT + "index.php", w.getUrl());
		visit(w, FRONT + "news.php?id=7");
		back();
		assertEquals(FRONT + "index.php", w.getUrl());
		assertFalse(exitAsked());
		// guanfang.php acts as a top page: back leaves it in place and asks about exit instead.
		visit(w, FRONT + "guanfang.php");
		back();
		assertEquals(FRONT + "guanfang.php", w.getUrl());
		assertTrue(exitAsked());
	}

	@Test
	public void homeDialsTelLinksAndRetriesFailedPage() throws Exception {
		launch();
		WebView w = web(R.id.webview1);
		// A true result means the WebView does not load the tel: link itself; the dial intent must
		// be the next activity started.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "tel:028-12345"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:028-12345", dial.getDataString());

		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "offline", FRONT + "lishi.php");
		assertEquals(FRONT + "lishi.php", Constants.failurl1);
		assertEquals(ERROR_PAGE, w.getUrl());
		retry(w);
		assertEquals(FRONT + "lishi.php", w.getUrl());
	}

	/** Calls the page bridge as the error page's button does. */
	private static void retry(WebView w) throws Exception {
		Object demo = shadowOf(w).getJavascriptInterface("demo");
		// Found by reflection because the bridge's class is only reachable as Object here;
		// setAccessible lets invoke work even if that class isn't public.
		Method retry = demo.getClass().getMethod("clickOnAndroid");
		retry.setAccessible(true);
		retry.invoke(demo);
		// Lets posted work run before callers read the URL.
		idle();
	}

	@Test
	public void bridgeRetriesOnlyFromTheErrorPage() throws Exception {
		launch();
		for (int id : new int[] {R.id.webview1, R.id.webview2, R.id.webview5}) {
			WebView w = web(id);
			shadowOf(w).getWebViewClient().onReceivedError(w, -2, "offline", FRONT + "news.php");
			retry(w);
			assertEquals(FRONT + "news.php", w.getUrl());
			// Once the WebView has left the error page, retry must leave the current URL alone.
			visit(w, "http://other.example/");
			retry(w);
			assertEquals("http://other.example/", w.getUrl());
		}
	}

	@Test
	public void destinationsBackClimbsPositionThenListThenExit() {
		launch();
		tab(R.id.rbTwo);
		WebView w = web(R.id.webview2);
		assertEquals(FRONT + "part.php", w.getUrl());
		visit(w, FRONT + "view.php?position=3&pt=relax");
		back();
		// The list URL keeps the pt value of the position page: pt=relax carries over into
		// target.php?pt=relax.
		assertEquals(FRONT + "target.php?pt=relax", w.getUrl());
		back();
		assertEquals(FRONT + "part.php", w.getUrl());
		assertFalse(exitAsked());
		back();
		assertTrue(exitAsked());
	}

	@Test
	public void friendsBackGoesBackInHistory() {
		launch();
		tab(R.id.rbFive);
		WebView w = web(R.id.webview5);
		assertEquals(FRONT + "randomFriend.php", w.getUrl());
		visit(w, FRONT + "friend.php?id=2");
		back();
		assertEquals(FRONT + "randomFriend.php", w.getUrl());
	}

	private void checkDetailPage(Fragment page, int webId, int backId) {
		// Added to the back stack so the second back click can pop it, bringing the count back to
		// 0.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).addToBackStack(null).commit();
		idle();
		WebView w = (WebView) page.getView().findViewById(webId);
		assertEquals(FRONT + "detail.php", w.getUrl());
		visit(w, FRONT + "more.php");
		// The first click goes back in history; the second has none left and pops the fragment.
		page.getView().findViewById(backId).performClick();
		assertEquals(FRONT + "detail.php", w.getUrl());
		page.getView().findViewById(backId).performClick();
		idle();
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void detailPagesShowTheirUrlAndBackOut() {
		launch();
		checkDetailPage(Fragment1Enter.newInstance(FRONT + "detail.php"), R.id.webview1enter, R.id.back_bt_1);
		checkDetailPage(Fragment2Enter.newInstance(FRONT + "detail.php"), R.id.webview2enter, R.id.back_bt_2);
	}

	@Test
	public void spotPageBacksThroughHistoryThenCloses() {
		String spot = "http://spots.example/interfaceclass/web/front3/view.php?position=1";
		Menu1Activity menu = Robolectric.buildActivity(Menu1Activity.class,
				new Intent().putExtra("menu1_url", spot)).setup().get();
		WebView w = (WebView) menu.findViewById(R.id.menuwebview);
		assertEquals(spot, w.getUrl());
		visit(w, spot + "&photo=2");
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(spot, w.getUrl());
		visit(w, spot + "&photo=3");
		// Once history is used up, back_bt finishes the activity.
		menu.findViewById(R.id.back_bt).performClick();
		assertEquals(spot, w.getUrl());
		menu.findViewById(R.id.back_bt).performClick();
		assertTrue(menu.isFinishing());
	}
}
