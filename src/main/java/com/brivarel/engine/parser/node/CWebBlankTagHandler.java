/*
 * Builds a CWebBlank for each start tag under a non-null parent, marking it as a break only when
 * the tag name is exactly "br"; text and end tags are ignored.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebBlankTagHandler extends TagHandler {

	public CWebBlankTagHandler() {
	}

	@Override
	public CWebElement handleStart (KXmlParser parser, CWebElement parent) {
		String tag = null;
		CWebElement element;
		DOM dom;
		Style style;

		// A start tag with no parent yields no element.
		if (parent == null)
			element = null;
		else {
			// check for br
			tag = parser.getName ();
			final boolean isBreak = "br".equals(tag); 
			
			dom = new DOM();
			dom.parse(parser);

			element = new CWebBlank(dom, isBreak);
			element.setParent(parent);
			// The parent's style is inherited first and the tag's own style attributes second, and
			// the element is attached to the parent only after both.
			element.inheritStyle(parent);

			style = new Style();
			style.parse(parser);
			element.inheritStyle(style);
			element.attachParent(parent);
		}

		return element;
	}
	
	@Override
	public void handleText (CWebElement element, String text) {
	}
	
	@Override
	public void handleEnd (CWebElement element, CWebElement parent) {
	}

}
