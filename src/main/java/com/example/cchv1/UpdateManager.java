/*
 * Compares the server's version record with the installed versionCode and, when the server's is
 * higher, offers an update, downloads the APK on a pool thread behind a progress dialog, and opens
 * the system installer. checkUpdate shows either the offer dialog or a toast. Accepting opens the
 * download dialog and starts downloadApkRunnable. The download thread shares progress,
 * cancelUpdate and apkFile with the dialog's thread through fields and reports to mHandler.
 * mHandler updates the bar and, on DOWNLOAD_FINISH, dismisses the dialog and calls installApk.
 * Cancelling sets cancelUpdate, which ends the read loop and holds back the finish message.
 */
package com.example.cchv1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.cchv1.utils.MyHttpClient;
import com.example.cchv1.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

//检查新版本，下载并安装
//在有Looper的线程中创建和调用，对话框和提示都在这个线程中显示
public class UpdateManager {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private Context mContext;
	private String apkUrl;
	private File apkFile;
	/**
	 * volatile so that each value the download thread writes is seen when the handler thread reads
	 * it.
	 */
	private volatile int progress;
	/**
	 * Written by the cancel button on the dialog's thread and read by the download loop on a pool
	 * thread.
	 */
	private volatile boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * The no-argument Handler binds to the creating thread's Looper, so messages sent by the
	 * download thread are handled on the thread that owns the dialog views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// progress is read when the message is handled, not when it was sent, so queued
				// messages may all show the newest value.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() throws Exception {
		// No query parameters and an empty form body. The reply is JSON with "url" and
		// "versionCode", and a null entity means a status other than 200.
		HttpEntity entity = MyHttpClient.post("app.example", "interfaceclass/web/front3/interface/version.php",
				new ArrayList<NameValuePair>(), new ArrayList<NameValuePair>());
		if (entity == null) {
			throw new IllegalStateException("version request failed");
		}
		JSONObject version = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
		// Stored before the comparison because the download runnable reads apkUrl later.
		apkUrl = version.getString("url");
		int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		// Example: a server versionCode of 2 against an installed 1 shows the offer. An equal or
		// lower value shows the toast.
		if (version.getInt("versionCode") > versionCode) {
			showNoticeDialog();
		} else {
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		}
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// The dialog is built before the download starts, so mProgress is set before the first
		// DOWNLOAD message arrives.
		ThreadPoolUtils.execute(new downloadApkRunnable());
	}

	//下载apk到缓存目录，按收到的字节更新进度条
	private class downloadApkRunnable implements Runnable {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// The file name is the text after the last '/', so a URL ending in /cchv1.apk
				// saves cchv1.apk in MainActivity.cache.
				apkFile = new File(MainActivity.cache, apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				int numread;
				// cancelUpdate is checked before each read, so a cancel stops the loop at the next
				// 1024-byte chunk. read returning -1 at end of stream also ends it.
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// The float division keeps fractions. Example: 512000 of 1024000 bytes gives
					// 0.5 × 100 = 50.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				fos.close();
				is.close();
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				// Errors are only logged. No finish message is sent, so the installer is not
				// started.
				Log.w("UpdateManager", "download failed: " + e);
			}
		}
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Starting an activity from a Context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
