package com.brivarel.engine.render.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brivarel.engine.render.control.CWebView;
import com.brivarel.engine.render.control.NotificationScreen;
import com.brivarel.engine.render.control.SettingScreen;
import com.brivarel.engine.render.dialog.ContextMenuDialog;
import com.brivarel.engine.render.dialog.MAlertDialog;
import com.brivarel.engine.render.dialog.MAlertDialogParameters;
import com.brivarel.engine.render.dialog.MDatePickerDialog;
import com.brivarel.engine.render.dialog.MFormDialog;
import com.brivarel.engine.render.dialog.MInputDialog;
import com.brivarel.engine.render.dialog.MNavigationDialog;
import com.brivarel.engine.render.dialog.MProgressDialog;
import com.brivarel.engine.render.dialog.MSelectDialog;
import com.brivarel.engine.render.dialog.MToastDialog;
import com.brivarel.engine.render.dialog.WebDialog;
import com.brivarel.engine.render.menu.SystemMenu;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.util.L;

import java.util.Stack;

/**
 * Routes screen and dialog requests through the main activity's handler and keeps a stack of shown
 * views, whose top is the current screen.
 */
public class ScreenManager {

	/** tag for log*/
	private static final String TAG = "ScreenManager";
	
	/** instance of current class */
	private static ScreenManager singleton = null;
	
	/** Root drawer Container */
	private static Stack<View> mScreens = null;
	
	/** Reference to the main activity */
	private static Main mMainApp = null;
	
	/** reference to application handler */
	private static Handler mAppHandler = null;
	
	/** shared object for multi-thread sync*/
	private static final Object mMessageLock = new Object();

	/** mark for thread manager mode*/
	private static boolean mMessageBlockMode = false;
	
	private static boolean state;

	// Event list
	// Essentially a code for each 'action' (edit config, request user input, etc.)
	public static final int CREATE_MSCREEN = 1;
	public static final int POPUP_ALERT = 2;
	public static final int POPUP_INPUT = 3;
	public static final int POPUP_PROGRESS = 4;
	public static final int DISMISS_PROGRESS = 5;
	public static final int GOBACK = 6;
	public static final int POPUP_FORM = 7;
	public static final int POPUP_NAVIGATION = 8;
	public static final int EXIT_PROGRAM = 9;
	public static final int FORWARD = 10;
	public static final int POPUP_SELECT = 11;
	public static final int POPUP_MENU = 12;
	public static final int POPUP_WEBDIALOG = 13;
	public static final int POPUP_SET = 14;
	public static final int POPUP_CONTEXTMENU = 15;
	public static final int POPUP_NOTIFICATION = 16;
	public static final int POPUP_DATE = 17;
	public static final int POPUP_WEBVIEW = 18;
	public static final int POPUP_TOAST = 19;
	
	/**
	 * default constructor
	 */
	private ScreenManager(){ }
	
	/**
	 * get instance of current class
	 */
	synchronized public static final ScreenManager getInstance() {
		
		
		if (null == singleton) {
			singleton = new ScreenManager();
		}//end if
		
		return singleton;
	}//end getInstance
	
	/**
	 * initialize the manager and show the first screen with the given root component
	 */
	synchronized public static boolean init(Main app, Context context, Component root) {
		// init always resets this flag to true; isOobeState flips it on each call.
		state = true;
		try {
			ScreenManager manager = getInstance();
			if (null != manager){
				mMainApp = app;				
				mAppHandler = mMainApp.getHandler();
				// A fresh stack drops every screen from an earlier init, so the first MScreen
				// becomes the bottom entry.
				mScreens = new Stack<View>();
				mMessageBlockMode = false;
				
				MScreen screen = new MScreen(mMainApp);
				screen.setRootComponent(root);
				
				goForward(screen);				
				
				return true;
			}//end if
		}//end try
		catch (Exception e){
			// Any failure while building the first screen is reported as false rather than thrown.
			return false;
		}//end catch
		
		return false;
	}//end init
	
	public void isOobeState(){
		state=!state;
	}
	public boolean getOobeState(){
		return state;
	}
	
	/**
	 * exit the current program
	 */
	public static void exit(){
		// Cleanup happens only when the top view is an MScreen; with a web view or setting screen
		// on top, nothing is released and only a log line is written.
		if (ScreenManager.getCurrent() instanceof MScreen){
			MScreen currScreen = (MScreen)ScreenManager.getCurrent();
			
			if (null != currScreen)
				currScreen.exit(); //clear current document in memory
			
			//clear ScreenManager resource
			singleton = null;
			SystemMenu.exit();
			MProgressDialog.exit();
		}
		else {
			L.i(TAG, "ScreenManager.getCurrent not instanceof MScreen");
		}
	}//end exit
	
	public static Main getMainApp(){
		return mMainApp;
	}
	
	/**
	 * resume the display after popuping up the menu
	 */
	public static void resume(){
		
		if (L.DEBUG) L.d(TAG, "resume");
		
		if (getCurrent() instanceof MScreen){
			
			MScreen currentScreen = (MScreen)getCurrent();
			
			if (null != currentScreen){
				currentScreen.invalidateLayout();
				currentScreen.repaint();
			}//end if
		}//end if
		
	}//end resume
	
	/**
	 * Pushes before showing, so getCurrent already returns the new view by the time it is
	 * displayed.
	 */
	public static void goForward(View screen){
		
		if (null != mScreens)
			mScreens.push(screen);
		mMainApp.setContentView(screen);
		
	}//end goForward
	
	public static void goBack(){
		
		if (null != mScreens){
			if (!mScreens.empty()){
				mScreens.pop();
				
				// The last remaining view is popped without replacing the content, so the activity
				// keeps showing it while getCurrent returns null.
				if (!mScreens.empty()){
					mMainApp.setContentView(mScreens.peek());
				}//end if
			}//end if			
		}//end if		
		
	}//end goBack
	
	public static void onBackPressed(){
		if (getCurrent() instanceof CWebView){
			((CWebView)getCurrent()).goBack();
		}//end if
	}//end onBackPressed
	
	public static void onMenuPressed(){
		if (getCurrent() instanceof CWebView){
			((CWebView)getCurrent()).onMenuPressed();
		}//end if
	}//end onMenuPressed
	
	public static View getCurrent(){
		View currentScreen = null;
		
		if (null != mScreens){
			if (!mScreens.empty()){
				currentScreen = mScreens.peek();
			}//end if
		}//end if		
		
		return currentScreen;
	}//end getCurrent
	
	/**
	 * With blockMode true the caller sleeps on mMessageLock until handleMessage finishes any
	 * message; it must not run on the handler's own thread or it would wait forever.
	 */
	public static void postMessage(int operation, Object object, boolean blockMode){
		Message msg = new Message();
		msg.what = operation;
		msg.obj = object;
		if (!blockMode)
			mAppHandler.sendMessage(msg);
		
		//wait until the message has been processed
		if (blockMode){
			synchronized (mMessageLock) {
				try {
					mMessageBlockMode = true;
					// Sent while this lock is held, so the handler's notify cannot come before
					// the wait.
					mAppHandler.sendMessage(msg);
					mMessageLock.wait();
				}//end try
				catch (InterruptedException e) {
					if (L.DEBUG) L.d(TAG, "Unknown exception in Message Block Mode");
				}//end catch
				finally {
					// Cleared even when interrupted, so later messages do not notify a waiter that
					// no longer exists.
					mMessageBlockMode = false;
				}//end finally
			}//end syncronized
		}//end if
	}//end postMessage
	
	public static void postMessage(int operation, Object object){
		postMessage(operation, object, false);
	}//end postMessage
	
	public static void postMessage(int operation){
		postMessage(operation, null, false);
	}//end postMessage
	
	/**
	 * Runs on the handler's thread; always returns false, so the handler treats every message as
	 * unhandled.
	 */
	public boolean handleMessage(Message msg) {
		boolean handled = false;
		
		switch (msg.what){
		
			case CREATE_MSCREEN:
				
				if ((msg.obj == null)||(msg.obj instanceof Component)){
					
					if (L.DEBUG) L.d(TAG, "Create MScreen: root = " + msg.obj);
					
					MScreen screen = null;
					View curView = ScreenManager.getCurrent();
					if (curView != null) {
						if (curView instanceof MScreen) {
							screen = (MScreen) curView;
						}
					}
					
					// A new MScreen over the current one gets the root, so GOBACK shows the
					// current screen again as it was.
					if ((null != screen)&&(null != msg.obj)){
						screen = new MScreen(mMainApp);
						screen.setRootComponent((Component)(msg.obj));
					
						goForward(screen);
					}//end if
				}
				
				break;
				
			case POPUP_ALERT:
				
				if ((msg.obj != null)&&(msg.obj instanceof MAlertDialogParameters)){
					new MAlertDialog(mMainApp, msg.obj);
				}//end if
				
				break;
				
			case POPUP_INPUT:
				
				if ((msg.obj != null)&&(msg.obj instanceof Component)){
					
					if (L.DEBUG) L.d(TAG, "Create FORM Dialog: root = " + msg.obj);
					
					MInputDialog inputDialog = new MInputDialog(mMainApp);
					
					if (inputDialog.init((Component)msg.obj)){
						inputDialog.show();
						inputDialog.openSoftKeyboard();
					}//end if
				}//end if
				
				break;
				
			case POPUP_FORM:
				if ((msg.obj != null)&&(msg.obj instanceof Component)){
					
					if (L.DEBUG) L.d(TAG, "Create FORM Dialog: root = " + msg.obj);
					
					MFormDialog formDialog = new MFormDialog(mMainApp);
					
					if (formDialog.init((Component)msg.obj)){
						formDialog.show();
						formDialog.openSoftKeyboard();
					}//end if
				}//end if
				
				break;
				
			// Shows a progress dialog over the current view; a null current view is passed through
			// as is.
			case POPUP_PROGRESS:
				
				MProgressDialog.popup(mMainApp, getCurrent());
				
				break;
				
			case DISMISS_PROGRESS:
				
				MProgressDialog.dismissDialog();
				
				break;
				
			case GOBACK:
				
				goBack();
				
				break;
				
			case POPUP_NAVIGATION:
				
				if ((msg.obj != null)&&(msg.obj instanceof Component)){
					
					if (L.DEBUG) L.d(TAG, "Create NAVIGATION Dialog: root = " + msg.obj);
					
					MNavigationDialog navDialog = new MNavigationDialog(mMainApp);
					
					if (navDialog.init((Component)msg.obj)){
						navDialog.show();
					}//end if
				}//end if
				
				break;				
				
			case EXIT_PROGRAM:
				
				// A web view on top gets its own exit step before the activity finishes.
				if (getCurrent() instanceof CWebView){
					((CWebView)getCurrent()).backToBrivaRel();
				}//end if				
				mMainApp.finish();
				
				break;
				
			case FORWARD:
				
				if (msg.obj instanceof View){
					ScreenManager.goForward((View)msg.obj);
				}
				
				break;				
				
			case POPUP_SELECT:
				
				if ((msg.obj != null)&&(msg.obj instanceof Component)){
					
					if (L.DEBUG) L.d(TAG, "Create Select Dialog: root = " + msg.obj);
					
					new MSelectDialog(mMainApp, msg.obj);
				}
				
				break;				
				
			case POPUP_MENU:
				
				SystemMenu systemMenu = SystemMenu.getInstance();								
				systemMenu.openPopupwin(msg.obj);
				
				
				break;				
				
			case POPUP_WEBDIALOG:
				
				String url = null;
				String title = null;
				// Expects an array of at least two entries, index 0 the URL and index 1 the title;
				// a shorter array throws here.
				if ((msg.obj != null)&&(msg.obj instanceof String[])){
					String data[] = (String[])msg.obj;
					url = data[0];
					title = data[1];
				}//end if
				
				if ((null != url)&&(null != title)){
					View v = getCurrent();
					Component r = null;
					// The owner stays null unless an MScreen is on top.
					if (v != null) {
						if (v instanceof MScreen) {
							r = ((MScreen)v).getRootComponent();
						}
					}
					
					WebDialog webDialog = new WebDialog(mMainApp);
					webDialog.setTitle(title);
					webDialog.setURL(url);
					webDialog.setOwner(r);
					webDialog.pop();
				}//end if				
				
				break;
				
			case POPUP_SET:
				
				SettingScreen setScreen = new SettingScreen(mMainApp);
				
				if (setScreen.init()){
					ScreenManager.goForward(setScreen);
				}//end if
				
				break;
				
			case POPUP_CONTEXTMENU:
				
				if ((msg.obj != null)&&(msg.obj instanceof Component)){
					
					if (L.DEBUG) L.d(TAG, "Create ContextMenu Dialog: root = " + msg.obj);
					
					ContextMenuDialog contextMenu = new ContextMenuDialog(mMainApp);
					
					if (contextMenu.init((Component)msg.obj)){
						contextMenu.show();
					}//end if
				}//end if
				
				break;
				
			case POPUP_NOTIFICATION:
				
				if (L.DEBUG) L.d(TAG, "Create Popup_Notification: Main = " + mMainApp);
			
				NotificationScreen notificationScreen = new NotificationScreen(mMainApp);
				
				if (notificationScreen.init(mMainApp)){
					// Shown without pushing, so getCurrent and goBack still refer to the view
					// underneath.
					mMainApp.setContentView(notificationScreen);
				}//end if				
				
				break;
				
			case POPUP_DATE:
				
				if ((msg.obj != null)&&(msg.obj instanceof Component)){
					
					if (L.DEBUG) L.d(TAG, "Create date Dialog: root = " + msg.obj);
					
					MDatePickerDialog dpDialog = new MDatePickerDialog(mMainApp, (Component)msg.obj);
					
					if (dpDialog.init()){
						dpDialog.show();
					}//end if
				}//end if
				
				break;
				
			case POPUP_WEBVIEW:
				
				if ((msg.obj != null)&&(msg.obj instanceof String)){
					
					String mUrl = (String)msg.obj;
					
					if ((mUrl != null)&&(mUrl.length() > 0)){					
						
						CWebView browser = new CWebView(mMainApp);
						
						if (browser.init()){
							browser.loadUrl(mUrl);
							ScreenManager.goForward(browser);
						}//end if
					}//end if					
				}//end if				
				
				break;
				
			case POPUP_TOAST:
				
				if ((msg.obj != null)&&(msg.obj instanceof String)){
					String str = (String)msg.obj;
					if ((str != null)&&(str.length() > 0)){
						MToastDialog.showMsg(mMainApp, str);
					}//end if
				}//end if
				
				break;				
		}//end switch
		
		//some one is waiting until the message has been processed
		synchronized (mMessageLock) {
			if (mMessageBlockMode)
				mMessageLock.notifyAll();
		}//end syncronized
		
		return handled;
	}//end handleMessage

}//end class
