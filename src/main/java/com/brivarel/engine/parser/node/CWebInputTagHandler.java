/*
 * Builds an input element from its start tag, applying the parent's style before the tag's own
 * Style. The trimmed body text is stored as content, and the element is attached to its parent
 * only at the end tag, after that text has been set.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.InputDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebInputTagHandler extends TagHandler {

	public CWebInputTagHandler() {
	}

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {

		CWebElement element;
		// With no parent, no element is made.
		if (parent == null) {
			element = null;
		} else {
			// 生成DOM属性集
			InputDOM dom = new InputDOM();
			dom.parse(parser);

			// 生成对象
			element = new CWebInput(dom);
			element.setParent(parent);
			element.inheritStyle(parent);

			// 生成样式集
			Style style = new Style();
			style.parse(parser);
			element.inheritStyle(style);

		}

		return element;
	}

	public void handleText(CWebElement element, String txt) {
		CWebInput inputElement = (CWebInput) element;
		inputElement.setContent(txt.trim());
	}

	public void handleEnd(CWebElement element, CWebElement parent) {
		element.attachParent(parent);
	}

}
