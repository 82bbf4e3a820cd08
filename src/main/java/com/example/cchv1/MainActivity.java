/*
 * Hosts five fragments from its layout, switches them with a bottom radio group, and on the back
 * key lets the visible fragment go back in its own history before asking whether to quit. onCreate
 * starts an update check on a pool thread and creates a cache directory on external storage,
 * exposed through the static cache field. It then shows only the third fragment and checks the
 * matching button. Fragments register back-key listeners through the setOnTouchNListener methods,
 * and onKeyDown picks the listener for whichever fragment is visible.
 */
package com.example.cchv1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.example.cchv1.utils.ThreadPoolUtils;

import java.io.File;

public class MainActivity extends FragmentActivity{
	
	private RadioGroup bottomRg;
	/**
	 * Indexes 0 to 4 match rbOne to rbFive; index 2 is the map fragment, which has no back-key
	 * listener.
	 */
	private Fragment[] mFragments;
	private RadioButton rbOne,rbTwo,rbFour,rbFive,rbThree;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Static so other classes can reach the cache directory; it stays null until onCreate has run.
	 */
	public static File cache=null;
	/**
	 * Set by the fragments at indexes 0, 1, 3 and 4 respectively and read only in onKeyDown.
	 */
	MyOnTouchListener myOnTouch1;
	MyOnTouchListener myOnTouch2;
	MyOnTouchListener myOnTouch4;
	MyOnTouchListener myOnTouch5;
	
	/**
	 * Implementations return true when they consumed the key and false to let the activity open
	 * the exit dialog.
	 */
	public interface MyOnTouchListener{
		boolean onTouch(int keyCode,KeyEvent event);
		
	}
	
	public void setOnTouch1Listener(MyOnTouchListener myOnTouchListener){
		this.myOnTouch1=myOnTouchListener;
	}
	
	public void setOnTouch2Listener(MyOnTouchListener myOnTouchListener){
		this.myOnTouch2=myOnTouchListener;
	}
	
	public void setOnTouch4Listener(MyOnTouchListener myOnTouchListener){
		this.myOnTouch4=myOnTouchListener;
	}
	
	public void setOnTouch5Listener(MyOnTouchListener myOnTouchListener){
		this.myOnTouch5=myOnTouchListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ThreadPoolUtils.execute(new MyRunnable());
		cache=new File(Environment.getExternalStorageDirectory().getPath(), "cch_cache");
		if(!cache.exists()){
			cache.mkdirs();
		}
		initFragment();
		setFragmentIndicator();
	}
	
	private class MyRunnable implements Runnable{
		@Override
		public void run() {
			try {
				// Gives the pool thread a message queue for UpdateManager; Looper.loop() does not
				// return until that looper quits, so the pool thread stays occupied meanwhile.
				Looper.prepare();
                UpdateManager manager=new UpdateManager(MainActivity.this);  
                manager.checkUpdate();
                Looper.loop();
			} catch(RuntimeException e){
				Log.w("httpconnection", String.valueOf(e.getMessage()));
			}catch (Exception e) {
				Log.w("test", String.valueOf(e.getMessage()));
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key this stays true in every branch except a held-down repeat on the map
		// tab, so the system never handles a back press that went to a fragment or opened the
		// dialog.
		boolean flag=true;
		//只有返回键交给页面或退出对话框，其他按键（如音量键）照常由系统处理
		if(keyCode != KeyEvent.KEYCODE_BACK){
			flag=super.onKeyDown(keyCode, event);
		}else if(mFragments[0].isVisible()){
			if(!myOnTouch1.onTouch(keyCode, event))builddialog();
		}else if(mFragments[1].isVisible()){
			if(!myOnTouch2.onTouch(keyCode, event))builddialog();
		}else if(mFragments[3].isVisible()){
			// Fragment4 may never have registered a listener, so null goes straight to the exit
			// dialog.
			if(myOnTouch4==null || !myOnTouch4.onTouch(keyCode, event))builddialog();
		}else if(mFragments[4].isVisible()){
			if(!myOnTouch5.onTouch(keyCode,event))builddialog();
		}else{
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				builddialog();
			}
			else{
				flag=super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}
	
	/**
	 * Confirming finishes the activity; cancelling only dismisses the dialog, and the current tab
	 * stays as it was.
	 */
	public void builddialog(){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
    	ad.setTitle("确认退出应用？");
    	ad.setPositiveButton("确认",new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog,int  which){
                	finish();
                }                            
       });
    	ad.setNegativeButton("取消",new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                	dialog.dismiss();
                }
        });
       ad.create().show();
	}
	
	/**
	 * Fragments are looked up by layout id rather than created here; the transaction leaves only
	 * index 2 visible, to match rbThree being checked.
	 */
	private void initFragment(){
		mFragments =new Fragment[5];
		fragmentManager=getSupportFragmentManager();
		mFragments[0]=fragmentManager.findFragmentById(R.id.fragment1);
		mFragments[1]=fragmentManager.findFragmentById(R.id.fragment2);
		mFragments[2]=fragmentManager.findFragmentById(R.id.fragment_map);
		mFragments[3]=fragmentManager.findFragmentById(R.id.fragment4);
		mFragments[4]=fragmentManager.findFragmentById(R.id.fragment5);
		fragmentTransaction=fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[3]).hide(mFragments[4]);
		fragmentTransaction.show(mFragments[2]).commit();
	}
	private void setFragmentIndicator(){
		bottomRg =(RadioGroup)findViewById(R.id.bottomRg);
		rbOne = (RadioButton)findViewById(R.id.rbOne);
		rbTwo =(RadioButton)findViewById(R.id.rbTwo);
		rbThree= (RadioButton)findViewById(R.id.rbThree);
		rbFour=(RadioButton)findViewById(R.id.rbFour);
		rbFive=(RadioButton)findViewById(R.id.rbFive);
		// Checking rbThree before the listener is attached fires no callback, so no duplicate
		// transaction runs on top of initFragment's.
		rbThree.setChecked(true);
		bottomRg.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each switch hides all five fragments and shows one in a fresh transaction, so a
				// single fragment is visible; onKeyDown relies on this when it tests isVisible in
				// order.
				fragmentTransaction=fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]);
				switch (checkedId) {
				case R.id.rbOne:
					fragmentTransaction.show(mFragments[0]).commit();
					break;
				case R.id.rbTwo:
					fragmentTransaction.show(mFragments[1]).commit();
					break;
				case R.id.rbThree:
					fragmentTransaction.show(mFragments[2]).commit();
					break;
				case R.id.rbFour:
					fragmentTransaction.show(mFragments[3]).commit();
					break;
				case R.id.rbFive:
					fragmentTransaction.show(mFragments[4]).commit();
					break;
				}
			}
		});
	}
}
