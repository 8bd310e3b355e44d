/*
 * Holds an element of type 35 that records a scroll position and the id of the child currently
 * shown, and returns that id as its value. All instances share one tag handler, created on first
 * request. Children are appended in order without any id check, so repeated ids are kept.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.base.IllegalFormatException;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.dom.SliderDOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebDisplaceDisplay;
import com.brivarel.util.L;

public class CWebDisplace extends CWebElement {

	public static TagHandler tagHandler = null;
	private int mScrollPosition = 0;
	private String mCurChild = null;// 当前显示的子节点的一个id值

	/**
	 * Starts true for each new element and changes only through setFirstShow.
	 */
	private boolean isFirstShow;

	public CWebDisplace(DOM dom) {
		if (L.DEBUG) {
			L.d("CWebDisplace", "created");
		}

		setType(35);
		setDOM(dom);
		this.isFirstShow = true;
	}

	public boolean isFirstShow() {
		return isFirstShow;
	}

	public void setFirstShow(boolean isFirstShow) {
		this.isFirstShow = isFirstShow;
	}

	public Object createDisplay() {
		return new CWebDisplaceDisplay();
	}


	protected boolean addChild(String id, CWebElement e) {
		add(e);
		return true;
	}


	public void rebuild() {
		publish();
		super.rebuild();
	}
	 
	public TagHandler getTagHandler() {
		return tagHandler;
	}

	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebDisplaceTagHandler();
		}
		return tagHandler;
	}
	
	/**
	 * 设置当前选中的显示子Div
	 */
	public void setPosAndIndex(int scrollposition, String curIndex){
		mScrollPosition = scrollposition;
		// A null id keeps the previous child id, so only the scroll position is updated.
		if(curIndex != null){
			mCurChild = curIndex;
		}
	}
	
	public int getScrollposition() {
		return this.mScrollPosition;
	}

	public String getSelected() {
		// Requires the DOM to be a SliderDOM, which is what CWebDisplaceTagHandler supplies.
		return ((SliderDOM) mDom).select;
	}
	
	public Object getValue(Object caller, Object param) throws IllegalFormatException {
		// Returns null until setPosAndIndex has been called with a non-null id.
		return this.mCurChild;
	}

}
