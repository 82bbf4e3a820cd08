/*
 * Shows one page, given by URL, in a zoomable WebView with JavaScript on, with a loading dialog
 * while pages load and a local asset error page on failure. Back handling mirrors Fragment1Enter
 * but registers with setOnTouch2Listener. History comes first; after that, the button pops the
 * fragment back stack and the key returns false to MainActivity.
 */
package com.example.cchv1;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

//尾页具体信息
public class Fragment2Enter extends Fragment{
	WebView view2enter;
    ImageButton back_bt_2;
    String weburl;
    ProgressDialog progressdialog;
    MainActivity.MyOnTouchListener myOnTouchListener2;
    
    /**
     * Passing the URL through arguments lets it survive the system recreating the fragment.
     */
    static Fragment2Enter newInstance(String url) {
    	Fragment2Enter newFragment = new Fragment2Enter();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        newFragment.setArguments(bundle);
        return newFragment;
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment2enter, container, false);
    	
        // getArguments() is null unless the fragment came from newInstance, and this line then
        // throws.
        weburl = getArguments().getString("url");
        
        progressdialog = new ProgressDialog(getActivity());
             
			back_bt_2 = (ImageButton)view.findViewById(R.id.back_bt_2);
			back_bt_2.setOnClickListener(new backButtonListenser());
			
		    view2enter = (WebView)view.findViewById(R.id.webview2enter);
		    view2enter.getSettings().setJavaScriptEnabled(true);  
		    view2enter.getSettings().setBuiltInZoomControls(true);  
		    //完全依靠自己本事浏览网页，不调用系统或者第三方浏览器  
		    view2enter.setWebViewClient(new WebViewClient(){  
		              @Override  
		              public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		                  // Loading the URL here and returning true keeps every link inside this
		                  // WebView.
		                  view.loadUrl(url);  
		                  return true;  
		              }  
		              
		             @Override
		        	 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		            	 if (progressdialog.isShowing()) {
		                 	progressdialog.dismiss();
		                 }
		            	 
		            	 // Constants.failurl2 is not updated here, so the error page's retry
		            	 // target is left as it was.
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
		    view2enter.loadUrl(weburl);
		         
        // The key listener only steps back through history, and it returns false when there is
        // none, leaving further handling to MainActivity.
        myOnTouchListener2 = new MainActivity.MyOnTouchListener() {  
            @Override  
            public boolean onTouch(int key, KeyEvent event) {
            	if (key == KeyEvent.KEYCODE_BACK && view2enter.canGoBack()) {  
            		view2enter.goBack(); // goBack()表示返回WebView的上一页面 	
            		return true;
                } 
            	return false;
            }  
        };
         
        ((MainActivity) getActivity()).setOnTouch2Listener(myOnTouchListener2);
        return view;
    }
    
    private class backButtonListenser implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// With history, the button behaves like the back key; without it, popBackStack removes
			// the top back-stack entry.
			if(view2enter.canGoBack()){
				view2enter.goBack();
			}else{
				getFragmentManager().popBackStack();
			}
		}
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
