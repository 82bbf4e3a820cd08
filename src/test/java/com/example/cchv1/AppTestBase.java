package com.example.cchv1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import appserver.AppServer;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.example.cchv1.utils.Constants;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the server stand-in for each test and drives MainActivity as its host would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String FRONT = "http://app.example/interfaceclass/web/front3/";
	AppServer server;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startServer() throws Exception {
		server = new AppServer(AppServer.defaultData()).start();
		// Version 1 makes the update check end in the no-update toast; tests that want the offer
		// raise it.
		server.newestVersion = 1;
		//the app's statics outlive a test in Robolectric's sandbox
		Constants.NowCarPos = Constants.Car;
		Constants.isMoving = 0;
		Constants.isClickCar = 0;
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		//the car's timer would go on writing the car's statics in later tests
		if (activity != null && mapFragment() != null) {
			mapFragment().timer.cancel();
		}
	}

	MainActivity launch() {
		// This is the same lifecycle order the host uses, followed by running whatever start-up
		// posted to the main thread.
		controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		activity = controller.get();
		idle();
		return activity;
	}

	static void idle() {
		// Runs only the main-looper tasks that are already due; it does not advance the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets pool threads and the timer work, running what they post to the main thread. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 times at 10 ms, about 10 s, and then fails the assertion.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	void tab(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	WebView web(int id) {
		return (WebView) activity.findViewById(id);
	}

	/** Loads a page as a WebView would: the page shown before stays in the history. */
	static void visit(WebView w, String url) {
		// The first visit records the current page first, so goBack has somewhere to return to.
		if (w.copyBackForwardList().getSize() == 0) {
			shadowOf(w).pushEntryToHistory(w.getUrl());
		}
		w.loadUrl(url);
		shadowOf(w).pushEntryToHistory(url);
	}

	static boolean exitAsked() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The exit dialog is recognised by its title alone.
		return dialog != null && dialog.isShowing() && "确认退出应用？".equals(shadowOf(dialog).getTitle().toString());
	}

	FragmentMap mapFragment() {
		return (FragmentMap) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_map);
	}

	AMap map() {
		return ((MapView) activity.findViewById(R.id.map)).getMap();
	}

	/** The markers, seen with the camera over Chengdu so that all are on screen. */
	List<Marker> markers() {
		map().moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.CHENGDU, 8));
		return map().getMapScreenMarkers();
	}

	Marker marker(String title) throws InterruptedException {
		waitFor(() -> !markers().isEmpty());
		// get() throws when no marker has that title.
		return markers().stream().filter(m -> title.equals(m.getTitle())).findFirst().get();
	}
}
