/*
 * Builds a form for an opening tag: attributes go into a DOM, the style is taken from the parent
 * or a named style item and then merged with the tag's own style, and the form is attached at
 * once; the closing tag publishes it again.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

/**
 * Form TagHandler
 * 
 */
class CWebFormTagHandler extends TagHandler {

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebForm element = null; 
		if (parent == null) {
			return element;
		}

		DOM dom = new DOM();
		dom.parse(parser);
		element = new CWebForm(dom);

		// setParent supplies the owner and root that the class-name lookup in inheritStyle needs,
		// and inheritStyle(parent) must run first so inheritStyle(style) has a style to merge
		// into.
		element.setParent(parent);
		element.inheritStyle(parent);

		Style style = new Style();
		style.parse(parser);

		element.inheritStyle(style);
		// Publishes only if the parent's addChild accepts the form.
		element.attachParent(parent);

		return element;
	}

	public void handleText(CWebElement element, String txt) {
	}

	public void handleEnd(CWebElement element, CWebElement parent) {
		element.publish();
	}
}
