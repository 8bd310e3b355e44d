/*
 * Represents a div whose children can be replaced by content loaded from a URL. handleAction
 * clears the children, shows an animated ring, arms a timer and fires a load task. parse then
 * routes the application/xml result to parseAjaxPage, which decodes it through the shared MParser
 * with this div as caller. On failure, or when the timer fires first, the children are replaced by
 * a still ring whose click runs the div's onShow action.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.ITimer;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.base.Timer;
import com.brivarel.engine.parser.WebParser;
import com.brivarel.engine.parser.action.ActionParser;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.dom.DivDom;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.MParser;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebDivDisplay;
import com.brivarel.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class CWebDiv extends CWebElement implements ITimer {
	public static TagHandler tagHandler = null;

	public CWebDiv(DOM dom) {
		if (L.DEBUG) {
			L.d("CWebDiv", "created");
		}
		setType(19);
		setDOM(dom);
		// onShow runs only while this stays true, and the first ajax request clears it for good.
		isRegister = true;
		mTimer = null;
		canDoTimeOut = false;
		isTimeOut = false;
	}

	public boolean isLable() {
		DivDom dom = (DivDom) getDOM();
		return dom.islable;
	}

	public boolean isSelected() {
		DivDom dom = (DivDom) getDOM();
		return dom.select;
	}

	public Object createDisplay() {
		return new CWebDivDisplay();
	}

	public boolean addChild(String id, CWebElement child) {
		// 允许添加多个相同名称的控件id
		add(child);
		return true;
	}

	public void rebuild() {
		publish();
		super.rebuild();
		publish();
	}

	private void releaseChildren() {
		if (mChildren != null) {
			CWebDivDisplay display = (CWebDivDisplay) getDisplay();
			if (display != null) {
				display.releaseChildren();
			}
			for (int i = 0; i < mChildren.size(); i++) {
				CWebElement e = mChildren.elementAt(i);
				e.release();
			}
		}
	}

	private void rebuildChildren() {
		if (mChildren != null) {
			for (int i = 0; i < mChildren.size(); i++) {
				CWebElement e = mChildren.elementAt(i);
				e.rebuild();
			}
		}
	}

	public int parse(Task task) {
		String type = task.getType();
		Object data = task.getData();

		// A failed application/xml task still goes to parseAjaxPage, which shows the retry ring. A
		// successful one also needs non-null data.
		if (task.isFailed()) {
			if ("application/xml".equals(type)) {
				return parseAjaxPage(task);
			}
		}
		else if (data != null && "application/xml".equals(type)) {
			return parseAjaxPage(task);
		}
		
		// A task whose element equals its parameter is the show request from handleShowing; with
		// no onShow action it returns OP_NONE and never reaches super.parse.
		if (task.getElement() == task.getParameter()) {
			if (mDom.onShow == null) {
				return IEvent.OP_NONE;
			}
			onShow();
		}
		return super.parse(task);
	}

	private int parseAjaxPage(Task task) {
		// Stays OP_EXCEPTION only when decoding fails; success, cancel and the failure/timeout
		// branch all return OP_ELEMENTPARSED.
		int ret = IEvent.OP_EXCEPTION;
		InputStream is = null;
		// Data that arrives after the timeout is discarded, and the retry ring is shown again
		// instead.
		if (!task.isFailed() && !isTimeOut) {
			try {
				MParser mTagParser = WebParser.getMParser();
				// The caller lets CWebDivTagHandler use this div as the parent of a root-level div
				// in the response.
				mTagParser.setCaller(this);
				is = (InputStream) task.getData();
				InputStreamReader reader = new InputStreamReader(is, "UTF-8");
				int result = mTagParser.parseDocument(reader, getRoot());
				CWebElement newRoot = (CWebElement) mTagParser.getDocument();
				// Result 0 with a document means success and -2 means cancelled; any other result
				// is treated as a decode failure.
				if (result == 0 && newRoot != null) {
					// The parsed root goes back through the task, with this div as parameter, so
					// the receiver can tell which div requested it.
					task.setData(newRoot);
					task.setParameter(this);
					task.complete();
					ret = IEvent.OP_ELEMENTPARSED;
				}
				else if (result == -2) {
					task.cancel();
					ret = IEvent.OP_ELEMENTPARSED;
				}
				else {
					task.fail(-1, "AJAX: Failed to Decode XML Page");
				}
			}
			catch (UnsupportedEncodingException e) {
				if (L.ERROR) {
					L.e("AJAX", "Unsupported XML encoding", e);
				}
				task.fail(-1, "AJAX: Unsupported Format - " + e.getMessage());
			}
			catch (IOException e) {
				if (L.ERROR) {
					L.e("AJAX", "Failed to read XML file", e);
				}
				task.fail(-1, "AJAX: Failed to Read Data - " + e.getMessage());
			}
			catch (Exception e) {
				if (L.ERROR) {
					L.e("AJAX", "Exception in XML decoding", e);
				}
				task.fail(-1, "AJAX: Unknown Exception - " + e.getMessage());
			}
			finally {
				// The stream is closed on every path through the try block, and errors from
				// closing are ignored.
				if (is != null) {
					try {
						is.close();
					}
					catch (Exception e) {
					}
				}
			}
		}
		else { 
			// 加载失败或超时，显示可点击重试的提示
			releaseContent();
			setDivContentToAnim(false);
			ret = IEvent.OP_ELEMENTPARSED;
		}
		return ret;
	}

	

	/**
	 * This is the URL of the last load request. It is reset to empty on failure or timeout, so
	 * handleAction will accept the same URL again.
	 */
	private String ajaxUrl;
	private boolean isRegister;
	private Timer mTimer;
	/**
	 * This is true only while a load is pending. It is cleared on failure and by CWebDivTagHandler
	 * when a root div arrives, so a late timer does nothing.
	 */
	private boolean canDoTimeOut;
	/**
	 * When set, parseAjaxPage discards any data that arrives.
	 */
	private boolean isTimeOut;

	public void setTimeOut(boolean canDoTimeOut) {
		this.canDoTimeOut = canDoTimeOut;
	}

	/**
	 * 删除本节点下的所有子节点
	 */
	public void releaseContent() {
		releaseChildren();
		clearIDTable(true);
		removeAll();
	}

	public void onShow() {
		if (isRegister) {
			super.onShow();
		}
	}

	public void handleShowing() {
		// The null URL and type make this a show request handled inside parse rather than a load.
		fireTask(new Task(this, null, null, this), IEvent.OP_PARSER);
	}

	public void onLoad() {
		DivDom dom = (DivDom) getDOM();
		String action = dom.onload;
		if (action != null && action.length() > 0) {
			ActionParser actionParser = ActionParser.getInstance();
			actionParser.handle(this, action);
		}
	}

	public TagHandler getTagHandler() {
		return tagHandler;
	}

	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebDivTagHandler();
		}
		return tagHandler;
	}
	
	/**
	 * 当ajax地址不等于ajaxUrl时 刷新内容。
	 * @param url
	 * 加载的地址
	 * @param type
	 * 任务类型
	 * @param event
	 * 事件类型
	 */
	public void handleAction(String url, String type , int event) {
		// A URL equal to the last request does nothing; a null url throws NullPointerException.
		if (!url.equals(ajaxUrl)) {
			ajaxUrl = url;
			isRegister = false;
			releaseContent();
			setDivContentToAnim(true);
			fireTask(new Task(this, url, type, null), event);
		}
	}

	/**
	 * 设置节点内容成为加载动画
	 * 
	 * 
	 */
	private void setDivContentToAnim(boolean isAnim) {
		DOM dom = new DOM();
		if (!isAnim) {
			ajaxUrl = "";
			// The retry ring takes the div's onShow action as its click handler, so clicking it
			// can start the load again.
			dom.onclick = ((DivDom) getDOM()).onShow;
			setTimeOut(false);
		} else {
			// Each load gets a fresh Timer. doTimeout compares against mTimer, so callbacks from
			// earlier timers are ignored.
			mTimer = new Timer(30000L, this, this);
			isTimeOut = false;
			setTimeOut(true);
		}
		CWebRingAnim ring = new CWebRingAnim(dom, isAnim);
		ring.setParent(this);
		ring.inheritStyle(this);
		Style sty = new Style();
		sty.width = 400;
		sty.height = 50;
		// ALIGN_CENTER is passed unchanged as the align value.
		sty.align = Attribute.ALIGN_CENTER;
		sty.visibility = true;
		ring.inheritStyle(sty);
		// The ring is attached and published as the div's only child, because releaseContent has
		// just removed the others.
		ring.attachParent(this);
		ring.publish();
	}

	@Override
	public void doTimeout(Timer timer) {
		// Timeout handling runs only for the current timer and only while a load is still pending.
		if (timer == mTimer) {
			if (canDoTimeOut) {
				isTimeOut = true;
				releaseContent();
				setDivContentToAnim(false);
			}
		}
	}

}
