/*
 * Handles a favorites tag by reading its attributes into a DOM, building a CWebFavorites under the
 * given parent and letting it parse the stored favorites straight into that parent; with a null
 * parent nothing is built.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

/**
 * Favorites TagHandler
 * 
 */
class CWebFavoritesTagHandler extends TagHandler {

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		if (parent != null) {
			DOM dom = new DOM();
			dom.parse(parser);
			CWebFavorites fav = new CWebFavorites(dom);
			// setParent must come before parse(), since parse() takes the root from it and appends
			// the loaded nodes to this parent.
			fav.setParent(parent);
			fav.parse();
		}
		return null; // append all subelements to parent in fav.parse().
	}

	public void handleText(CWebElement element, String txt) {
	}

	public void handleEnd(CWebElement element, CWebElement parent) {
	}
}
