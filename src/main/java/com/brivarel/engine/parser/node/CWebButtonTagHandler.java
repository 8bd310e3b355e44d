/*
 * Builds a CWebButton from the start tag's DOM and style attributes, sets its name from the
 * trimmed tag text, and attaches it to the parent only when the end tag is handled.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.ButtonDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebButtonTagHandler extends TagHandler {

	public CWebButtonTagHandler() {
	}

	@Override
	public CWebElement handleStart (KXmlParser parser, CWebElement parent) {
		CWebElement element;
		ButtonDOM dom;
		Style style;

		// With no parent, no button is made.
		if (parent == null)
			element = null;
		else {
			dom = new ButtonDOM();
			dom.parse(parser);

			element = new CWebButton(dom);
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
		// The element must be a CWebButton; this handler only ever creates CWebButton elements.
		CWebButton button = (CWebButton)element;
		button.setName(text.trim());
	}
	
	@Override
	public void handleEnd (CWebElement element, CWebElement parent) {
		element.attachParent(parent);
	}

}
