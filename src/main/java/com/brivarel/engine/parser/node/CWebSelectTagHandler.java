/*
 * Builds CWebSelect nodes with a SelectDOM and style from each start tag. Unlike the other
 * handlers shown here, it attaches the node to its parent only in handleEnd, not in handleStart.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.SelectDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

/**
 * 
 * Tag handler for &lt;select&gt; element
 * 
 */
class CWebSelectTagHandler extends TagHandler {
	public CWebSelectTagHandler() {
		super();
	}

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebElement v;
		// With no parent there is no node, and null is returned.
		if (parent == null) {
			v = null;
		} else {
			SelectDOM dom;
			dom = new SelectDOM();

			Style s;
			
			dom.parse(parser);					
			v = new CWebSelect(dom);
			v.setParent(parent);		
			v.inheritStyle(parent);
			s = new Style();
			s.parse(parser);
			v.inheritStyle(s);
		}
		return v;
	}

	public void handleText(CWebElement elem, String text) {
	}

	public void handleEnd(CWebElement elem, CWebElement parent) {
		// Attachment is deferred until the end tag, after the start tag and any text have been
		// processed.
		elem.attachParent(parent);
	}
}
