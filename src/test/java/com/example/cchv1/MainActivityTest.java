/*
 * Tests MainActivity's shell. It checks that the map tab shows at start, that the update check
 * ends in a toast when the server has no newer version, and that the cache directory exists. It
 * also checks that each tab shows its own fragment, that non-back keys pass through, and what the
 * exit dialog's buttons do. assertShown checks all five fragments and allows only the given index
 * to be visible.
 */
package com.example.cchv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
	/**
	 * TABS and FRAGMENTS share indexes: tab i must show fragment i.
	 */
	private static final int[] TABS = {R.id.rbOne, R.id.rbTwo, R.id.rbThree, R.id.rbFour, R.id.rbFive};
	private static final int[] FRAGMENTS = {R.id.fragment1, R.id.fragment2, R.id.fragment_map, R.id.fragment4, R.id.fragment5};

	private void assertShown(int index) {
		for (int i = 0; i < FRAGMENTS.length; i++) {
			Fragment f = activity.getSupportFragmentManager().findFragmentById(FRAGMENTS[i]);
			assertEquals("fragment " + i, i == index, f.isVisible());
		}
	}

	@Test
	public void startShowsMapTabAndChecksForUpdate() throws Exception {
		launch();
		assertShown(2);
		assertEquals(5, ((RadioGroup) activity.findViewById(R.id.bottomRg)).getChildCount());
		assertTrue(MainActivity.cache.isDirectory());
		// AppTestBase sets newestVersion to 1, so no update is offered and the toast appears.
		waitFor(() -> ShadowToast.showedToast("已经是最新版本"));
	}

	@Test
	public void eachTabShowsItsFragmentOnly() {
		launch();
		// The order ends on index 2, so the last step comes back to the map tab from another tab.
		for (int i : new int[] {0, 1, 3, 4, 2}) {
			tab(TABS[i]);
			assertShown(i);
		}
	}

	@Test
	public void keysOtherThanBackPassOnEveryPageTab() {
		launch();
		for (int id : new int[] {R.id.rbOne, R.id.rbTwo, R.id.rbFour, R.id.rbFive}) {
			tab(id);
			// onKeyDown must return false for a volume key on every page tab, leaving that key to
			// the system.
			assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			idle();
			assertFalse(exitAsked());
		}
	}

	@Test
	public void exitDialogFinishesOrCloses() {
		launch();
		back();
		assertTrue(exitAsked());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// The negative button only closes the dialog. The positive button below finishes the
		// activity.
		assertFalse(activity.isFinishing());
		back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
