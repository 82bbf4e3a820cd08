/*
 * Tests the map tab through the FragmentMap instance. The tests cover spot markers built from the
 * server's data with their icons and subtitles, marker and info-window clicks, the car marker's
 * start, drive, stop and drag, and the drawn routes. The listener methods are called directly
 * rather than by touching the map. waitFor then lets the car's timer run until Constants.isMoving
 * is back to 0. The helpers compare positions within a tolerance, match icons by the centre pixel
 * of their bitmaps, and count drawn paths on a shadow canvas.
 */
package com.example.cchv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.example.cchv1.utils.Constants;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;

public class FragmentMapTest extends AppTestBase {
	/**
	 * Title of the car's marker.
	 */
	private static final String CAR = "汽车标示";

	private static void assertAt(LatLng expected, LatLng actual, double within) {
		assertEquals(expected.latitude, actual.latitude, within);
		assertEquals(expected.longitude, actual.longitude, within);
	}

	/**
	 * Only the centre pixel is compared, so two icons count as equal when their centres match.
	 */
	private static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Taps the map there and lets the car drive until it arrives. */
	private void drive(LatLng to) throws InterruptedException {
		mapFragment().onMapClick(to);
		// onMapClick must set isMoving to 1 at once. waitFor then polls until arrival sets it back
		// to 0.
		assertEquals(1, Constants.isMoving);
		waitFor(() -> Constants.isMoving == 0);
	}

	/** The routes the map draws: the lines on its drawing of itself. */
	private int drawnRoutes() {
		View map = activity.findViewById(R.id.map);
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		// The shadow canvas records drawing calls as text, and each "Path [" marks one drawn path.
		// split with limit -1 gives one more piece than there are matches. Example: two paths give
		// three pieces, and 3 - 1 = 2.
		return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription().split("Path \\[", -1).length - 1;
	}

	@Test
	public void spotsBecomeMarkersWithIconByTypeAndGrade() throws Exception {
		launch();
		String[][] icons = {{"武侯祠", "bluea"}, {"杜甫草堂", "blueb"}, {"青城山", "blued"}, {"五朵金花", "reda"},
				{"三圣花乡", "redc"}, {"黄龙溪古镇", "greena"}, {"洛带古镇", "greenb"}, {"街子古镇", "greenc"},
				{"宽窄巷子", "graya"}, {"人民公园", "grayd"}, {CAR, "myicon"}};
		for (String[] icon : icons) {
			int id = activity.getResources().getIdentifier(icon[1], "drawable", activity.getPackageName());
			Bitmap expected = BitmapFactory.decodeResource(activity.getResources(), id);
			assertEquals(icon[0], centre(expected), centre(marker(icon[0]).getIcons().get(0).getBitmap()));
		}
		// Ten spots plus the car means eleven markers, so no other marker may appear.
		assertEquals(icons.length, markers().size());
		// The car starts exactly at Constants.Car, so the tolerance is zero.
		assertAt(Constants.Car, marker(CAR).getPosition(), 0);
	}

	@Test
	public void popularityGivesSubtitle() throws Exception {
		launch();
		assertEquals("热门景区", marker("武侯祠").getSnippet());
		assertEquals("推荐景区", marker("五朵金花").getSnippet());
		assertEquals("推荐景区", marker("洛带古镇").getSnippet());
		assertEquals("一般景区", marker("三圣花乡").getSnippet());
	}

	@Test
	public void clickedSpotBouncesAndItsWindowOpensSpotPage() throws Exception {
		launch();
		Marker spot = marker("武侯祠");
		LatLng rest = spot.getPosition();
		mapFragment().onMarkerClick(spot);
		idle();
		assertTrue(spot.isInfoWindowShown());
		// Right after the click the marker sits higher, at a greater latitude. After 1600 ms of
		// main-looper time it must be back within 0.01 degrees.
		assertTrue(spot.getPosition().latitude > rest.latitude);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertAt(rest, spot.getPosition(), 0.01);

		mapFragment().onInfoWindowClick(spot);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Menu1Activity.class.getName(), page.getComponent().getClassName());
		// The page URL carries the spot's id from the server's data as position.
		assertEquals("http://spots.example/interfaceclass/web/front3/view.php?position=1", page.getStringExtra("menu1_url"));
	}

	@Test
	public void carStartsDrivesToTapStopsAndTakesDrop() throws Exception {
		launch();
		Marker car = marker(CAR);
		mapFragment().onMarkerClick(car);
		assertEquals("汽车正在启动", car.getSnippet());
		LatLng to = new LatLng(30.75, 104.2);
		drive(to);
		assertAt(to, car.getPosition(), 1e-4);
		mapFragment().onMarkerClick(car);
		assertEquals("汽车已停止", car.getSnippet());
		// The second click stops the car and clears isClickCar, and the camera is expected to stay
		// on the arrival point.
		assertEquals(0, Constants.isClickCar);
		assertAt(to, map().getCameraPosition().target, 1e-4);

		LatLng drop = new LatLng(30.6, 104.0);
		car.setPosition(drop);
		mapFragment().onMarkerDragEnd(car);
		// Ending a drag must write the drop point to NowCarPos, where the next trip starts.
		assertAt(drop, Constants.NowCarPos, 0);
	}

	@Test
	public void carTimerEndsWithTheMap() throws Exception {
		launch();
		mapFragment().onMarkerClick(marker(CAR));
		drive(new LatLng(30.75, 104.2));
		Timer timer = mapFragment().timer;
		controller.pause().stop().destroy();
		// A cancelled java.util.Timer throws IllegalStateException on schedule, so this shows that
		// destroying the activity cancelled the car's timer.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void carWindowAfterFailedSpotFetchOpensNothing() throws Exception {
		server.stop();
		launch();
		//the update check and the spot fetch have both failed
		waitFor(() -> ShadowLog.getLogsForTag("test").size() == 2);
		// Leaving the map tab and coming back before the click checks the state the map keeps
		// after a failed fetch.
		tab(R.id.rbOne);
		tab(R.id.rbThree);
		mapFragment().onInfoWindowClick(marker(CAR));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void carDroppedAfterTripDrivesFromDrop() throws Exception {
		launch();
		Marker car = marker(CAR);
		mapFragment().onMarkerClick(car);
		drive(new LatLng(30.75, 104.2));
		LatLng drop = new LatLng(30.6, 104.0);
		car.setPosition(drop);
		mapFragment().onMarkerDragEnd(car);
		Thread.sleep(100);
		LatLng to = new LatLng(30.5, 103.9);
		// The second trip must start from the drop point and still end exactly at the new tap.
		drive(to);
		assertAt(to, car.getPosition(), 1e-4);
	}

	@Test
	public void carKeepsItsPlaceWhenMapTabReturns() throws Exception {
		launch();
		mapFragment().onMarkerClick(marker(CAR));
		drive(new LatLng(30.75, 104.2));
		tab(R.id.rbOne);
		tab(R.id.rbThree);
		LatLng to = new LatLng(30.5, 103.9);
		drive(to);
		// After the tab switch the same car keeps driving and ends at the new tap.
		assertAt(to, marker(CAR).getPosition(), 1e-4);
	}

	@Test
	public void fourRoutesAreDrawnAndRedrawnWhenTabReturns() {
		launch();
		assertEquals(4, drawnRoutes());
		tab(R.id.rbOne);
		tab(R.id.rbThree);
		// Returning to the map tab must draw the four routes again.
		assertEquals(4, drawnRoutes());
	}

	@Test
	public void loadedMapCentresOnChengdu() {
		launch();
		mapFragment().onMapLoaded();
		// onMapLoaded must centre the camera on Chengdu within 1e-4 degrees.
		assertAt(Constants.CHENGDU, map().getCameraPosition().target, 1e-4);
	}
}
