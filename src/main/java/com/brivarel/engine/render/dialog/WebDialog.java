/*
 * A dialog hosting a WebView inflated from a layout. Call setURL and setOwner first; pop then
 * loads the URL and shows the dialog. Links within the current domain load in place, while a link
 * to another domain closes the dialog and hands the URL to the owner as an add-page task. Back
 * walks the page history and then closes. The close button dismisses, while cancelling also drops
 * the views, so later pop calls do nothing.
 */
package com.brivarel.engine.render.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.render.core.Component;
import com.brivarel.shop3135.entry.R;
import com.brivarel.util.L;
import com.brivarel.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class WebDialog extends Dialog implements DownloadListener, DialogInterface.OnCancelListener, View.OnClickListener, View.OnKeyListener {
	private final String TAG = "WebView";
	private Button m_BCancel;// 取消\关闭按钮
	private WebView webScreen;
	private View screen;// web 显示区域
	private Context mContext;// 调用的上下文
	private String URL;// 加载页面的地址
	/**
	 * The URL whose domain the next link is compared with.
	 */
	private String mLastURL;
	
	private int width = 400;
	private int height = 400;

	
	private Component mRoot; //拥有此对话框的组件

	public WebDialog(final Activity context) {
		super(context, R.style.WideDialogTheme);
		mContext = context;
		init();// 初始化
	}

	/**
	 * Disables password and form saving and zoom, enables JavaScript, and routes every navigation
	 * through Client.
	 */
	private void init() {
		screen = View.inflate(mContext, R.layout.web, null);
		webScreen = (WebView) screen.findViewById(R.id.webView);
		WebSettings webSettings = webScreen.getSettings();
		 
		 //不保存密码
		 webSettings.setSavePassword(false);
		 //不保存表单数据
		 webSettings.setSaveFormData(false);
		 //是否可用Js
		 webSettings.setJavaScriptEnabled(true);
		 
		 //是否支持放大缩小
		 webSettings.setSupportZoom(false);
		 
		 //截获URL的加载
		 webScreen.setWebViewClient(new Client());

		m_BCancel = (Button) screen.findViewById(R.id.Button01);// 取消/关闭按钮
		m_BCancel.setOnClickListener(this);
	}

	
	/**
	 * 下载开始时记录下载信息
	 */
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		StringBuffer buff = new StringBuffer();
		if (url != null)
			buff.append("url : " + url + "  ");
		if (userAgent != null)
			buff.append("User-Agent : " + userAgent + "   ");
		if (contentDisposition != null)
			buff.append("contentDisposition : " + contentDisposition + "   ");
		if (mimetype != null)
			buff.append("mimetype : " + mimetype + "   ");
		buff.append("contentLength : " + contentLength + "   ");
		L.d(TAG, buff.toString());
		
	}
	
	/**
	 * 当此dialog取消时调用，让对象指向null
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (L.DEBUG) {
			L.d(TAG, "Receive cancel dialogmsg");
		}
		webScreen = null;
		screen = null;
	}
	
	/**
     * 设置加载的url地址
     * @param url
     */
	public void setURL(String url) {
		URL = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	
	
	/**
	 * Needs setURL beforehand and does nothing once onCancel has run. Listeners and cancel options
	 * are reapplied on each call.
	 */
	public void pop() {
		if (webScreen != null) {
			webScreen.loadUrl(URL);
			mLastURL = URL;
			webScreen.setOnKeyListener(this);
			this.setCancelable(true);
			this.setCanceledOnTouchOutside(true);
			this.setOnCancelListener(this);
			setContentView(screen);
			show();
		}
	}
	
	public void setOwner(Component root) {
		mRoot = root;
	}

	/**
	 * 处理 取消事件
	 */
	@Override
	public void onClick(View v) {
		// dismiss() does not run the cancel listener, so the views survive and pop can show the
		// dialog again.
		if (this.m_BCancel.equals(v)) {//点击“关闭”按钮时
			dismiss();
		} 
	}


	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes only BACK, which on release goes back in history first and closes the dialog
		// when there is none; other keys reach the page.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Back first steps through page history and closes the dialog only when none is
				// left.
				if (webScreen.canGoBack()) {
					webScreen.goBack();
				} else {
					dismiss();
				}
			}
				break;
			}
		}
		// Back is consumed on both press and release, so the dialog's own back handling never
		// runs.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
	
	
    class Client extends WebViewClient {

		@Override
        public void onLoadResource(WebView view, String url) {
        	L.d(TAG, "onLoadResource : ["+url+"]");
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Clears the cache, disk files included, before every navigation.
			view.clearCache(true);
			try {
				// Parsing only validates the URL. A malformed URL is dropped, and because the
				// method still returns true, nothing loads.
				URL u= new URL(url);
				if(L.DEBUG){
					L.d(TAG, "shouldOverrideUrlLoading host : "+u.getHost());
				}
				
				// 跳到其它域名时关闭对话框，交给拥有者处理
				String tmp=StringUtil.getDomain(url);
				// mLastURL starts as the page that pop() loads. A link to a different domain closes
				// the dialog and fires task type 4 on the owner, which requires setOwner to have
				// been called.
				if(!tmp.equals(StringUtil.getDomain(mLastURL))&&mLastURL!=null){
					dismiss();
					mRoot.getDocument().fireTask(new Task(null,url), IEvent.OP_ADDPAGE);
				}else {
					// Same domain: loaded in this WebView.
					view.loadUrl(url);
				}
				
				// Updated on both branches, including when the dialog has been closed.
				mLastURL=url;
				
			} catch (MalformedURLException e) {
			}
		     
		      // True keeps the WebView from loading on its own, so only the loadUrl above
		      // navigates.
		      return true;
		}
      }    

}
