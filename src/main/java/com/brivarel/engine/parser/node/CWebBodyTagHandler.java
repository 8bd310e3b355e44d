/*
 * Creates a CWebBody for each start tag that has a parent, parsing its DOM and style attributes
 * from the parser's current tag and attaching it immediately; text and end tags are ignored.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebBodyTagHandler extends TagHandler {

	public CWebBodyTagHandler() {
	}

	@Override
	public CWebElement handleStart (KXmlParser parser, CWebElement parent) {
		CWebElement element;
		DOM dom;
		Style style;

		if (parent == null)
			element = null;
		else {
			dom = new DOM();
			dom.parse(parser);

			element = new CWebBody(dom);
			element.setParent(parent);
			// Styles are applied parent first, then the tag's own attributes.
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
