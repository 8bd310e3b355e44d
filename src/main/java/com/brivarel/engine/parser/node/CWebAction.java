/*
 * Represents an action container node in the parsed element tree that keeps only action-item
 * children and hands the parsing of its tag to a shared CWebActionTagHandler.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.util.L;

public class CWebAction extends CWebElement {
	public static TagHandler tagHandler = new CWebActionTagHandler();
	
	/**
	 * 
	 * @param dom current element's dom
	 */
	public CWebAction(DOM dom) {
		if (L.DEBUG) {
			L.d("CWebAction", "created");
		}
		setType(20);
		setDOM(dom);
	}

	@Override
	public boolean addChild(String tag, CWebElement e) {
		// only action items are kept
		if (e.getType() == ACTIONITEM) {
			add(e);
		}

		// Returns false whether or not the child was kept.
		return false;
	}

	@Override
	public TagHandler getTagHandler () {
		return tagHandler;
	}
	
	/**
	 * The handler is already created when the class loads, so this only builds a new one if the
	 * field has since been set to null.
	 */
	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebActionTagHandler();
		}
		
		return tagHandler;
	}
}
