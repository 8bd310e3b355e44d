/*
 * Parse-tree node that holds a Style instead of a DOM and takes its ID from that style. For its
 * tag handler it reuses the one from CWebActionItem.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.util.L;

public class CWebStyleItem extends CWebElement {
	public CWebStyleItem(Style style) {
		if(L.DEBUG) L.d(CWebStyleItem.class.getSimpleName(), "created");	
		setType(23);
		setStyle(style);		
	}
	public String getID() {
		Style s = getStyle();
		// With no style the ID is null.
		return s != null ? s.id : null;
	}
	
	public TagHandler getTagHandler() {
		return CWebActionItem.initTagHandler();
	}
	
	public static TagHandler initTagHandler() {		
		return CWebActionItem.initTagHandler();
	}
}
