/*
 * Builds a menu at its start tag and attaches it to the parent right away, so the items that
 * follow find it already in the tree. At the end tag, after all children have been added, the menu
 * is published.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.MenuDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebMenuTagHandler extends TagHandler {

	public CWebMenuTagHandler() {
	}

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebMenu element;
		// With no parent, no element is made.
		if (parent == null) {
			element = null;
		} else {
			// 生成DOM属性集
			MenuDOM dom = new MenuDOM();
			dom.parse(parser);

			// 生成对象
			element = new CWebMenu(dom);
			element.setParent(parent);
			element.inheritStyle(parent);

			// 生成样式集
			Style style = new Style();
			style.parse(parser);
			element.inheritStyle(style);

			// 挂接到子树下
			element.attachParent(parent);
		}

		return element;
	}

	public void handleText(CWebElement element, String txt) {
	}

	public void handleEnd(CWebElement element, CWebElement parent) {
		element.publish();
	}
}
