package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.ActionDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebItemTagHandler extends TagHandler {

	public CWebItemTagHandler() {
	}

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebElement element;
		if (parent == null) {
			element = null;
		} else {
			element = null;
			// 按父节点类型生成列表项
			int type = parent.getType();
			// Only action and style parents get a child element (an action item or a style item);
			// any other parent type yields null.
			switch (type) {
			case CWebElement.ACTION: {
				ActionDOM dom = new ActionDOM();
				dom.parse(parser);
				element = new CWebActionItem(dom);
				break;
			}
			case CWebElement.STYLE: {
				Style style = new Style();
				style.parse(parser);
				element = new CWebStyleItem(style);
				break;
			}
			default:
				break;
			}

			// 连入子树
			if (null != element) {
				element.setParent(parent);
			}
		}

		return element;
	}

	public void handleText(CWebElement element, String txt) {
	}

	public void handleEnd(CWebElement element, CWebElement parent) {
		// element is used without a null check even though handleStart can return null.
		element.attachParent(parent);
	}
}
