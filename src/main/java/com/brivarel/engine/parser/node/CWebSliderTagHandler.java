/*
 * Builds CWebSlider nodes with a SliderDOM and parsed style and attaches each one to its parent at
 * its start tag. Text and end tags are ignored, so nothing is published at the end tag.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.SliderDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebSliderTagHandler extends TagHandler{
	public CWebSliderTagHandler() {
		super();
	}

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebElement v;
		// No parent means no node, and null is returned.
		if (parent == null) {
			v = null;
		} else {
			SliderDOM dom;
			dom = new SliderDOM();
			Style s;
			dom.parse(parser);					
			v = new CWebSlider(dom);
			v.setParent(parent);		
			// The parent's style goes first and the tag's own Style second.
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
	}
}
