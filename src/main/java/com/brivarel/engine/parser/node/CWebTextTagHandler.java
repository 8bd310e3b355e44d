/*
 * Builds CWebText nodes from start tags using an AnchorDOM and parsed style, stores the element's
 * trimmed text, and attaches the node to its parent only when the end tag arrives.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.AnchorDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebTextTagHandler extends TagHandler {
	public CWebTextTagHandler() {
		super();
	}

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebElement v;
		// Without a parent no node is built, and null is returned.
		if (parent == null) {
			v = null;
		} else {
			AnchorDOM dom = new AnchorDOM();
			dom.parse(parser);
			v = new CWebText(dom);
			v.setParent(parent);
			v.inheritStyle(parent);
			Style s = new Style();
			s.parse(parser);
			v.inheritStyle(s);
		}
		return v;
	}

	public void handleText(CWebElement elem, String text) {
		CWebText  text_el = (CWebText)elem;
		// Each call replaces the stored text instead of appending, and leading and trailing
		// whitespace is removed.
		text_el.setContent(text.trim());
	}

	public void handleEnd(CWebElement elem, CWebElement parent) {
		// Attachment happens here, after any text has already been stored.
		elem.attachParent(parent);
	}
}
