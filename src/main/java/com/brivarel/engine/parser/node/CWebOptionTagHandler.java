/*
 * Builds an option from its start tag without any style, sets its trimmed body text, and attaches
 * it to the parent at the end tag.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.OptionDOM;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebOptionTagHandler extends TagHandler {

	public CWebOptionTagHandler() {
	}

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebElement element;
		if (parent == null) {
			element = null;
		} else {
			// 生成DOM属性集
			OptionDOM dom = new OptionDOM();
			dom.parse(parser);

			// 生成对象
			element = new CWebOption(dom);
			element.setParent(parent);
		}

		return element;
	}

	public void handleText(CWebElement element, String txt) {
		CWebOption cwebOption = (CWebOption) element;
		// Missing text becomes an empty string, so the content is never null after this call.
		txt = (txt == null) ? "" : txt;
		cwebOption.setContent(txt.trim());
	}

	public void handleEnd(CWebElement element, CWebElement parent) {
		element.attachParent(parent);
	}
}
