/*
 * Parse-tree node for a section element that accepts every child and keeps a scroll position which
 * is only stored and returned here. Its tag handler creates it and attaches it to the parent.
 * rebuild publishes the node both before and after the superclass rebuild.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebSectionDisplay;
import com.brivarel.util.L;

public class CWebSection extends CWebElement {
	public static TagHandler tagHandler = null; 
	/**
	 * Starts at 0 and changes only through setScrollposition.
	 */
	private int scrollposition = 0;
	public CWebSection(DOM dom) {
		if(L.DEBUG) L.d(CWebSection.class.getSimpleName(), "created");
		setType(28);
		setDOM(dom);
	}
	public Object createDisplay() {
		return new CWebSectionDisplay();
	}
	protected boolean addChild(String id, CWebElement e) {		
		add(e);
		return true;
	}
	public void rebuild() {
		this.publish();
		// publish runs around this call on both sides, so the node is published again once the
		// superclass rebuild has finished.
		super.rebuild();
		this.publish();
	}
	public TagHandler getTagHandler() {
		return tagHandler;
	}
	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebSectionTagHandler();
		}		
		return tagHandler;
	}
	public int getScrollposition() {
		return scrollposition;
	}
	public void setScrollposition(int scrollposition) {
		this.scrollposition = scrollposition;
	}
}
