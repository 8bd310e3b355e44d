/*
 * Represents the body node, which accepts every child it is given and returns true for each one;
 * its tag handler is created lazily on first request.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.util.L;

public class CWebBody extends CWebElement {
	public static TagHandler mTagHandler = null;
	/**
	 * 
	 * @param dom current element's dom
	 */
	public CWebBody(DOM dom) {
		if (L.DEBUG) {
			L.d("CWebBody", "created");
		}
		setType(27);
		setDOM(dom);
	}
	

	@Override
	public boolean addChild(String tag, CWebElement e) {
		add(e);

		return true;
	}
	
	@Override
	public TagHandler getTagHandler() {
		return mTagHandler;
	}

	
	/**
	 * Creates the shared handler on the first call and returns that same instance afterwards.
	 */
	public static TagHandler initTagHandler() {
		if (mTagHandler == null) {
			mTagHandler = new CWebBodyTagHandler();
		}
		
		return mTagHandler;
	}

}
