package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.WebParser;
import com.brivarel.engine.parser.attribute.dom.DivDom;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

/**
 * Handles div tags, including a div at the root of an ajax response, where parent is null and the
 * requesting CWebDiv, read back as the parser's caller, stands in as the parent; a root div with
 * neither gets the default style.
 */
class CWebDivTagHandler extends TagHandler {

	public CWebDivTagHandler() {
	}

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebElement ajaxParent = WebParser.getMParser().getCaller();
		DivDom dom = new DivDom();
		dom.parse(parser);
		CWebDiv div = new CWebDiv(dom);
		CWebElement ret = div;
		if (parent == null) {
			// A root-level div from an ajax response replaces the caller's loading ring and stops
			// its timeout before it attaches.
			if (ajaxParent != null && ajaxParent instanceof CWebDiv) {
				((CWebDiv) ajaxParent).releaseContent();
				((CWebDiv) ajaxParent).setTimeOut(false);
			}
			ret.setParent(ajaxParent);
		} else {
			ret.setParent(parent);
		}
		if (parent != null) {
			// 继承父div的Style
			ret.inheritStyle(parent);
		} else if (ajaxParent != null) {
			// 继承ajax父节点的Style
			ret.setRoot(ajaxParent.getRoot());
			ret.inheritStyle(ajaxParent);
		} else {
			// A root div with no caller, such as the wrapper of the favorites, takes the defaults.
			ret.inheritStyle((CWebElement) null);
		}
		Style sty = new Style();
		sty.parse(parser);
		ret.inheritStyle(sty);		
		
		if (parent == null) {
			div.attachParent(ajaxParent);
		} else {
			div.attachParent(parent);
		}
		return ret;
	}

	public void handleText(CWebElement element, String txt) {

	}

	public void handleEnd(CWebElement element, CWebElement parent) {
		// onload runs after publish, once all child tags have been parsed.
		element.publish();
		((CWebDiv) element).onLoad();
	}

}
