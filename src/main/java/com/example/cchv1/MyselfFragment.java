/*
 * Shows a web page for the personal-centre and register screens in a JavaScript-enabled WebView,
 * with the URL passed in through the fragment arguments by newInstance. onCreateView loads that
 * URL, keeps link clicks inside the same WebView, replaces a failed load with a bundled asset
 * page, and hands MainActivity a back-key listener. That listener steps back in the WebView
 * history first, then pops the fragment back stack, and otherwise returns false so the activity
 * handles the key.
 */
package com.example.cchv1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.cchv1.MainActivity.MyOnTouchListener;

//个人中心与注册页面
public class MyselfFragment extends Fragment{
	WebView webview4_1;
	MyOnTouchListener myOnTouchListener4;

	/**
	 * The URL goes into the arguments Bundle rather than a field because arguments are kept when
	 * Android re-creates the fragment.
	 */
	static MyselfFragment newInstance(String url) {
		MyselfFragment newFragment = new MyselfFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myself_web, container, false);
		webview4_1 = (WebView) view.findViewById(R.id.webview4_1);
		webview4_1.getSettings().setJavaScriptEnabled(true);
		webview4_1.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link in this
				// WebView instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.loadUrl("file:///android_asset/defaulthtml.html");
			}
		});
		webview4_1.loadUrl(getArguments().getString("url"));

		myOnTouchListener4 = new MyOnTouchListener() {
			@Override
			public boolean onTouch(int keyCode, KeyEvent event) {
				//a popped page's listener stays registered until the next page sets its own
				if (keyCode != KeyEvent.KEYCODE_BACK || !isAdded()) {
					return false;
				}
				// WebView history comes before the back stack, so a page opened from the personal
				// page returns to it first.
				if (webview4_1.canGoBack()) {
					webview4_1.goBack();
					return true;
				}
				//the register page was put on the back stack: back returns to the login form
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
					return true;
				}
				// False leaves the key to MainActivity's own back handling.
				return false;
			}
		};
		((MainActivity) getActivity()).setOnTouch4Listener(myOnTouchListener4);
		return view;
	}
}
