/*
 * Hosts web pages inside the app, keeping its own back history of finished page URLs and handing
 * navigation back to the app when a page targets the configured domain. init configures the
 * settings; only if focus is granted does it install the key listener, the history and the two
 * client callbacks. onPageStarted shows a progress popup and records the current URL.
 * onPageFinished starts a Timer of 400 whose timeout dismisses the progress popup and records the
 * URL once loading has stopped. Back and menu keys, as well as menu-item clicks, route to history
 * navigation, the popup menu, or ScreenManager messages.
 */
package com.brivarel.engine.render.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivarel.application.page.ExitDialogParameters;
import com.brivarel.application.page.PageManager;
import com.brivarel.engine.base.ITimer;
import com.brivarel.engine.base.Timer;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.engine.render.dialog.MAlertDialogParameters;
import com.brivarel.engine.render.menu.SystemMenu;
import com.brivarel.platform.Settings;
import com.brivarel.shop3135.entry.R;
import com.brivarel.util.L;
import com.brivarel.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class CWebView extends WebView implements View.OnKeyListener, View.OnClickListener {

	private final String TAG = "WebView";
	private String mCurrentURL;
	/**
	 * Whether a progress popup has been posted; both this flag and isPageLoading are checked when
	 * the timer fires.
	 */
	private boolean isProgressShowing;
	private boolean isPageLoading;
	/**
	 * Finished URLs with the newest last and no two identical neighbours; the oldest entry is
	 * trimmed when the list grows past the limit.
	 */
	private Vector<String> mHistory;
	private Timer mTimer;

	public CWebView(Context context) {
		super(context);
	}

	public boolean init() {

		boolean ret = true;

		try {
			WebSettings webSettings = getSettings();

			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUserAgentString(Settings.getUserAgent());

			setFocusable(true);
			setFocusableInTouchMode(true);
			// Without focus, init returns false and history stays null; any exception also yields
			// false.
			ret = requestFocus();

			if (ret) {
				setOnKeyListener(this);

				isProgressShowing = false;
				isPageLoading = false;
				mHistory = new Vector<String>();
				mTimer = null;

				setWebViewClient(new Client());
				setWebChromeClient(new ChromeClient());
			}
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	private boolean isDomainChanged(String url) {

		boolean ret = false;
		String tmp = StringUtil.getDomain(url);

		// 如果域名改变了，并且是悦淘的域名, then back to brivarel.
		if (!tmp.equals(StringUtil.getDomain(mCurrentURL))
				&& (mCurrentURL != null)
				&& tmp.equals(Settings.getDomain())) {
			// The target page is opened through PageManager instead of this view, and the view
			// closes itself; true tells callers not to load it here.
			PageManager.getInstance().load(url, "GET", null, true, true);
			backToBrivaRel();
			ret = true;
		}

		return ret;
	}

	public void goBack() {

		if (mHistory != null && mHistory.size() > 0) {

			// Pops the newest entry; if that is the page being shown, it recurses to pop again.
			// For example, history [A,B] with current B loads A, and an empty history leaves the
			// web view.
			String url = mHistory.remove(mHistory.size()- 1);

			if (url.equals(mCurrentURL)) {

				goBack();
			} else {

				loadUrl(url);
			}
		} else {

			backToBrivaRel();
		}
	}

	public void backToBrivaRel() {

		// Returns to the previous app screen first, then stops loading and destroys this view.
		ScreenManager.goBack();
		super.stopLoading();
		destroy();

	}

	private void popMenu() {

		// The menu key toggles the popup: it closes an open popup, or otherwise requests one
		// through a message.
		if ((SystemMenu.getInstance().getPopupWindow() != null) && (SystemMenu.getInstance().getPopupWindow().isShowing())) {
			SystemMenu.getInstance().getPopupWindow().dismiss();
		} else {
			ScreenManager.postMessage(ScreenManager.POPUP_MENU, this);
		}
	}

	public void onMenuPressed() {

		popMenu();
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_UP) {

			switch(keyCode) {

				case KeyEvent.KEYCODE_BACK : {
					goBack();
					break;
				}
				case KeyEvent.KEYCODE_MENU: {

					popMenu();
					break;
				}
			}
		}

		// Returns true for every key event, so all keys are consumed here.
		return true;
	}

	public void onClick(View view) {

		// The popup is closed before the chosen item is acted on.
		SystemMenu.getInstance().getPopupWindow().dismiss();

		switch(view.getId()) {

			case R.id.web_menu_back: {

				backToBrivaRel();
				break;
			}
			case R.id.web_menu_refresh: {

				reload();
				break;
			}
			case R.id.web_menu_setting: {

				ScreenManager.postMessage(ScreenManager.POPUP_SET, null);
				break;
			}
			case R.id.web_menu_quit: {

				ExitDialogParameters exitParams = new ExitDialogParameters();
				ScreenManager.postMessage(ScreenManager.POPUP_ALERT, exitParams);
				break;
			}
		}
	}

	class Client extends WebViewClient implements ITimer {

		public void onLoadResource(WebView view, String url) {

			L.d(TAG, "onLoadResource : [" + url + "]");
		}


		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			isPageLoading = true;

			// Progress is shown and mCurrentURL is updated only when the page stays in the web
			// view.
			if (!isDomainChanged(url)) {

				if (!isProgressShowing) {
					ScreenManager.postMessage(ScreenManager.POPUP_PROGRESS, null);
					isProgressShowing = true;
				}
				mCurrentURL = url;
			}
		}

		public void onPageFinished(WebView view, String url) {

			isPageLoading = false;

			// A pending timer is reused; doTimeout clears it so the next finish creates a new one.
			if (mTimer == null) {

				mTimer = new Timer(400, this, this);
			}

			if (!mTimer.isStarted()) {

				mTimer.start();
			}

			// 设置网页初始化缩小率
			view.setInitialScale(50);
		}


		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Each link clears the cache and is loaded here unless it is handed off; malformed
			// URLs load nothing, and returning true stops the WebView from loading on its own.
			view.clearCache(true);

			try {
				URL u = new URL(url);

				if (L.DEBUG) {
					L.d(TAG, "shouldOverrideUrlLoading host : "
						+ u.getHost());
				}

				if (!isDomainChanged(url)) {

					view.loadUrl(url);
				}

			} catch (MalformedURLException e) {
			}


			return true;
		}


		public void doTimeout(Timer timer) {

			// Acts only if no new page started loading between the finish and the timeout.
			if (isProgressShowing && !isPageLoading) {

				ScreenManager.postMessage(ScreenManager.DISMISS_PROGRESS, "");
				isProgressShowing = false;

				// add url to history
				addToHistory();
			}

			mTimer.stop();
			mTimer = null;
		}

		private void addToHistory() {

			if (mHistory != null) {

				if (mHistory.size() > 0) {

					String url = mHistory.elementAt(mHistory.size() - 1);
					if (mCurrentURL.equals(url)) {
						return;
					}
				}

				// The oldest entry is removed before adding, so with a limit of 10 a size of 11
				// drops to 10 and then returns to 11.
				if (mHistory.size() > Settings.getMaxBackStackSize()) {
					mHistory.remove(0);
				}

				mHistory.add(mCurrentURL);
			}
		}
	}

	class ChromeClient extends WebChromeClient {

		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

			boolean ret = false;

			// An empty message returns false and is left to default handling; otherwise it is
			// shown as an app alert and the JS result is cancelled.
			if (message.length() != 0) {

				MAlertDialogParameters alertParams = new MAlertDialogParameters(null, "提示：", message, true);
				ScreenManager.postMessage(ScreenManager.POPUP_ALERT, alertParams);
				result.cancel();
				ret = true;
			}

			return ret;
		}
	}

	@Override
	public void stopLoading() {

		// With an empty history, stopping closes the view; a null history, from a failed init,
		// stops normally.
		if (mHistory != null && mHistory.size() <= 0) {

			backToBrivaRel();

		} else {

			super.stopLoading();
		}
	}


}
