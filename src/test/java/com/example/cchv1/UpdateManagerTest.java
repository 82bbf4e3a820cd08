/*
 * Tests the update flow with the server's newestVersion raised to 2. It covers the offer dialog, a
 * full download ending in the installer intent, declining the offer, and cancelling a download.
 * offer() and startDownload() move through the dialogs, recognising each as the latest dialog
 * shown and checking its title.
 */
package com.example.cchv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import appserver.AppServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateManagerTest extends AppTestBase {
	/** Starts the app with a newer version on the server and waits for the offer. */
	private AlertDialog offer() throws Exception {
		// Set before launch because the update check runs at start.
		server.newestVersion = 2;
		launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(offer).getTitle().toString());
		assertEquals("检测到新版本，立即更新吗？", shadowOf(offer).getMessage().toString());
		return offer;
	}

	/** Clicks 更新 and waits for the download dialog. */
	private AlertDialog startDownload(AlertDialog offer) throws Exception {
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download dialog is recognised as a latest dialog that is no longer the offer.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", shadowOf(download).getTitle().toString());
		return download;
	}

	@Test
	public void updateDownloadsApkThenStartsInstaller() throws Exception {
		AlertDialog download = startDownload(offer());
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The file is named after the last segment of the download URL.
		File apk = new File(MainActivity.cache, "cchv1.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The whole file must be written, and the bar must reach 100 before the dialog closes.
		assertEquals(Files.size(AppServer.defaultData().resolve("cchv1.apk")), apk.length());
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
		assertFalse(download.isShowing());
	}

	@Test
	public void laterClosesOfferWithoutDownload() throws Exception {
		AlertDialog offer = offer();
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !offer.isShowing());
		// After the pause no newer dialog may have appeared and no file may exist, so declining
		// started nothing.
		Thread.sleep(300);
		assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(new File(MainActivity.cache, "cchv1.apk").exists());
	}

	@Test
	public void cancelStopsDownload() throws Exception {
		AlertDialog download = startDownload(offer());
		download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !download.isShowing());
		// This waits long enough for the download thread to see the cancel. No installer may have
		// been started.
		Thread.sleep(1000);
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
