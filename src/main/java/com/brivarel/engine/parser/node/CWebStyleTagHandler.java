/*
 * For every style start tag, creates a CWebStyle with a null DOM and attaches it to the parent at
 * once, even when that parent is null. Text and end tags are ignored.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

/**
 * A tag handler that handles the style tag
 * 
 */

class CWebStyleTagHandler extends TagHandler {
	public CWebStyleTagHandler() {
		super();
	}

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebElement v = new CWebStyle(null);
		v.attachParent(parent);
		return v;
	}

	public void handleText(CWebElement elem, String text) {
	}

	public void handleEnd(CWebElement elem, CWebElement parent) {
	}
}
