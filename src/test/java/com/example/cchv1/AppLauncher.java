package com.example.cchv1;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import appserver.AppServer;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.example.cchv1.utils.Constants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host's part (the server stand-in as the JVM's proxy, then MainActivity
 * created, started, resumed and made visible), lets the background work finish and prints what
 * the start screen shows. Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		// The server starts before the activity, so the activity's start-up requests reach it.
		AppServer server = new AppServer(AppServer.defaultData()).start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
		//all markers lie around Chengdu: the camera looks there to list them
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.CHENGDU, 8));
		// This waits for both pieces of start-up work: the spot markers, and the update check's
		// result, which is a dialog for a newer version and a toast otherwise.
		AppTestBase.waitFor(() -> !map.getMapScreenMarkers().isEmpty()
				&& (ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getLatestToast() != null));

		StringBuilder out = new StringBuilder("\n== cchv1 start screen ==\n");
		RadioGroup bar = (RadioGroup) activity.findViewById(R.id.bottomRg);
		out.append("bottom bar:");
		for (int i = 0; i < bar.getChildCount(); i++) {
			RadioButton tab = (RadioButton) bar.getChildAt(i);
			// The checked tab is printed in brackets.
			out.append(' ').append(tab.isChecked() ? "[" + tab.getText() + "]" : tab.getText());
		}
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_map);
		out.append("\ntab shown: ").append(shown.isVisible() ? "map (FragmentMap)" : "not the map").append('\n');
		List<Marker> markers = map.getMapScreenMarkers();
		out.append("markers on the map (").append(markers.size()).append("):\n");
		for (Marker m : markers) {
			out.append("  ").append(m.getTitle()).append(" - ").append(m.getSnippet()).append('\n');
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog means a newer version was offered; otherwise the toast text is printed.
		out.append("update check: ").append(dialog != null
				? "dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()
				: "toast " + ShadowToast.getTextOfLatestToast()).append('\n');
		System.out.println(out);
		server.stop();
	}
}
