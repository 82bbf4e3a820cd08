/*
 * Full-screen activity that opens the URL from the "menu1_url" intent extra in a WebView and shows
 * a progress dialog while pages load. Followed links stay in the same WebView, and a failed load
 * is replaced by the bundled error page. Both the on-screen back button and the back key step back
 * through the WebView history. With no history left they fall back to the normal back behaviour.
 */
package com.example.cchv1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class Menu1Activity extends Activity{
	WebView menu1web;
	ProgressDialog progressdialog;
	ImageButton back_bt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menuactivity);
		Intent intent=getIntent();
		String menu1_url=intent.getStringExtra("menu1_url");
		progressdialog=new ProgressDialog(this);
		back_bt=(ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(new backButtonListenser());
		menu1web=(WebView)findViewById(R.id.menuwebview);
		menu1web.getSettings().setJavaScriptEnabled(true);
		menu1web.setWebViewClient(new WebViewClient(){
			@Override	 
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 	view.loadUrl(url);	
			 	return true; 
			}
			@Override	 
			public void onReceivedError(WebView view, int errorCode, String description,	String failingUrl) {
				view.loadUrl("file:///android_asset/defaulthtml.html");
				Log.w("MyWebview","Menu1Activity onReceivedError");
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// onPageStarted can fire more than once before a matching onPageFinished, so the
				// dialog is shown only when it is not already up.
				if(!progressdialog.isShowing()){
					progressdialog.setMessage("车仔正在努力加载中...");
					progressdialog.show();
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The error page load also finishes here, so the dialog closes after a failure
				// too.
				if(progressdialog.isShowing()){
					progressdialog.dismiss();
				}
			}
		});
		menu1web.loadUrl(menu1_url);
	}
	
	private class backButtonListenser implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			if(menu1web.canGoBack()){
				menu1web.goBack();
			}else{
				// With no WebView history left, the default back handling closes this activity.
				Menu1Activity.this.onBackPressed();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Returns true only when the back key was used to go back in history; every other key,
			// and back with no history, goes to the default handler.
			boolean flag=false;
			if(keyCode==KeyEvent.KEYCODE_BACK && menu1web.canGoBack()){
				menu1web.goBack();
				flag=true;
			}else{
				flag=super.onKeyDown(keyCode, event);
			}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//页面还在加载时界面被销毁，关掉加载对话框
		if(progressdialog.isShowing()){
			progressdialog.dismiss();
		}
	}
}
