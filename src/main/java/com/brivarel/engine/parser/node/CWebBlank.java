/*
 * Represents a blank or line-break node whose only state is whether its tag was br; it renders
 * through a CWebBlankDisplay and publishes itself on every rebuild before the base rebuild runs.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebBlankDisplay;
import com.brivarel.util.L;

public class CWebBlank extends CWebElement {
	public static TagHandler tagHandler = null;

	private boolean mIsBR;
	
	/**
	 * 
	 * @param dom current element's dom
	 */
	public CWebBlank(DOM dom, boolean isBR) {
		if (L.DEBUG) {
			L.d("CWebBlank", "created");
		}
		setType(16);
		setDOM(dom);
		mIsBR = isBR;
	}
	
	public boolean isBR() {
		return mIsBR;
	}

	@Override
	public Object createDisplay() {
		return new CWebBlankDisplay();
	}

	@Override
	public void rebuild () {
		publish();
		super.rebuild();
	}	

	@Override
	public TagHandler getTagHandler () {
		return tagHandler;
	}
	
	/**
	 * The handler stays null until this is first called.
	 */
	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebBlankTagHandler();
		}
		
		return tagHandler;
	}

}
