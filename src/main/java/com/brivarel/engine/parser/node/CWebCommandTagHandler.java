/*
 * Builds a CWebCommand from an ImageDOM and the tag's style for each start tag under a parent, and
 * starts its image download only when attaching to the parent returns true; text and end tags are
 * ignored.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.ImageDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebCommandTagHandler extends TagHandler {

	public CWebCommandTagHandler() {
	}

	@Override
	public CWebElement handleStart (KXmlParser parser, CWebElement parent) {
		CWebElement element;
		ImageDOM dom;
		Style style;

		if (parent == null)
			element = null;
		else {
			dom = new ImageDOM();
			dom.parse(parser);

			element = new CWebCommand(dom);
			element.setParent(parent);
			element.inheritStyle(parent);

			style = new Style();
			style.parse(parser);
			element.inheritStyle(style);
			// An element whose attach returns false is still returned but is not downloaded.
			if (element.attachParent(parent))
				((CWebCommand)element).download(element);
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
