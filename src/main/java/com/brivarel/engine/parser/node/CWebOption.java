/*
 * A select option element that keeps its text in the OptionDOM, accepts no children, and does
 * nothing on rebuild.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.dom.OptionDOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.util.L;

/**
 * 表单中的"OPTION"选项
 */
public class CWebOption extends CWebElement {
	public static TagHandler tagHandler = null;

	public CWebOption(DOM dom) {
		if (L.DEBUG) {
			L.d("CWebOption", "created");
		}
		setType(32);
		setDOM(dom);
	}

	/**
	 * The text is stored on the DOM rather than on the element, so getContent reads back whatever
	 * the DOM holds.
	 */
	public void setContent(String content) {
		OptionDOM dom = (OptionDOM) getDOM();
		dom.mContent = content;
	}

	public String getContent() {
		OptionDOM dom = (OptionDOM) getDOM();
		return dom.mContent;
	}

	/**
	 * OPTION不允许有子项
	 */
	public boolean addChild(String id, CWebElement e) {
		return false;
	}

	public void rebuild() {
	}

	public TagHandler getTagHandler() {
		return tagHandler;
	}

	/**
	 * Creates the shared handler on the first call only.
	 */
	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebOptionTagHandler();
		}
		return tagHandler;
	}
}
