/*
 * Drives one web page through a state machine that either downloads a URL, parses it and renders
 * it before display, or displays a document it already holds. Engine results arrive in handleTask
 * and are split by source into the IO, parser and render handlers. Those handlers advance the page
 * through changeStateTo, which queues the follow-up task for each new state under mStateLock and
 * reports real changes to PageManager. Resource IO tasks requested before the document is complete
 * wait in a priority queue, which is drained once the parser reports completion. Counters of
 * queued and finished downloads decide when rendering becomes display.
 */
package com.brivarel.application.page;

import com.brivarel.application.download.DownloadManager;
import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.IEventHandler;
import com.brivarel.engine.base.ITaskManager;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.base.TaskPriorityQueue;
import com.brivarel.engine.io.IOManager;
import com.brivarel.engine.parser.WebParser;
import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.WebRender;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.platform.Settings;
import com.brivarel.util.L;
import com.brivarel.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Page implements IEventHandler {
	/**
	 * The numeric order matters: the cancel-page handler treats every value from STATE_PARSING to
	 * STATE_DISPLAY as one range.
	 */
	public static final int STATE_ZOMBIE       = 0;
	public static final int STATE_START        = 1;
	public static final int STATE_DOWNLOADING  = 2;
	public static final int STATE_PARSING      = 3;
	public static final int STATE_RENDERING    = 4;
	public static final int STATE_DISPLAY      = 5;
	public static final int STATE_HIDE         = 6;
	public static final int STATE_CANCELED     = 7;
	public static final int STATE_EXCEPTION    = 8;
	
	/**
	 * Read and written under mStateLock by changeStateTo, checkState and inNormalState.
	 */
	private int mState   = STATE_ZOMBIE;
	private final Object mStateLock = new Object();
	
	/**
	 * Holds the operation that started the current load, such as OP_ADDPAGE, OP_BACK or
	 * OP_REFRESH, and returns to OP_NONE when the page reaches display.
	 */
	private int mCurOperation = IEvent.OP_NONE; /** 当前Page所在的操作 */
	
	private final Object mOperationLock = new Object();
	
	private PageManager manager;     /** PageManager */
	private IEventHandler mOwner;    /** 容纳页面的组件 */
	/**
	 * Holds resource IO tasks that are waiting for the document to be complete, and is guarded by
	 * mTaskLock. It is created in init, so it is null until init succeeds.
	 */
	private TaskPriorityQueue mIOQueue;      /** IO线程优先级队列 */

	private ITaskManager mWebParser; /** 网页解析器 */
	private ITaskManager mIOManager; /** IO管理器 */
	private WebRender  mWebRender;   /** 渲染器    */

	private CWebDocument mDocument;

	/**
	 * Content of the downloaded page, or of the error page; it is handed to the parser when the
	 * page enters STATE_PARSING.
	 */
	private InputStream mXML;
	private String mURL;

	private String mRequestMethod;

	private int mID;                /** Page索引ID，每当加载新页面时，该ID自增 */

	private boolean hasProgessBar = false;
	
	/** 下载进度条的计数变量 **/
	private int m_TotalDownloads = 0;
	/**
	 * m_TotalDownloads grows for the page itself and for each resource IO request; this one grows
	 * for each finished download, failed resource downloads included. Both go back to zero when
	 * isPageLoadComplete succeeds.
	 */
	private int m_Downloaded = 0;
	
	/** 确认是否已经收集完所有Element，如图片等相关资源 **/
	private boolean mAllIOElementsCollected = false;
	/**
	 * Set by the parser's OP_SWITCHDISPLAY event; PageManager.goBack does nothing until it is
	 * true.
	 */
	private boolean isShown = false;
	public void setID(int id){
		mID = id;
	}
	public int getID(){
		return mID;
	}

    private  final  Object mTaskLock = new Object();
	public Page() {
		// 初始化相应参数
		reset(true);
	}

	/**
	 * With release false, as PageManager.reload uses it, the parsed document survives so the page
	 * can be shown again. The state goes straight to STATE_ZOMBIE without a notification.
	 */
	public void reset(boolean release){
		mState = STATE_ZOMBIE;

		/** 获取各管理器*/
		manager   = PageManager.getInstance();
	    mWebParser = WebParser.getInstance();
		mIOManager   = IOManager.getInstance();
		mWebRender   = WebRender.getInstance();

		if(mDocument != null && release){
			mDocument.release();
			mDocument = null;
		}

		mXML = null;

		/** 下载进度条的计数变量 **/
		m_TotalDownloads = 0;
		m_Downloaded = 0;
		hasProgessBar = true;

		/** 确认是否已经收集完所有Element，如图片等相关资源 **/
		mAllIOElementsCollected = false;
		// isShown is kept when the operation is a refresh, so a page being refreshed can still go back
		// while it reloads.
		if(getCurOperation() != IEvent.OP_REFRESH)
		    isShown = false;
		System.gc();
	}

	/**
	 * A String becomes the URL to download; a CWebDocument is adopted as is, leaving mURL null so
	 * start goes straight to display. Any other type fails, and so does a null page. The IO buffer
	 * queue exists only after a successful call.
	 */
	public boolean init(Object page, IEventHandler owner) {
		if (manager == null || page == null){
			return false;
		}

		if(page instanceof String) {
			mURL = (String) page;
		}
		else if(page instanceof CWebDocument){
			mDocument = (CWebDocument)page;
			mDocument.setOwner(this);
		}
		else {
			return false;
		}

		System.gc();
		/** 获取页面的容纳组件 */
		mOwner = owner;
		/** 创建优先级队列 */
		mIOQueue = new TaskPriorityQueue();
		return true;
	}

	public String getUrl(){
		return mURL;
	}

	public InputStream getXml(){
		return mXML;
	}

	/**
	 * Anything that is not an InputStream is ignored, so the previous stream stays.
	 */
	public void setXml(Object xml){
		if(xml != null && xml instanceof InputStream)
			mXML = (InputStream)xml;
	}
	public void setProgressBar(boolean isExist){
	    hasProgessBar = isExist;
	}
	public IEventHandler getOwner(){
		return mOwner;
	}

	/**
	 * 取消该页面下载的所有任务
	 */
	public void cancelAllTasks(){
        // Clears only the buffered tasks; tasks already handed to the IO manager are cancelled
        // separately through cancelCurrentIOTask.
        synchronized (mTaskLock){
            if(mIOQueue != null)
		        mIOQueue.removeAllElements();
        }
	}

	/**
	 * 取消当前页面所有Parser操作
	 */
	public void cancelCurrentParserTask(Object owner){
		mWebParser.removeAllTasks();
		mWebParser.cancelCurrentTask(owner);
	}

	/**
	 * 取消当前页面所有IO操作
	 */
	public void cancelCurrentIOTask(Object owner){
		mIOManager.removeAllTasks();
		mIOManager.cancelCurrentTask(owner);
	}

    /**
     * 从优先级队列释放缓存的IO任务
     */
    private void flushIOTaskBuffer() {
    	// Takes the lock only to remove the head task, so tasks are handed on outside the lock. A
    	// task that is already complete goes straight to handleTaskFromIO rather than being
    	// downloaded again.
    	if(!inNormalState()){
    		return;
    	}
    	Task t = null;
        for (;;) {
        	synchronized (mTaskLock) {
            	if(mIOQueue == null){
            		break;
            	}
            	int len = mIOQueue.size();
            	if (len == 0) {
            		break;
            	} else {
            		t = mIOQueue.remove(0);
            	}
            }
        	if (t == null)
        		continue;
        	if (t.isComplete())
        		handleTaskFromIO(1, t, 22);
        	else
        	    mIOManager.addTask(t);
        }
    }

    /**
     * 产生下载任务
     *
     * @param task
     *            下载任务
     */
	private void addIOTask(Task task) {
	    if(L.DEBUG){
	        L.d("Page", "add new IO task: url = " + task.getData() + ", method = " + task.getType());
	    }

		addIOTask(task, false);
	}

	/**
	 * Tasks are dropped when the page is canceled or in error. With buffer true the task waits in
	 * mIOQueue until flushIOTaskBuffer runs.
	 */
	private void addIOTask(Task task, boolean buffer) {
        if(task != null && inNormalState()){
            if(buffer){
                synchronized (mTaskLock){
                    mIOQueue.addElement(task);
                }
            }
            else{
                mIOManager.addTask(task);
            }
        }
	}

	/**
	 * 产生解析任务
	 *
	 * @param task
	 *            解析任务
	 */
	public void addParserTask(Task task) {
		if(task != null && inNormalState()){
			mWebParser.addTask(task);
		}
	}


	private void addUITask(Task task) {
		if(task != null && inNormalState()){
			mWebRender.execute(task);
		}
	}


	private boolean checkState(int state){
		synchronized(mStateLock){
			return (mState == state);
		}
	}
	public void setCurOperation(int opr){
		synchronized(mOperationLock){
			mCurOperation = opr;
		}
	}
	public int getCurOperation(){
		synchronized(mOperationLock){
			return mCurOperation;
		}
	}
	public boolean isShow(){
	    return isShown;
	}
	public boolean inNormalState(){
		synchronized(mStateLock){
			return ((mState != STATE_CANCELED) && (mState != STATE_EXCEPTION));
		}
	}

	/**
	 * Returns the state held before the call, or the current state when nothing changed or the
	 * target state is unknown. STATE_START passes on to DOWNLOADING, and a completed RENDERING
	 * falls through into DISPLAY. PageManager is told only when the final state differs from the
	 * state on entry.
	 */
	private int changeStateTo(int newState, Object param){
		synchronized(mStateLock){
			int tmpstate = mState;
			// RENDERING asked again checks once more whether the load has completed.
			if(mState == newState && newState != STATE_RENDERING){
				return mState;
			}
			int oldState = mState;
			mState = newState;
			switch(mState){
			case STATE_PARSING:
				// param is the content type; the parser task also gets the stream and a pair made
				// of the URL and the request method.
				if(param != null && param instanceof String){
				    String[] tmp = new String[2];
				    tmp[0] = mURL;
				    tmp[1] = mRequestMethod;
					addParserTask(new Task(null, getXml(), (String)param, tmp, this));
				}
				break;
			case STATE_DOWNLOADING:
			    addTotalElements();
				addIOTask(new Task(null, mURL, getReqMethod(), manager, this));
				break;
			case STATE_RENDERING:
				// Nothing changes until isPageLoadComplete succeeds, and that call also zeroes
				// both counters.
				if(!isPageLoadComplete()){
					break;
				}
				// 下载已完成，转Display状态
				mState = STATE_DISPLAY;
				oldState = STATE_RENDERING;
				// 继续执行Display状态的处理
			case STATE_DISPLAY:
				// 有两种情况转到Display状态：1、Page被加载并完成渲染；2、手机返回到Page
				setCurOperation(IEvent.OP_NONE);
                if(hasProgessBar)
                    manager.showPageLoadDialog(false);
                
				// A document without a display is sent back to the parser. Clearing the flag makes
				// the resource IO tasks it emits wait in the buffer again until the parser reports
				// completion.
				if(mDocument != null && mDocument.getDisplay() == null){
					mAllIOElementsCollected = false;
					addParserTask(new Task(mDocument, null, null, mDocument, this));
				}
				break;
			case STATE_HIDE:
				break;
			case STATE_CANCELED:
				// From DISPLAY, and from states not listed, the state is restored. For example,
				// stop() on a displayed page cancels its tasks but stays in DISPLAY and sends no
				// notification.
				switch(oldState){
				case STATE_DOWNLOADING:
				case STATE_PARSING:
					cancelAllTasks();
					cancelCurrentIOTask(this);
					cancelCurrentParserTask(this);
					break;
				case STATE_RENDERING:
					cancelAllTasks();
					cancelCurrentIOTask(this);
					cancelCurrentParserTask(this);
					break;
				case STATE_DISPLAY:
					cancelAllTasks();
					cancelCurrentIOTask(this);
					cancelCurrentParserTask(this);
					mState = oldState;
					break;
				default: // 其他状态不做操作
					mState = oldState;
					break;
				}
                // When the old state was DISPLAY the dialog is left alone, because entering
                // display already dismissed it.
                if(hasProgessBar && (oldState != STATE_DISPLAY))
                    manager.showPageLoadDialog(false);
				break;
			case STATE_EXCEPTION:
				cancelAllTasks();
				cancelCurrentIOTask(this);
				cancelCurrentParserTask(this);
				String error = null;
				if(param instanceof String){
					error = (String)param;
				}
				showErrorPage(error);
				break;
			// Counts the main page as one download before it is queued, so the total starts at 1.
			case STATE_START:
				if(hasProgessBar)
	                manager.showPageLoadDialog(true);
				// 直接进入下载状态
				mState = STATE_DOWNLOADING;
				oldState = STATE_START;
				addTotalElements();
				addIOTask(new Task(null, mURL, getReqMethod(), manager, this));
				break;
			default:
				mState = oldState;
				return mState;
			}

			if(tmpstate != mState)
				manager.stateChanged(this, mState, null);
			return oldState;
		}
	}

	/**
	 * reset(true) sets the state back to ZOMBIE, so the next PARSING change counts as a real
	 * change. The error page is counted as one download queued and one finished (total 1, done 1),
	 * which lets the completion check pass. If the content cannot be encoded, the program is told
	 * to exit.
	 */
	private void showErrorPage(String errMsg){
		// 重置页面状态为STATE_ZOMBIE，再解析错误页面
		reset(true);
		addTotalElements();
	    addDownloadedElements();
        InputStream is = null;
        try{
            String errPageContent = Settings.getErrorPage();
			is = new ByteArrayInputStream(errPageContent.getBytes("UTF-8"));
			setXml(is);
		}
		catch(Exception e){
			ScreenManager.postMessage(ScreenManager.EXIT_PROGRAM);
			return;
		}
		changeStateTo(STATE_PARSING, "application/xml");
		return;
	}

	public Object getDocument(){
		return mDocument;
	}

	/**
	 * Releases the old document before it is replaced; a null or non-document argument leaves
	 * everything unchanged.
	 */
	public void setDocument(Object doc){
		if(doc != null && doc instanceof CWebDocument){
			if(mDocument != null){
				mDocument.release();
				mDocument = null;
			}

			mDocument = (CWebDocument)doc;
		}
	}

	/**
	 * A page built from a document has no URL and goes straight to display; a URL page starts
	 * downloading.
	 */
	public void start(){
		if(mURL == null){
			// 如果mURL = null，说明WebDocument已经被解析了，或从History获取到WebDocument了
			changeStateTo(STATE_DISPLAY, mDocument);
		}
		else{
			changeStateTo(STATE_START, mDocument);
		}
	}

	public void stop(){
		changeStateTo(STATE_CANCELED, null);
	}

	/**
	 * Used by PageManager to show a page from history again, for example moving it from HIDE back
	 * to DISPLAY.
	 */
	public void pop(){
		changeStateTo(STATE_DISPLAY, null);
	}

	/**
	 * A task without an element is the main page download, handled only while the page is
	 * DOWNLOADING. A task with an element is a resource such as an image.
	 */
	private void handleTaskFromIO(int from, Task task, int oper) {
		if (mState == STATE_HIDE)
			return;
		Object src = task.getElement();
		if (src == null) {
			if(checkState(STATE_DOWNLOADING)){
				// 下载mURL
				if (task.isComplete()){
					if(L.DEBUG) L.d("Page", "XML content loaded");
					addDownloadedElements();
					manager.elementDownloaded(this, "网页已下载");
					setXml(task.getData());
					// The task type is passed on as the content type that the parser state
					// expects.
					changeStateTo(STATE_PARSING, task.getType());
				} 
				else if (task.isFailed()) {
					changeStateTo(STATE_EXCEPTION, task.getErrCodeMessage());
				}
				else if(task.getParameter() != null && task.getParameter() instanceof Integer){
				    Integer tempInt = (Integer)task.getParameter();
				    // 重定向
				    int value = tempInt.intValue();
				    // Only the parameter OP_UPDATEURL is treated as a redirect. It updates the URL and the
				    // request method so later relative links resolve against the new location.
				    if(value != IEvent.OP_UPDATEURL) return;
				    String tmpUrl = (String)task.getData();
				    String tmpType = task.getType();
				    if(!mURL.equals(tmpUrl)){
				        mURL = tmpUrl;
				    }
				    // setReqMethod stores the method in upper case, so a redirect with "post"
				    // becomes "POST".
				    if(!getReqMethod().equals(tmpType)){
				        setReqMethod(tmpType);
				    }
				}
			}
		} else {
		    // 其他页面资源，比如图片等
	    	if((oper != IEvent.OP_NONE) && inNormalState() && !task.isCanceled()){
	    	    // 图片已下载
	            addDownloadedElements();
	            manager.elementDownloaded(this, "图片已下载");
	            
				if (!task.isComplete() || task.getData() == null) {
				    if(L.DEBUG) L.d("Page", "Failed to download an element");
				}
				addParserTask(task);
	    	}
		}
	}
	
	/**
	 * Turns parser events into render tasks, IO requests, navigation through PageManager, or state
	 * changes.
	 */
	private void handleTaskFromParser(int from, Task task, int oper) {
		// While hidden, the page only accepts navigation-type operations (add page, back, refresh,
		// cancel page). Everything else from the parser is dropped.
		if ((mState == STATE_HIDE) && !(oper == IEvent.OP_ADDPAGE
				|| oper == IEvent.OP_BACK || oper == IEvent.OP_REFRESH || oper == IEvent.OP_CANCELPAGE))
			return;
		// A reset page that has not been started ignores parser output.
		if (mState == STATE_ZOMBIE)
			return;
		Object src = task.getElement();
		Object tparam = task.getParameter();
		Object data = task.getData();
		// With no operation, only an element carrying a String parameter is passed on to
		// rendering.
		if (oper == IEvent.OP_NONE) {
			if(src instanceof CWebElement && tparam != null && tparam instanceof String){
				task.reset();
				addUITask(task);
			}
			return;
		}
		switch (oper) {
		case IEvent.OP_RENDER:
			// 产生此事件代表已经将一个节点解析完毕
			task.reset();
			addUITask(task);
			break;
		case IEvent.OP_HANDEL_RENDER:
			task.reset();
			if(data instanceof String){
				String tmpurl = (String)data;
				tmpurl = parseURL(tmpurl);
				task.setData(tmpurl);
			}
			addUITask(task);
			break;
		case IEvent.OP_PARSER:
			addParserTask(task);
			break;
		// The URL is resolved against the page URL and counted in the total before it is queued.
		// It goes to the IO manager directly only when a document exists and all elements have
		// been collected; otherwise it is buffered.
		case IEvent.OP_IO:
			if(data instanceof String){
				String tmpurl = (String)data;
				tmpurl = parseURL(tmpurl);
				task.setData(tmpurl);
			}
			addTotalElements();
			boolean buffer = true;
			if(mDocument != null && mAllIOElementsCollected){
				buffer = false;
			}
			addIOTask(task, buffer);
			break;
		// Comparison is case-insensitive, and a null type is treated as a normal page load.
		case IEvent.OP_ADDPAGE:
			// 非GET/POST请求交给IO线程处理，否则创建新的Page
			String type = task.getType();
			if(type != null && !"get".equals(type.toLowerCase()) && !"post".equals(type.toLowerCase())){
				addIOTask(task);
				break;
			}
			// While the load dialog is showing, a new navigation is ignored, so a second click
			// during loading does nothing.
			if(manager != null){
                if(manager.isShowPageLoadDlg())
                	break;
		        manager.showPageLoadDialog(true);
			}
            synchronized(this){
				if(data != null && data instanceof String){
					manager.stopLoading();
	    		    manager.load(parseURL((String)data), task.getType(), null, true, true);
				}
            }
			break;
		case IEvent.OP_REFRESH:
			if(getUrl() != null){
				manager.stopLoading();
				setCurOperation(IEvent.OP_REFRESH);//如果页面刷新需要将当前操作置为刷新
				manager.reload(this);
			}
			break;
		case IEvent.OP_BACK:
			manager.goBack();
			break;
		// The flag is set before the flush, so later OP_IO tasks bypass the buffer that is about
		// to be drained.
		case IEvent.OP_XMLPARSED:
			// 解析完毕，替换CWebDocument，进入STATE_DISPLAY状态，加入IO task队列
            if(task.isComplete()){
                mAllIOElementsCollected = true;
                setDocument(data);
                flushIOTaskBuffer();
				changeStateTo(STATE_DISPLAY, null);
			}
			break;
		case IEvent.OP_DOCUMENTREBUILT:
		    if(task.isComplete()){
		        mAllIOElementsCollected = true;
				flushIOTaskBuffer();
                changeStateTo(STATE_DISPLAY, null);
		    }
		    break;
		case IEvent.OP_ELEMENTPARSED:
			if(task.isComplete()){
				task.reset();
				addUITask(task);
			}
			break;
		// The state is read before stopLoading changes it. If the load had not reached parsing, or
		// the page is hidden or canceled, PageManager restores the previous page.
		case IEvent.OP_CANCELPAGE:
			if(manager != null){
			    int oldState = mState;
				manager.stopLoading();
			    if(oldState < STATE_PARSING || oldState > STATE_DISPLAY){
			        manager.checkPageState();
			    }
			}
			break;
		case IEvent.OP_DOWNLOADFILE:
		    if(data != null && data instanceof String){
				String tmpurl = (String)data;
				tmpurl = parseURL(tmpurl);
				task.setData(tmpurl);
			}
		    DownloadManager.getInstance().addTask(task);
		    break;
		case IEvent.OP_EXCEPTION: // 文档解析失败
			// 创建错误页面，跳转到该页面
			if(checkState(STATE_PARSING)){
					changeStateTo(STATE_EXCEPTION, task.getErrCodeMessage());
			}
			break;
		case IEvent.OP_SWITCHDISPLAY:
		    isShown = true;
		    break;
		// Gives the document the current URL, which a redirect may have changed.
		case IEvent.OP_UPDATEURL:
			if(src != null && src instanceof CWebDocument){
				CWebDocument srcD = (CWebDocument)src;
				srcD.setUrl(mURL);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * OP_SWITCHDISPLAY asks for RENDERING each time, so each call checks again whether loading is
	 * complete.
	 */
	private void handleTaskFromRender(int from, Task task, int oper) {
		if (oper == IEvent.OP_NONE)
			return;
		Object data = task.getData();
		switch (oper) {
        case IEvent.OP_DOWNLOADVIDEO:
            if(data != null && data instanceof String){
                String tmpurl = (String)data;
                tmpurl = parseURL(tmpurl);
                task.setData(tmpurl);
            }
            addIOTask(task, false);
            break;
		case IEvent.OP_ADDPAGE:
            if (manager != null) {
                if (manager.isShowPageLoadDlg()) {
                    break;
                }
                manager.showPageLoadDialog(true);
            }

			if(data != null && data instanceof String){
				manager.stopLoading();
    		    manager.load(parseURL((String)data), task.getType(), null, true, true);
			}
		    break;
		case IEvent.OP_SWITCHDISPLAY:
		    changeStateTo(STATE_RENDERING, null);
            break;
		case IEvent.OP_EXCEPTION:
			// During parsing, only a failed document or menu element replaces the page with the
			// error page; other element failures are ignored.
			if(checkState(STATE_PARSING)){
			    CWebElement src = (CWebElement)task.getElement();
			    if(src != null){
			        switch(src.getType()){
				        case CWebElement.DOCUMENT:
				        case CWebElement.MENU:
							changeStateTo(STATE_EXCEPTION, task.getErrCodeMessage());
				            break;
				        default:
				            break;
				    }
			    }
			}
			break;
		case IEvent.OP_SETPAGELOADDLG:
			manager.setPageLoadDlg(data);
		 	break;
		case IEvent.OP_DOWNLOADFILE:
			if(data != null && data instanceof String){
				String tmpurl = (String)data;
				tmpurl = parseURL(tmpurl);
				task.setData(tmpurl);
			}
			addIOTask(task);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 响应各种事件
	 *
	 * @param from
	 * @param task
	 */
	@Override
	public void handleTask(int from, Task task, int oper) {
		// Entry point for all engine callbacks; null and canceled tasks are dropped before
		// dispatch.
		if(task == null || manager == null){
			return;
		}
		if(task.isCanceled()){
			// 取消任务
			return;
		}
		// 根据from（任务来源）执行相应动作
		switch (from) {
		case IEvent.IO:
			handleTaskFromIO(from, task, oper);
			break;
		case IEvent.PARSER:
			// 解析网页任务
		    handleTaskFromParser(from, task, oper);
			break;
		case IEvent.RENDER:
			handleTaskFromRender(from, task, oper);
			break;
		default:
			break;
		}
	}

	/**
	 * Resolves against the current mURL, which changes after a redirect.
	 */
	public String parseURL(String url) {
		return StringUtil.handleRelURL(mURL, url);
	}
	public void show(){
	}
	/**
	 * In HIDE, IO results are dropped and the parser handler accepts only navigation operations;
	 * the owner is then told with OP_CLOSEPAGE.
	 */
	public void hide() {
		changeStateTo(STATE_HIDE, null);
		hideNotify();
	}

	public void hideNotify(){
		fireTask(new Task(), IEvent.OP_CLOSEPAGE);
	}

	/**
	 * Defaults to GET when no method has been set.
	 */
	public String getReqMethod(){
	    if(mRequestMethod == null){
	        return "GET";
	    }
	    return mRequestMethod;
	}

	public void setReqMethod(String reqMethod){
	    if(reqMethod != null){
	        mRequestMethod = reqMethod.toUpperCase();
	    }
	    else {
	        mRequestMethod = "GET";
	    }
	}

	public void fireTask(Task task, int event){
        if(mOwner != null){
            mOwner.handleTask(4, task, event);
        }
    }

	/**
	 * 更新下载进度条
	 */
	private void updatePageLoadDialog () {
		// For example, with no document and nothing downloaded the value is 15, and 30 once the
		// page arrives. With a document and 3 of 5 done it is 30 + 3*70/5 = 72, and 100 once done
		// reaches total. The division runs only when done is below total, so total is at least 1.
		if (!hasProgessBar)
			return;
		int p = 0;
		if (getDocument() == null){
			if(m_Downloaded == 0){
				p = 15;		
			}else{
				p = 30;
			}
		}
		else if (m_Downloaded >= m_TotalDownloads){
			p = 100;
		}
		else {
			p = 30;
			p += (m_Downloaded * 70) / m_TotalDownloads;
		}
		manager.updatePageLoadDialog(p);
	}

	/**
	 * 是否页面已经载入完毕
	 */
	private boolean isPageLoadComplete () {
		// Needs every element collected, at least one download and done at or above total. For
		// example, page plus 3 images gives total 4 and done 4, so it returns true and resets both
		// counters, which means it succeeds once for each full count.
		if(getDocument() == null) return false;
		if(mAllIOElementsCollected && m_Downloaded > 0 && m_Downloaded >= m_TotalDownloads){
			m_Downloaded = 0;
			m_TotalDownloads = 0;
			return true;
		}
		return false;
	}
	
	/**
	 * 下载计数：
	 * 每次加入下载队列时，累加总数
	 * 每次下载完成时，累加已下载数
	 */
	private void addTotalElements() {
		++m_TotalDownloads;
	}
	private void addDownloadedElements() {
		++m_Downloaded;
	}
}
