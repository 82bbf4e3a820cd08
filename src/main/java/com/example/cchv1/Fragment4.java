/*
 * Shows a login form, or skips straight to the user's page. When SharedPreferences "userInfo" has
 * AUTO_LOGIN set, onCreateView replaces this fragment with MyselfFragment for the URL saved under
 * the user name. Otherwise a login click checks for empty fields and a network, then runs
 * loginRunnable on the thread pool. That runnable posts the name and password through MyHttpClient
 * and reads the reply as JSON, and JsonParse sends a Message to the handler on the main thread.
 * The handler saves the name, URL and AUTO_LOGIN flag and switches to MyselfFragment, or it shows
 * an error toast.
 */
package com.example.cchv1;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.cchv1.utils.MyHttpClient;
import com.example.cchv1.utils.ThreadPoolUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Fragment4 extends Fragment {
	ImageButton register_bt;
	Button login_bt;		
	EditText username, userpsw;
	
	//获取fragment4的SharedPreferences
	SharedPreferences sp;
	//用户名和密码
	String userNameValue;
	/**
	 * Both are set on the UI thread when login is clicked, and read later by loginRunnable and by
	 * the handler.
	 */
	String userPswValue;
	
	/**
	 * Created in onCreateView on the main thread, so the no-argument constructor binds it to the
	 * main looper. handleMessage therefore runs there even though sendMessage is called from the
	 * worker thread.
	 */
	Handler handler;
	
	static Fragment4 newInstance() {
        return new Fragment4();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment4, container, false);	
		
		//获取fragment4的SharedPreferences的实例，第一个参数：规定配置文件的名字；第二个参数：决定SharedPreferences是否可以被操作
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Example: USER_NAME "tom" reads the URL stored under the key "tomurl". If that key is
		// missing, weburl is null and is passed on as it is.
		if(sp.getBoolean("AUTO_LOGIN", false) == true){ 
			//如果auto_login为true
			
			//获取用户名
			String userName = sp.getString("USER_NAME", "");	
			//获取对应该用户名的url
			String weburl = sp.getString(userName + "url", null);
			
			//进入myself界面
			Fragment newFragment = MyselfFragment.newInstance(weburl);
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			//如果对象可见
			if(this.isVisible()) {
				fragmentTransaction.hide(Fragment4.this);
			}

        	// Replaces whatever sits in R.id.fragment4 without adding to the back stack, and this
        	// method still goes on to build and return the form view.
        	fragmentTransaction.replace(R.id.fragment4, newFragment);
        	fragmentTransaction.commit();
		}	
		
		register_bt = (ImageButton) view.findViewById(R.id.register_link);
		username = (EditText) view.findViewById(R.id.username_et);
		userpsw = (EditText) view.findViewById(R.id.userpsw_et);		
		login_bt = (Button) view.findViewById(R.id.login_bt);
		
		//如果用户名存在，则设置用户名为SharedPreferences得到的用户名
		username.setText(sp.getString("USER_NAME", ""));
		
		register_bt.setOnClickListener(new RegisterBtnListener());
		login_bt.setOnClickListener( new loginBtnListener());
		
		//接收登录请求线程发来的结果message
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				//如果请求的结果为1，代表用户名和密码正确
				if (message.what == 1) {
					//获取message的值
					String login_succ_url = message.getData().getString("webUrl");
					
					//保存用户名；密码不以明文保存，自动登录也用不到它
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("USER_NAME", userNameValue);
					editor.remove("PASSWORD");
					//保存用户名对应的url
					editor.putString(userNameValue + "url", login_succ_url);
					//保存true作为自动登录的凭证
					editor.putBoolean("AUTO_LOGIN", true);
					// commit() writes synchronously, so a later onCreateView sees AUTO_LOGIN and
					// the saved URL.
					editor.commit();
					
					//进入myself界面
					Fragment newFragment = MyselfFragment.newInstance(login_succ_url);
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		        	fragmentTransaction.replace(R.id.fragment4, newFragment);
		        	fragmentTransaction.commit();		
				}else{
					// Any what other than 1 ends here, including a reply with no "result" field.
					Toast.makeText(getActivity(), "用户名或密码错误，请重新输入", Toast.LENGTH_LONG).show();
				}
			}
		};	
		return view;
	}
	
	//判断当前网络是否可用
	public boolean isNetworkConnected(Context context) {
	    // getActivity() is null when the fragment is detached; that case, or having no active
	    // network, yields false.
	    if (context != null) {
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	        if (mNetworkInfo != null) {
	            return mNetworkInfo.isAvailable();
	        }
	    }
	    return false;
	}
	
	//解析json数据，主要解析请求返回的结果值和url地址	
	private void JsonParse(JSONObject resultJsonObject) {
		try {
			// optString gives an empty string for a missing key, so a reply without "result"
			// becomes what 0 rather than an exception. Example: {"result":"1","URL":"u"} sends
			// what 1 with webUrl "u".
			String Result = resultJsonObject.optString("result");
			String webUrl  = resultJsonObject.optString("URL");
			 
			Message msg = new Message();
			if(Result.equals("1")) {
			   msg.what = 1;
			}else {
			   msg.what = 0;	  
			}
		
			 
			Bundle data=new Bundle(); 
			data.putString("webUrl", webUrl);
			msg.setData(data);	
			// Sent from the worker thread; the handler delivers it on the main thread.
			handler.sendMessage(msg);
						
		}catch (Exception e) {
			// If anything here throws, no message is sent, so the user sees neither a page change
			// nor a toast.
			Log.w("MyJsonParse", String.valueOf(e.getMessage()));
	    }
	}
	
	//按下注册按钮
	private class RegisterBtnListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//实现个人中心fragment
    		Fragment newFragment = MyselfFragment.
    	    		newInstance("http://app.example/interfaceclass/web/front3/reg.php");  		
    		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    		// Using add with addToBackStack keeps the login form underneath, so popping the back
    		// stack reveals it again.
    		fragmentTransaction.add(R.id.fragment4, newFragment);
    		fragmentTransaction.addToBackStack(null);
    		fragmentTransaction.commit();	
		}
	}
	
	//按下登录按钮
	private class loginBtnListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//实现登陆，通过httpclient与服务器交互
			
			//获取输入框的值
			userNameValue = username.getText().toString();
			userPswValue = userpsw.getText().toString();
			
			//如果用户名或密码为空
			if(userNameValue.equals("") || userPswValue.equals("")){
				Toast.makeText(getActivity(), "用户名或密码不能为空", Toast.LENGTH_LONG).show();
			}else{	
				//如果网络不可用，则toast提示
				if(!isNetworkConnected(getActivity())){
					Toast.makeText(getActivity(), "网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
				}else{					
					// Network access runs off the UI thread, because Android throws
					// NetworkOnMainThreadException for network calls on the main thread.
					ThreadPoolUtils.execute(new loginRunnable());	            				
				}
			}
		}
	}
	
	//普通登陆
	private class loginRunnable implements Runnable{
		@Override
		public void run() {
			try {
				// This is only the host; the script path is passed separately to
				// MyHttpClient.post.
				String URL = "app.example";
				
				ArrayList<NameValuePair> data_list = new ArrayList<NameValuePair>();
				data_list.add(new BasicNameValuePair("userName", userNameValue));
				data_list.add(new BasicNameValuePair("password", userPswValue));
			
				//传递参数，可以拼接到URL里，也可以存在list集合里
				ArrayList<NameValuePair> getParams_list = new ArrayList<NameValuePair>();
				HttpEntity dest_entity = MyHttpClient.post(URL, "interfaceclass/web/front3/interface/log.php", getParams_list, data_list);
				
				// A null entity skips parsing, so no message reaches the handler.
				if(dest_entity!=null ) {
					BufferedReader bufferedReader = null;
					try {
						bufferedReader = new BufferedReader(new InputStreamReader(
								dest_entity.getContent(), "UTF-8"), 8192);	
						// Only the first line is read, so the reply must be a single-line JSON
						// object. An empty body gives null, JSONObject then throws, and the catch
						// below logs it.
						String line = bufferedReader.readLine();
	                	JSONObject resultJsonObject = new JSONObject(line); 
	                	//解析json的内容，判断登陆的结果，页面跳转
	                	JsonParse(resultJsonObject);
					} catch (Exception e) {
						Log.w("MyBufferReader", String.valueOf(e.getMessage()));
					} finally {
						//解析失败时也关闭，释放响应的输入流
						if (bufferedReader != null) {
							// Closing in finally releases the stream whether parsing succeeded or
							// threw. An IOException from close falls through to the outer catch.
							bufferedReader.close();
						}
					}
				}	
			} catch (RuntimeException e) {
				// Runtime failures are logged with a fixed tag only, and no message is sent in
				// either catch.
				Log.w("httpconnection", "runtime");
			}catch (Exception ex) {
				Log.w("httpconnection", String.valueOf(ex.getMessage()));
			} 
		}
	};
}
