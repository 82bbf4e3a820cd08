/*
 * Shows a remote web page in a WebView as one tab of MainActivity, keeps link navigation inside
 * that view, and swaps any failed load for a bundled error page. When a load fails, the failing
 * URL is saved in Constants.failurl5. The error page can then call back through the "demo"
 * JavaScript bridge to reload that URL. The fragment also gives MainActivity a back-key listener,
 * so the back key steps through WebView history before the activity shows its exit dialog.
 */
package com.example.cchv1;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.cchv1.MainActivity.MyOnTouchListener;
import com.example.cchv1.utils.Constants;

public class Fragment5 extends Fragment{
	WebView webview5;
	MyOnTouchListener myOnTouchListener5;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view5 = inflater.inflate(R.layout.fragment5,container,false);
		webview5=(WebView)view5.findViewById(R.id.webview5);
		webview5.getSettings().setJavaScriptEnabled(true);
		webview5.getSettings().setBuiltInZoomControls(true);
		
		// Lets the error page retry the URL that failed to load. Below 4.2 a page could reach any
		// Java code through this object by reflection, so it is not added there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) webview5.addJavascriptInterface(new Object(){
			
			@JavascriptInterface 
			public void clickOnAndroid() { 
				// Bridge methods run on a WebView background thread, so the reload is posted to
				// the view's UI thread, where WebView calls must be made.
				webview5.post(new Runnable() { 
					@Override 
					public void run() { 
						// Only the local error page may retry; a call from any other page does nothing.
						if ("file:///android_asset/defaulthtml.html".equals(webview5.getUrl())) {
							webview5.loadUrl(Constants.failurl5); 
						}
					} }); 
				} 
		},"demo");
		
		webview5.setWebViewClient(new WebViewClient(){
			@Override	 
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 	// Loading the link here and returning true keeps every followed link inside this
			 	// WebView instead of handing it to another app.
			 	view.loadUrl(url);	
			 	return true;  
			}
			@Override	 
			public void onReceivedError(WebView view, int errorCode, String description,	String failingUrl) {
				// The URL is stored before the error page replaces it, because after that getUrl
				// reports the error page and the failed address would be lost for the retry.
				Constants.failurl5=failingUrl;
				view.loadUrl("file:///android_asset/defaulthtml.html");
				Log.w("MyWebview","Fragment2 onReceivedError");
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
			webview5.loadUrl("http://app.example/interfaceclass/web/front3/randomFriend.php");
		
		// Returns true only when the back key was used to go back in history; false tells
		// MainActivity to show its exit dialog.
		myOnTouchListener5=new MyOnTouchListener() {
			@Override
			public boolean onTouch(int keyCode, KeyEvent event) {
				boolean flag=false;
				if(keyCode==KeyEvent.KEYCODE_BACK && webview5.canGoBack()){
					webview5.goBack();
					flag=true;
				}
				return flag;
			}
		};
		((MainActivity)getActivity()).setOnTouch5Listener(myOnTouchListener5);
		return view5;
	}
}
