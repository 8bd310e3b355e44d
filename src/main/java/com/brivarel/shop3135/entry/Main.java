/*
 * The activity is the app's entry point and the host that the OOBE calls back into. onCreate
 * records a timestamp, turns logging off and creates a main-thread Handler that passes every
 * message to ScreenManager. onStart builds the OOBE once and starts ScreenManager with it, or
 * queues a notification popup when the intent carries fresh extras. The OOBE then calls
 * loadComplete, which either loads the home page or shows a network dialog that onResume retries.
 * The static instance and the handler are how other code reaches this activity, and onDestroy
 * shuts down the managers.
 */
package com.brivarel.shop3135.entry;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.brivarel.application.favorites.FavoritesManager;
import com.brivarel.application.page.PageManager;
import com.brivarel.engine.base.TimerManager;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.engine.render.dialog.NetworkDialogParameters;
import com.brivarel.oobe.IOOBEImpl;
import com.brivarel.oobe.OOBE;
import com.brivarel.platform.Settings;
import com.brivarel.util.L;
import com.brivarel.util.RMSManager;

public class Main extends Activity implements IOOBEImpl {
	
	/**
	 * Assigned in onCreate and returned by getInstance, so it always holds the most recently
	 * created activity.
	 */
	private static Main mInstance;
	private Handler     mHandler;
	private Intent     newIntent;
	/**
	 * Makes sure the OOBE and ScreenManager are set up at most once for each activity instance,
	 * however many times onStart runs.
	 */
	private boolean OOBELoaded = false;
	/**
	 * Set when loadComplete receives -2; while it stays true, each onResume checks the network
	 * again and retries.
	 */
	private boolean ReloadHome = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Settings.setTimeStamp(System.currentTimeMillis());
		mInstance = this;
		
		initLogSystem();
		
		// This must run here because requestWindowFeature has to come before any content is set,
		// and onStart needs mHandler to send messages.
		initProgram();
		
		// A non-null bundle means the activity is being recreated, so ScreenManager resumes
		// instead of waiting for a fresh start.
		if (savedInstanceState != null) {
			if (L.INFO) L.i("MainActivity", "onCreate: restore, instance = " + mInstance);
			ScreenManager.resume();
		} else {
			if (L.INFO) L.i("MainActivity", "onCreate: first time, instance = " + mInstance);
		}
	}

	@Override
    protected void onDestroy() {
		if (L.INFO) L.i("MainActivity", "onDestroy: instance = " + mInstance);
		this.exitProgram();
	    super.onDestroy();
    }

	@Override
	protected void onPause() {
		if (L.INFO) L.i("MainActivity", "onPause: instance = " + mInstance);
		PageManager.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (L.INFO) L.i("MainActivity", "onStop: instance = " + mInstance);
		super.onStop();
	}
	
	private void initLogSystem() {
		// Fixed at 1, so logging is always off; the cases for 2 and 3 run only if this value is
		// changed.
		int logLevel = 1;
		switch (logLevel) {
		case 1: 
			L.turnOff();
			break;
		case 2: 
			L.turnOn(false);
			break;
		case 3: 
			L.turnOn(true);
			L.enable("history", 1);
			break;
		default: 
			L.turnOff();
		}
	}
	
	@Override
	protected void onRestart() {
		if (L.INFO) L.i("MainActivity", "onRestart: instance = " + mInstance);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		if (L.INFO) L.i("MainActivity", "onResume: instance = " + mInstance);
		
		// ScreenManager resumes before super.onResume and before the home page retry below.
		ScreenManager.resume();
		super.onResume();
		
		if (ReloadHome) {
			// If the network check passes, 0 clears ReloadHome and loads the home page; if it
			// fails, -2 shows the dialog again and leaves ReloadHome true.
			loadComplete(Settings.getInstance().checkNetworkInfo() ? 0 : -2);
		}
		PageManager.onResume();
	}
	
	@Override
	protected void onStart() {
		if (L.INFO) L.i("MainActivity", "onStart: instance = " + mInstance);
		
		super.onStart();
		Settings.initShopInfo();   //初始化店铺信息
        
        // An intent carrying extras skips the normal OOBE. With no earlier onNewIntent, the OOBE
        // is built with false and POPUP_NOTIFICATION is queued, once: the launch intent's extras count
        // only until the OOBE is loaded, so a later onStart after onRestart keeps the screen.
        if (hasBundle(newIntent) || (!OOBELoaded && hasBundle(getIntent()))) {
        	// When onNewIntent has stored an intent, no OOBE is built here, and only the
        	// notification message below is sent.
        	if (newIntent == null) {
        		OOBE oobe = new OOBE(this, this, false);
            	OOBELoaded = true;
                ScreenManager.init(this, this, oobe);
        	}
        	
    		Message msg = new Message();
    		msg.what = ScreenManager.POPUP_NOTIFICATION;
    		mHandler.sendMessage(msg);		
        } else {
        	if(!OOBELoaded){
        		OOBE oobe = new OOBE(this, this, true);
        		OOBELoaded = true;
        		ScreenManager.init(this, this, oobe);
        	}
        }
	}


	/**
	 * 初始化应用程序
	 */
	private void initProgram() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (mHandler == null) {
			// The no-argument Handler binds to the looper of the thread running onCreate, so
			// ScreenManager handles these messages on the UI thread.
			mHandler = new Handler() {
				//接收从Thread中发过来的消息，并作出相应的处理
				@Override
				public void handleMessage(Message msg) {
					ScreenManager.getInstance().handleMessage(msg);
				}
			};
		}
	}
	
	/**
	 * 退出应用程序
	 */
	private void exitProgram() {
		
		FavoritesManager.exit();
		
		PageManager.exit();
		
		ScreenManager.exit();
		
		TimerManager.exit();
		
		Settings.exit();
		
		RMSManager.exit();
	}
	
	@SuppressWarnings("unused")
	private void loadHomePage() {
		// Set to 999, so the default branch runs and loads the shop index page with GET; the
		// numbered cases start test helpers instead.
		int testcase = 999;
		PageManager pmgr = PageManager.getInstance();

		switch(testcase) {
		//多线程测试
		case 0:
			TestThread testThread = new TestThread(mHandler);
			testThread.setRunning(true);
			testThread.start();
			break;
      
		case 1:
			TestWebParser testParser = new TestWebParser(this);
			testParser.run();
			break;	
		
		case 2:
			break;
			
		case 3:
			TestGPS test = new TestGPS(this,mHandler);
			test.run();
			break;
			
		default:
			pmgr.load("http://mobile.example/Taobao-Shop-index-shopid-3135", "GET", null, false, false);
			break;
	}
		
}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	public static Main getInstance() {
		return mInstance;
	}
	
	@Override
	public int load() {
		return 0;
	}
	
	@Override
	public void loadComplete(int result) {
		// A result of 0 loads home and posts CREATE_MSCREEN. A result of -2 shows the network dialog
		// and arms a retry on resume. Any other value finishes the activity.
		if (result == 0) {
			ReloadHome = false;
			loadHomePage();
    		Message msg = new Message();
    		msg.what = ScreenManager.CREATE_MSCREEN;
    		mHandler.sendMessage(msg);
		} else if (result == -2) {
			ScreenManager.postMessage(ScreenManager.POPUP_ALERT, new NetworkDialogParameters());
			ReloadHome = true;
		} else {
			quit();
		}
	}

	
	public void quit() {
		this.finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Returns true for MENU and BACK so the system does not also act on those keys; any other
        // key returns false and keeps its default handling.
        boolean bRet = true;
        
		switch(keyCode) {
		case KeyEvent.KEYCODE_MENU:
			//截获手机按MENU键按下的事件，并响应自己加入的系统菜单
			ScreenManager.onMenuPressed();
			break;
		case KeyEvent.KEYCODE_BACK:
			//截获返回键按下的事件
			ScreenManager.onBackPressed();
			break;
		default:
			bRet = false;
			break;
		}
		
		return bRet;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Stored even when it has no extras, so a later onStart takes the newIntent path of its
		// condition.
		newIntent = intent;
		
		if (hasBundle(newIntent)) {
    		Message msg = new Message();
    		msg.what = ScreenManager.POPUP_NOTIFICATION;
    		mHandler.sendMessage(msg);
		}
	}
	
	public Intent getNewIntent () {
		return newIntent;
	}
	
	/**
	 * Returns true when the extras have no "time" key, or when "time" is at most 200 ms old. For
	 * example, time = now - 150 gives 150 <= 200, so true; now - 500 gives false. A time later
	 * than now gives a negative difference, so it also returns true.
	 */
	private boolean hasBundle(Intent intent) {
		if (intent == null) return false;
		
    	if (intent.getExtras() != null) {
    		Bundle bundle = intent.getExtras();
    		if (!bundle.containsKey("time")) return true;
    		
           	long time = bundle.getLong("time");
           	if (System.currentTimeMillis() - time <= 200) return true;
    	}
    	
    	return false;
	}

	public boolean getOOBELoaded() {
		return this.OOBELoaded;
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if (L.INFO) {
	    	L.i("MainActivity", "onConfigurationChanged");
	    }
    }
	
}
