/*
 * Turns a start tag met by the parser into a CWebRingAnim with isAnim always true, attaches it to
 * its parent at once, and publishes it when the end tag arrives.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebRingAnimTagHandler extends TagHandler {
	public CWebRingAnimTagHandler() {
		super();
	}

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebElement v;
		// With no parent no node is built, and the parser gets null.
		if (parent == null) {
			v = null;
		} else {
			DOM dom;
			dom = new DOM();

			Style s;
			
			dom.parse(parser);					
			v = new CWebRingAnim(dom, true);
			v.setParent(parent);		
			// The parent's style is applied first and the tag's own parsed Style second, so the
			// tag's attributes come last.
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
