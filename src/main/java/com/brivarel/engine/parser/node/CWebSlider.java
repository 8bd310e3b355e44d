/*
 * Parse-tree node for a slider that accepts every child and records a scroll position and the name
 * of a current child. Both values are set together by setPosAndIndex. getValue reports the current
 * child's name regardless of caller or parameter.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.base.IllegalFormatException;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebSliderDisplay;
import com.brivarel.util.L;

public class CWebSlider extends CWebElement{
	public static TagHandler tagHandler = null;
	/**
	 * Starts at 0 and is replaced on every setPosAndIndex call.
	 */
	private int mScrollPosition = 0;
	/**
	 * Stays null until setPosAndIndex receives a non-null name.
	 */
	private String mCurChild = null;
	public CWebSlider(DOM dom) {
		if(L.DEBUG) L.d(CWebSlider.class.getSimpleName(), "created");
		setType(29);
		setDOM(dom);
	}
	
	public Object createDisplay()
	{
		return new CWebSliderDisplay();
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
			tagHandler = new CWebSliderTagHandler();
		}		
		return tagHandler;
	}

	/**
	 * A null curIndex keeps the previous child name, while the scroll position is always
	 * overwritten.
	 */
	public void setPosAndIndex(int scrollPosition,String curIndex) {
		mScrollPosition = scrollPosition;
		if(curIndex != null){
			this.mCurChild = curIndex;
		}
		
	}
	public int getScrollposition() {
		return mScrollPosition;
	}
	/**
	 * Ignores caller and param and returns null until a child name has been recorded.
	 */
	public Object getValue(Object caller, Object param)  throws IllegalFormatException{
		return this.mCurChild;
	}
}
