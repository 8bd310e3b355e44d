/*
 * Builds a cover-flow element when its tag opens and starts its downloads when the tag closes. The
 * start tag parses a CoverFlowDOM and the tag's style for an element under a non-null parent. The
 * end tag attaches that element to its parent.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.CoverFlowDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebCoverFlowTagHandler extends TagHandler {

	@Override
	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebElement ret = null;
		// A root-level tag with a null parent produces no element.
		if (parent == null) {
			return null;
		}
		CoverFlowDOM dom = new CoverFlowDOM();
		dom.parse(parser);
		ret = new CWebCoverFlow(dom);
		ret.setParent(parent);
		ret.inheritStyle(parent);

		Style sty = new Style();
		sty.parse(parser);
		ret.inheritStyle(sty);

		return ret;
	}

	@Override
	public void handleText(CWebElement element, String txt) {

	}

	@Override
	public void handleEnd(CWebElement element, CWebElement parent) {
		// The default bitmap and the content download start only after the whole tag has been
		// read, and only when attachParent reports success.
		if (element.attachParent(parent)) {
			((CWebCoverFlow) element).downloadDefaultBitmap();
			((CWebCoverFlow) element).download();
		}
	}

}
