/*
 * Builds a CWebCount from a CountDOM and the tag's style at each start tag with a parent, and
 * attaches it to the parent only when the end tag is handled; text is ignored.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.CountDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebCountDownTagHandler extends TagHandler {
	
	public CWebCountDownTagHandler() {
	}
	
	@Override
	public CWebElement handleStart (KXmlParser parser, CWebElement parent) {
		CWebElement element;
		CountDOM dom;
		Style style;
		
		// Without a parent no counter is created, so no timer is made either.
		if (parent == null)
			element = null;
		else {
			dom = new CountDOM();
			dom.parse(parser);
			
			element = new CWebCount(dom);
			element.setParent(parent);
			element.inheritStyle(parent);
			
			style = new Style();
			style.parse(parser);
			element.inheritStyle(style);
		}
		return element;
	}
	
	@Override
	public void handleText (CWebElement element, String text) {
	}
	
	@Override
	public void handleEnd (CWebElement element, CWebElement parent) {
		element.attachParent(parent);
	}
}
