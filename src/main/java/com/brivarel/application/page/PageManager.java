/*
 * Lazily created singleton that starts and shuts down the IO, parser and render engines and tracks
 * the current page and the one before it. load creates a numbered Page, hides the current one and
 * pushes it to the history listener if it has a document, then starts the new page. goBack and
 * checkPageState swap pages using the history stack and mLastPage. It also records whether the
 * page-load dialog is showing and posts show and dismiss messages to ScreenManager.
 */
package com.brivarel.application.page;

import com.brivarel.application.page.history.History;
import com.brivarel.application.page.history.IVisitPageListener;
import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.IEventHandler;
import com.brivarel.engine.io.IOManager;
import com.brivarel.engine.parser.WebParser;
import com.brivarel.engine.render.WebRender;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.util.L;

public class PageManager {

	private IVisitPageListener visitPageListener;
	private Page mCurPage;							/** 当前的page */
	private Page mLastPage;							/** 上一个page */
	private static int mPageCounter;				/** page计数器，用来自动生成新的pageID */
    private static ExitDialogParameters mExitDlg;    /** 弹出系统对话框所需的信息*/
	/**
	 * Set once a page is pushed to history; after that, onPause stops the current load.
	 */
	private static boolean shouldStopLoading;

	private Object pageLoadDlg;
	/**
	 * Pages read this to ignore new navigation while a load is in progress.
	 */
	private boolean isShowPageLoadDlg;
	
	private static PageManager mSingleton = null;
	private PageManager(){
	}
	/**
	 * Runs once per singleton: History becomes the page listener, the page counter starts at 0 and
	 * the three engines are initialised.
	 */
	public static synchronized void init(){
		if(mSingleton == null){
			mSingleton = new PageManager();
			mSingleton.visitPageListener = History.getInstance();
			shouldStopLoading = false;
			mPageCounter = 0;	// 给新的页面计数器
			mExitDlg = new ExitDialogParameters();	// 初始化系统退出时所需的文字信息
			IOManager.init();	// IO线程初始化
			WebParser.init();	// Parser线程初始化
			WebRender.init();	// UI渲染线程初始化
		}	
	}

	public static synchronized PageManager getInstance(){
		if(mSingleton == null){
			init();
		}
		return mSingleton;
	}

	public static synchronized void onResume(){
	    if(mSingleton != null){
	        WebParser.onResume(mSingleton.mCurPage);
	    }
	}
	
	public static synchronized void onPause(){
	    if(mSingleton != null && shouldStopLoading){
	    	mSingleton.stopLoading();	
	    }
	    WebParser.onPause();
	    IOManager.onPause();
	}
	
	/**
	 * Releases the current page's document and shuts down the engines; a later getInstance builds
	 * a new singleton.
	 */
	public static synchronized void exit(){
		if(mSingleton != null){
			if(mSingleton.mCurPage != null){
				mSingleton.mCurPage.reset(true);
				mSingleton.visitPageListener = null;
			}
		}
		History.exit();
		WebParser.exit();
		WebRender.exit();
		IOManager.exit();
		mSingleton = null;
	}

	/*********************** Page 堆栈控制 *********************************/

	/* 页面进栈，处理返回历史 */
	private int push(Page p) {

		if (visitPageListener == null)// 页面信息监听为空
			return -1;
		if (visitPageListener.push(p) == 0) {
			shouldStopLoading = true;
			return 0;
		}
		return -1;
	}

	/* 页面出栈，处理返回历史 */
	private Page pop() {
		if (visitPageListener == null) {
			if (L.DEBUG) {
				L.d("PageManager", "VisitPageListener hasn't been created");
			}
			return null;
		}
		return visitPageListener.pop();
	}
	
	public Page getCurrent(){
		return mCurPage;
	}

	/**
	 * Does nothing until the current page has been shown. An empty history posts the exit alert
	 * with mExitDlg.
	 */
	public void goBack() {
		if (!mCurPage.isShow()){
			return;
		}

		Page p = pop();
		if (p == null) {
			ScreenManager.postMessage(ScreenManager.POPUP_ALERT,mExitDlg);
			return;
		}

		stopLoading();
		// A history page that still holds its document is redisplayed directly. Otherwise the
		// current page is hidden and kept as the last page, and the target page is reloaded with
		// the back operation.
		if (p.inNormalState() && p.getDocument() != null) {
			// The page being left is not kept, so its document is released.
			mCurPage.reset(true);
			mCurPage = null;
			mCurPage = p;
			mCurPage.pop();
		} else {
		    mCurPage.hide();
			mLastPage = mCurPage;
			mCurPage = p;
		    mCurPage.setCurOperation(IEvent.OP_BACK);
			reload(mCurPage); // 重新加载该页面
		}
	}


	/**
	 * The counter is pre-incremented, so the first page gets ID 1; it advances even when init
	 * fails.
	 */
	private Page createPage(String url, IEventHandler owner){
		Page p = new Page();
		p.setID(++mPageCounter);
		if(p.init(url, owner)){
			return p;
		} 
		return null;
	}
	
	/**
	 * Returns null for an empty URL. The current page is hidden before it may be pushed, and only
	 * a page with a document is pushed when isPush is set.
	 */
	public Page load(String url, String reqMethod, IEventHandler parent, boolean isShowProgress, boolean isPush){
		if(url == null || url.length() == 0){
			return null;
		}
		
		if(L.DEBUG) L.d("PageManager", "Load page from URL (" + url + ")");
		Page newPage = createPage(url, parent);
		if(newPage == null){
			return null;
		}else{
			// only a page that replaces it hides the current one
			if(mCurPage != null) mCurPage.hide();
			/** 当前页面已有文档且需要入栈时，放入栈 */
			if(mCurPage != null && mCurPage.getDocument() != null && isPush){
				push(mCurPage);
			}
			mLastPage = mCurPage;
			mCurPage = newPage;
			mCurPage.setReqMethod(reqMethod);
			mCurPage.setProgressBar(isShowProgress);
			mCurPage.setCurOperation(IEvent.OP_ADDPAGE);
			mCurPage.start();
			return mCurPage;
		}
		
	}
		
	/**
	 * reset(false) keeps the parsed document, so a page without a URL is simply shown again.
	 */
	public void reload(Page p){
		if(p != null){
			p.reset(false);
			p.start();
		}
	}

	public void stopLoading(){
		if (mCurPage != null)
			mCurPage.stop();
	}
	
	/**
	 * Clears the current operation before acting on what the previous operation was.
	 */
	public void checkPageState(){
		if (mCurPage != null){
			int oldOperation =  mCurPage.getCurOperation();
			mCurPage.setCurOperation(IEvent.OP_NONE);
			// A back-navigation load that was stopped returns to the previous page. A forward
			// load restores the page on top of the history stack.
			if(oldOperation == IEvent.OP_BACK){
				if( mLastPage != null &&mLastPage.getDocument() != null){
					mCurPage.hide();
					push(mCurPage);
					mCurPage = mLastPage;
					mCurPage.pop();
				}
			}else if(oldOperation == IEvent.OP_ADDPAGE){
				Page temPage = pop();
				if(temPage!=null && temPage instanceof  Page){
					mCurPage = temPage;	
					mCurPage.pop();	
				}	
			}
		}
	}
	
	/**
	 * Events from pages other than the current one are ignored. The previous page is hidden only
	 * when the new page starts parsing, so it stays until the download finishes.
	 */
	public void stateChanged(Page p, int newstate, Object param){
		if(p == null || p != mCurPage) return;
		if(newstate == Page.STATE_PARSING){
			if(mLastPage != null && mLastPage != mCurPage) mLastPage.hide();
		}
		else if(newstate == Page.STATE_DISPLAY){
			mCurPage.show();
		}
	}
	
    public void elementDownloaded(Page p, String result) {
    }  
    
    public void setPageLoadDlg(Object dlg){
    	pageLoadDlg = dlg;
    	if(L.DEBUG) L.d("PageManager", "set pageload dialog"+pageLoadDlg);
    }
	/**
	 * A repeated show request is ignored, but a dismiss is always posted, even when no dialog is
	 * showing.
	 */
	public void showPageLoadDialog(boolean show) {
		if(isShowPageLoadDlg == show && show) return;
		
		isShowPageLoadDlg = show;
		ScreenManager.postMessage((show? ScreenManager.POPUP_PROGRESS : ScreenManager.DISMISS_PROGRESS),null);
	}

	public boolean isShowPageLoadDlg() {
		return isShowPageLoadDlg;
	}

	public void updatePageLoadDialog(int percent) {
	}
	
	public void updateDownLoadDialog(Object progress){
	}
}
