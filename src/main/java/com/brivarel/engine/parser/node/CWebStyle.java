/*
 * Parse-tree node that collects style-item children for a style block. It returns the handler
 * created once by initTagHandler, and getTagHandler returns null before that.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.util.L;

public class CWebStyle extends CWebElement {
	public static TagHandler mTagHandler = null;

	public CWebStyle(DOM dom) {
		if(L.DEBUG) L.d(CWebStyle.class.getSimpleName(), "created");
		setType(22);
		setDOM(dom);
	}
	
	/**
	 * Returns false whether or not the child was kept.
	 */
	public boolean addChild(String id, CWebElement child) {
		// only style items are kept
		if (child.getType() == STYLEITEM)
			add(child);
		return false;
	}
	public TagHandler getTagHandler() {
		return mTagHandler;
	}
	
	public static TagHandler initTagHandler() {
		// Built on the first call only; later calls reuse it.
		if (mTagHandler == null)
			mTagHandler = new CWebStyleTagHandler();
		
		return mTagHandler;
	}
}
