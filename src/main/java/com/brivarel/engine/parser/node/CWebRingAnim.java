/*
 * Parse-tree node for an animated ring element whose isAnim flag is passed on to the
 * CWebRingAnimDisplay made by createDisplay. Every child is appended. rebuild publishes the node
 * before the superclass rebuild, and release stops the display's animation, if a display exists,
 * before the superclass release.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebRingAnimDisplay;
import com.brivarel.util.L;

public class CWebRingAnim extends CWebElement {
	public static TagHandler tagHandler = null;
	private boolean isAnim;

	public CWebRingAnim(DOM dom, boolean isAnim) {
		if(L.DEBUG) L.d(CWebRingAnim.class.getSimpleName(), "created");
		setType(36);
		setDOM(dom);
		setIsAnim(isAnim);
	}
	

	public boolean isAnim() {
		return isAnim;
	}


	public void setIsAnim(boolean type) {
		isAnim = type;
	}


	public Object createDisplay() {
		return new CWebRingAnimDisplay(isAnim);
	}
	protected boolean addChild(String id, CWebElement e) {		
		add(e);
		return true;
	}
	public void rebuild() {
		publish();
		super.rebuild();
	}	
	public void release() {
		if (getDisplay() != null)
			((CWebRingAnimDisplay)getDisplay()).stop();
		super.release();
	}	
	public TagHandler getTagHandler() {
		return tagHandler;
	}
	/**
	 * Creates the shared handler only on the first call and returns that same instance afterwards,
	 * so getTagHandler yields null until this has run once.
	 */
	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebRingAnimTagHandler();
		}		
		return tagHandler;
	}
}
