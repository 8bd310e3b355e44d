/*
 * Represents a command node that reuses CWebImage behaviour but sets its own type and keeps only
 * nested CWebCommand children.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.util.L;

public class CWebCommand extends CWebImage {
	private static TagHandler mTagHandler = null;
	
	public CWebCommand(DOM dom) {
		super(dom);
		// Set after the superclass constructor so it replaces whatever type CWebImage assigned.
		setType(15);

		if (L.DEBUG) {
			L.d("CWebCommand", "inherited from CWebImage");
		}
	}

	@Override
	public boolean addChild(String tag, CWebElement e) {
		// only nested commands are kept
		if (e instanceof CWebCommand) {
			add(e);
		}

		return false;
	}

	@Override
	public TagHandler getTagHandler() {
		return mTagHandler;
	}
	
	public static TagHandler initTagHandler() {
		if (mTagHandler == null) {
			mTagHandler = new CWebCommandTagHandler();
		}
		
		return mTagHandler;
	}

}
