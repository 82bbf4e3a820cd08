/*
 * Tests the login tab. It covers the field and network checks made before any request, the
 * preferences stored after a good or a bad login, auto-login at start, and the back key on the
 * personal page and on the register page. login() launches the app, opens the fourth tab, fills
 * both fields and presses the button. prefs() reads the "userInfo" preferences the app writes.
 * Server replies come from the server AppTestBase starts.
 */
package com.example.cchv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
	/**
	 * The page expected after logging in as chengdu.
	 */
	private static final String PAGE = FRONT + "myself.php?user=chengdu";

	private void login(String user, String password) {
		launch();
		tab(R.id.rbFour);
		((EditText) activity.findViewById(R.id.username_et)).setText(user);
		((EditText) activity.findViewById(R.id.userpsw_et)).setText(password);
		activity.findViewById(R.id.login_bt).performClick();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@Test
	public void emptyFieldOrNoNetworkToasts() {
		login("chengdu", "");
		assertTrue(ShadowToast.showedToast("用户名或密码不能为空"));
		((EditText) activity.findViewById(R.id.userpsw_et)).setText("123456");
		// With no active network the app must refuse to log in and show the network toast.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.login_bt).performClick();
		assertTrue(ShadowToast.showedToast("网络异常，请检查网络连接"));
	}

	@Test
	public void goodCredentialsAreStoredAndShowMyPage() throws Exception {
		login("chengdu", "123456");
		waitFor(() -> activity.findViewById(R.id.webview4_1) != null);
		WebView page = web(R.id.webview4_1);
		assertEquals(PAGE, page.getUrl());
		assertEquals("chengdu", prefs().getString("USER_NAME", null));
		// Only the name, the flag and the page URL are stored, not the password. The page key is
		// the name plus "url", so chengdu gives "chengduurl".
		assertNull(prefs().getString("PASSWORD", null));
		assertEquals(PAGE, prefs().getString("chengduurl", null));
		assertTrue(prefs().getBoolean("AUTO_LOGIN", false));

		visit(page, FRONT + "myorders.php");
		// Back inside the personal page goes back in WebView history, so no exit dialog appears.
		back();
		assertEquals(PAGE, page.getUrl());
		assertFalse(exitAsked());
	}

	@Test
	public void wrongCredentialsToast() throws Exception {
		login("chengdu", "654321");
		waitFor(() -> ShadowToast.showedToast("用户名或密码错误，请重新输入"));
		assertFalse(prefs().getBoolean("AUTO_LOGIN", false));
	}

	@Test
	public void autoLoginShowsStoredPageAtStart() {
		// The preferences are written as a previous login would leave them, so launch opens the
		// stored page straight away.
		prefs().edit().putBoolean("AUTO_LOGIN", true).putString("USER_NAME", "panda")
				.putString("pandaurl", FRONT + "myself.php?user=panda").commit();
		launch();
		assertEquals(FRONT + "myself.php?user=panda", web(R.id.webview4_1).getUrl());
		assertEquals("panda", ((EditText) activity.findViewById(R.id.username_et)).getText().toString());
	}

	@Test
	public void backOnLoginFormAsksToExit() {
		launch();
		tab(R.id.rbFour);
		back();
		assertTrue(exitAsked());
	}

	@Test
	public void registerShowsRegPageAndBackReturnsToLoginForm() {
		launch();
		tab(R.id.rbFour);
		activity.findViewById(R.id.register_link).performClick();
		idle();
		assertEquals(FRONT + "reg.php", web(R.id.webview4_1).getUrl());
		// The register page is pushed onto the back stack, so there is exactly one entry.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

		// The first back pops the register page and shows the login form again. The second back,
		// with an empty stack, asks to exit.
		back();
		assertFalse(exitAsked());
		assertNull(activity.findViewById(R.id.webview4_1));
		assertTrue(activity.findViewById(R.id.login_bt).isShown());
		back();
		assertTrue(exitAsked());
	}
}
