/*
 * Builds an hr element for an opening tag, with an HrDOM for its attributes and the parent's or a
 * named style item's style merged with the tag's own; unlike a form, it is attached only when the
 * closing tag arrives.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.HrDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

/**
 * Hr
 * 
 */
class CWebHrTagHandler extends TagHandler {

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebElement element = null; 
		if (parent == null) {
			return element;
		}

		HrDOM dom = new HrDOM();
		dom.parse(parser);
		element = new CWebHr(dom);

		element.setParent(parent);
		// Order matters: setParent gives the root for the class lookup, and the inherited style
		// must exist before the tag's own style is merged into it.
		element.inheritStyle(parent);

		Style style = new Style();
		style.parse(parser);

		element.inheritStyle(style);

		return element;
	}

	public void handleText(CWebElement element, String txt) {
	}

	public void handleEnd(CWebElement element, CWebElement parent) {
		// Publishes only if the parent's addChild accepts the element by its id.
		element.attachParent(parent);
	}
}
