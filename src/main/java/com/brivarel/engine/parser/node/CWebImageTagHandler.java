/*
 * Builds an image element at the start tag. The tag's attributes become an ImageDOM, the parent's
 * style is applied first and the tag's own Style second, and the download starts only when
 * attaching to the parent succeeds. Text and end tags are ignored, since the element is complete
 * once its start tag is handled.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.ImageDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebImageTagHandler extends TagHandler {

	public CWebImageTagHandler() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brivarel.engine.parser.core.TagHandler#handleStart(com.brivarel.engine
	 * .parser.core.KXmlParser, com.brivarel.engine.parser.node.CWebElement)
	 */
	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		CWebElement element;
		// With no parent, no element is made and null is returned.
		if (parent == null) {
			element = null;
		} else {
			// 生成DOM属性集
			ImageDOM dom = new ImageDOM();
			dom.parse(parser);

			// 生成对象
			element = new CWebImage(dom);
			element.setParent(parent);
			element.inheritStyle(parent);

			// 生成样式集
			Style style = new Style();
			style.parse(parser);
			element.inheritStyle(style);

			// 挂接到子树下
			if (element.attachParent(parent)) {
				CWebImage img = (CWebImage) element;
				img.download(element);
			}
		}

		return element;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brivarel.engine.parser.core.TagHandler#handleText(com.brivarel.engine
	 * .parser.node.CWebElement, java.lang.String)
	 */
	public void handleText(CWebElement element, String txt) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brivarel.engine.parser.core.TagHandler#handleEnd(com.brivarel.engine
	 * .parser.node.CWebElement, com.brivarel.engine.parser.node.CWebElement)
	 */
	public void handleEnd(CWebElement element, CWebElement parent) {
	}

}
