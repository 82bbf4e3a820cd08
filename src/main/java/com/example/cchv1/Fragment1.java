/*
 * Shows the app's home page in a WebView with JavaScript on. A loading dialog is shown while each
 * page loads, and a local asset error page replaces any page that fails. The failing URL goes into
 * the static Constants.failurl1, which the error page can reload through the "demo" JavaScript
 * bridge. Links load inside the same WebView, except tel: links, which go to the system dialer. A
 * back-key listener registered with MainActivity steps back through web history, except on three
 * top-level pages.
 */
package com.example.cchv1;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.cchv1.utils.Constants;

//主页首页
@SuppressLint("JavascriptInterface")
public class Fragment1 extends Fragment{
	/**
	 * Shared by the bridge, the WebViewClient and the back-key listener, all of which run after
	 * onCreateView has returned.
	 */
	WebView webview1;
    ProgressDialog progressdialog;
    MainActivity.MyOnTouchListener myOnTouchListener1;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment1, container, false);
             
        progressdialog = new ProgressDialog(getActivity());
        webview1 = (WebView) view.findViewById(R.id.webview1);
        webview1.getSettings().setJavaScriptEnabled(true);
        
        //4.2以下的系统上，网页可经反射从这个对象调用任意Java代码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) webview1.addJavascriptInterface(new Object() {  
            @JavascriptInterface  
            public void clickOnAndroid() {  
                // Bridge methods are called off the UI thread, and WebView methods must run on it,
                // so the URL check and the reload are posted to the WebView's thread.
                webview1.post(new Runnable() {  
                    @Override  
                    public void run() {  
                    	//只有本地的错误页面可以重新加载，别的网页调用无效
                    	if ("file:///android_asset/defaulthtml.html".equals(webview1.getUrl())) {
                    		// Holds the last failing URL, written by onReceivedError just before
                    		// the error page is loaded, so this retries that page.
                    		webview1.loadUrl(Constants.failurl1);  
                    	}
                    }  
                });  
            }  
        }, "demo");
         
        //使用webview显示html代码  
        webview1.setWebViewClient(new WebViewClient(){  
        	  @Override  
	          public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        	  /*按下电话键，调用系统拨号界面拨号*/
	              if(url.startsWith("tel:")) {  
	            	  // ACTION_VIEW with a tel: URI opens the dialer with the number filled in,
	            	  // instead of loading the URI in the page.
	            	  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
	                  startActivity(intent);  
	              } else {  
	                  view.loadUrl(url);  
	              }  
	              // Returning true marks the URL as handled here, so the system never passes it to
	              // an outside browser.
	              return true;  
	          }
        	  
        	 @Override
        	 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		 if (progressdialog.isShowing()) {
                	 progressdialog.dismiss();
                 }
        		 
        		 // This is one static slot, so each failure overwrites the previous URL.
        		 Constants.failurl1 = failingUrl;  
        		 view.loadUrl("file:///android_asset/defaulthtml.html");  
        		 
             }
        	  
            @Override  
            public void onPageStarted(WebView view, String url, Bitmap favicon) {  
                super.onPageStarted(view, url, favicon);  
                progressdialog.setMessage("车仔正在努力加载中...");
                // This also fires for the local error page, and that page's own onPageFinished
                // closes the dialog again.
                progressdialog.show();
            }  
  
            @Override  
            public void onPageFinished(WebView view, String url) {  
                super.onPageFinished(view, url);  
                if (progressdialog.isShowing()) {
                	progressdialog.dismiss();
                }
            }  
        });
         
        webview1.loadUrl("http://app.example/interfaceclass/web/front3/index.php");  
         
        myOnTouchListener1 = new MainActivity.MyOnTouchListener() {  
            @Override  
            public boolean onTouch(int key, KeyEvent event) {
            	/*如果按下返回键且webview有历史记录
            	 * 即按下返回键，由详情页返回目录页，由活动页返回活动目录页*/
            	if (key == KeyEvent.KEYCODE_BACK && webview1.canGoBack() &&
                		webview1.getUrl().indexOf("http://app.example/interfaceclass/web/front3/index.php") < 0 &&
                		webview1.getUrl().indexOf("http://app.example/interfaceclass/web/front3/guanfang.php") < 0 &&
                		webview1.getUrl().indexOf("http://app.example/interfaceclass/web/front3/lishi.php") < 0) {  
            		// Example: back from a detail page reached from index.php returns to it. Once
            		// the URL contains index.php, guanfang.php or lishi.php, the listener returns
            		// false even with history, which leaves the key to MainActivity.
            		webview1.goBack(); // goBack()表示返回WebView的上一页面 	
            		return true;
                }  
            	return false;
            }  
        };
        
        ((MainActivity) getActivity()).setOnTouch1Listener(myOnTouchListener1);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //页面还在加载时视图被销毁，关掉加载对话框，不让它留在别的界面上
        if (progressdialog.isShowing()) {
        	progressdialog.dismiss();
        }
    }
}
