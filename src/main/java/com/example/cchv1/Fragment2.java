/*
 * Shows the second main page, part.php, in a WebView with JavaScript on, a loading dialog during
 * loads, and a local asset error page on failure. As in Fragment1, the failing URL is kept in the
 * static Constants.failurl2 so the error page can reload it through the "demo" bridge. The back
 * key does not simply follow history. It maps the current URL to a fixed parent page: detail pages
 * lead to their category list, lists lead to part.php, and on part.php the key is left to
 * MainActivity.
 */
package com.example.cchv1;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

import com.example.cchv1.utils.Constants;

//主页尾页
@SuppressLint("JavascriptInterface")
public class Fragment2 extends Fragment{
	WebView webview2;
    ProgressDialog progressdialog;
    MainActivity.MyOnTouchListener myOnTouchListener2;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment2, container, false);
             
        progressdialog = new ProgressDialog(getActivity());
        webview2 = (WebView) v.findViewById(R.id.webview2);
        webview2.getSettings().setJavaScriptEnabled(true);
        
        //4.2以下的系统上，网页可经反射从这个对象调用任意Java代码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) webview2.addJavascriptInterface(new Object() {  
            @JavascriptInterface  
            public void clickOnAndroid() {  
                // Bridge calls arrive off the UI thread, so posting runs the check and the reload
                // where WebView methods may be called.
                webview2.post(new Runnable() {  
                    @Override  
                    public void run() {  
                    	//只有本地的错误页面可以重新加载，别的网页调用无效
                    	if ("file:///android_asset/defaulthtml.html".equals(webview2.getUrl())) {
                    		webview2.loadUrl(Constants.failurl2);  
                    	}
                    }  
                });  
            }  
        }, "demo");
         
        //使用webview显示html代码  
        webview2.setWebViewClient(new WebViewClient(){  
        	 
	          @Override  
	          public boolean shouldOverrideUrlLoading(WebView view, String url) {   
	              view.loadUrl(url);  
	              // All links, tel: included, load inside this WebView.
	              return true;  
	          }  
        	  
        	 @Override
        	 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		 
        		 if (progressdialog.isShowing()) {
                 	progressdialog.dismiss();
                 }
        		 
        		 // This single static slot is overwritten by each failure and read back by
        		 // clickOnAndroid.
        		 Constants.failurl2 = failingUrl;  
                 view.loadUrl("file:///android_asset/defaulthtml.html");  
                 Log.w("MyWebview", "Fragment2 onReceivedError");
             }
        	  
            @Override  
            public void onPageStarted(WebView view, String url, Bitmap favicon) {  
                super.onPageStarted(view, url, favicon);  
                progressdialog.setMessage("车仔正在努力加载中...");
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
         
        webview2.loadUrl("http://app.example/interfaceclass/web/front3/part.php");  
         
        myOnTouchListener2 = new MainActivity.MyOnTouchListener() {  
            @Override  
            public boolean onTouch(int key, KeyEvent event) {  
            	/*如果按下返回键且webview有历史记录
            	 * 即按下返回键，由目录页返回首页Fragment2，
            	 * 由目标页返回sight、relax、country目录页
            	 * */
            	if (key == KeyEvent.KEYCODE_BACK && webview2.canGoBack()) {  
                	 // The tests run in order, so a URL containing "position" is matched before
                	 // the target.php checks, and its pt value picks which list page to load.
                	 if(webview2.getUrl().indexOf("position") > 0 &&
                			 webview2.getUrl().indexOf("pt=sight") > 0){
                		 
                			// Example: a URL containing "position" and "pt=sight" loads
                			// target.php?pt=sight instead of going back in history.
                			webview2.loadUrl("http://app.example/interfaceclass/web/front3/target.php?pt=sight");
                			          
                	 }else if(webview2.getUrl().indexOf("position") > 0 &&
                			 webview2.getUrl().indexOf("pt=relax") > 0){
                		 
               			    webview2.loadUrl("http://app.example/interfaceclass/web/front3/target.php?pt=relax"); 
                		 
                	 }else if(webview2.getUrl().indexOf("position") > 0 &&
                			 webview2.getUrl().indexOf("pt=countryside") > 0){
                		 
                			webview2.loadUrl("http://app.example/interfaceclass/web/front3/target.php?pt=countryside"); 
                		 
                	 }else if(webview2.getUrl().indexOf("position") > 0){
                		 
                		 	// A "position" URL with none of the three pt values falls back to the
                		 	// unfiltered target.php.
                		 	webview2.loadUrl("http://app.example/interfaceclass/web/front3/target.php");
                		 
                	 }else if(webview2.getUrl().indexOf("http://app.example/interfaceclass/web/front3/target.php?pt=sight") >= 0 ||
                			 webview2.getUrl().indexOf("http://app.example/interfaceclass/web/front3/target.php?pt=relax") >= 0 ||
                			 webview2.getUrl().indexOf("http://app.example/interfaceclass/web/front3/target.php?pt=countryside") >= 0 ||
                			 webview2.getUrl().indexOf("http://app.example/interfaceclass/web/front3/target.php") >= 0){
                		 	// Any URL containing target.php matches the last test, with or without
                		 	// pt, so every list page leads to part.php.
                		 	webview2.loadUrl("http://app.example/interfaceclass/web/front3/part.php");
                	 }else if(webview2.getUrl().indexOf("http://app.example/interfaceclass/web/front3/part.php") >= 0){
                		 	// On part.php the key is not consumed even with history, so
                		 	// MainActivity handles it.
                		 	return false;
                	 }else{
                 		    // Pages that match no rule fall back to normal history.
                 		    webview2.goBack(); // goBack()表示返回WebView的上一页面 
                	 }
                	       	
                	// loadUrl adds to history, so canGoBack stays true and the rules above keep
                	// applying on later presses.
                	return true;
                }
            	// With no history, the key goes to MainActivity whatever the URL is.
            	return false;
            }  
        };
         
        ((MainActivity) getActivity()).setOnTouch2Listener(myOnTouchListener2);
        return v;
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
