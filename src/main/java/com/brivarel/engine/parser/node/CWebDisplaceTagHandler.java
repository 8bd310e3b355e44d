/*
 * Turns a displace tag into a CWebDisplace under a non-null parent. It parses a SliderDOM and the
 * tag's style and attaches the element at the start tag. Text and end tags need no handling.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.SliderDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebDisplaceTagHandler extends TagHandler {

	public CWebDisplaceTagHandler() {
	}


	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebElement ret = null;
		// A root-level tag yields no element.
		if (parent == null) {
			return null;
		}
		
		SliderDOM dom = new SliderDOM();
		dom.parse(parser);
		ret = new CWebDisplace(dom);
		ret.setParent(parent);
		ret.inheritStyle(parent);

		Style sty = new Style();
		sty.parse(parser);
		ret.inheritStyle(sty);

		ret.attachParent(parent);
		return ret;
	}

	public void handleText(CWebElement element, String txt) {

	}

	public void handleEnd(CWebElement element, CWebElement parent) {
		
	}
}
