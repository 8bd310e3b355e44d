/*
 * Creates a CWebAction with no DOM for each start tag and attaches it to the parent at once; text
 * and end tags are ignored.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebActionTagHandler extends TagHandler {

	public CWebActionTagHandler() {
	}

	@Override
	public CWebElement handleStart (KXmlParser parser, CWebElement parent) {
		CWebElement element = new CWebAction(null);
		element.attachParent(parent);

		return element;
	}
	
	@Override
	public void handleText (CWebElement element, String text) {
	}
	
	@Override
	public void handleEnd (CWebElement element, CWebElement parent) {
	}
}
