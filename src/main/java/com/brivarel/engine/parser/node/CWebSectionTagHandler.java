/*
 * Builds CWebSection nodes from start tags, giving each its own parsed DOM and style and attaching
 * it to its parent immediately. The node is published when its end tag is reached.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebSectionTagHandler extends TagHandler {
	public CWebSectionTagHandler() {
		super();
	}

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebElement v;
		// A start tag without a parent produces no node, so null is returned.
		if (parent == null) {
			v = null;
		} else {
			DOM dom;
			dom = new DOM();

			Style s;
			
			dom.parse(parser);					
			v = new CWebSection(dom);
			v.setParent(parent);		
			// Inherits the parent's style before applying the tag's own Style, which therefore
			// comes last.
			v.inheritStyle(parent);
			s = new Style();
			s.parse(parser);
			v.inheritStyle(s);
			v.attachParent(parent);			
		}
		return v;
	}

	public void handleText(CWebElement elem, String text) {
	}

	public void handleEnd(CWebElement elem, CWebElement parent) {
		elem.publish();
	}
}
