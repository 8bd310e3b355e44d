/*
 * Parse-tree node that holds the trimmed text of its element. getValue and setValue expose that
 * text, or the node's ID, by parameter. rebuild publishes the node before the superclass rebuild.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebTextDisplay;
import com.brivarel.util.L;

public class CWebText extends CWebElement {
	public static TagHandler tagHandler = null;
	
	private String mContent;
	
	public CWebText(DOM dom) {
		if(L.DEBUG) L.d(CWebText.class.getSimpleName(), "created");
		setType(9);
		setDOM(dom);
		// Stays null until the tag handler or setValue supplies text.
		mContent = null;
	}
	public void setContent(String content) {
		mContent = content;
	}
	public String getContent() {
		return mContent;
	}
	public Object createDisplay() {
		return new CWebTextDisplay();
	}
	public void rebuild() {
		publish();
		super.rebuild();
	}
	/**
	 * A null param returns the text, "id" returns the ID, and any other param returns null.
	 */
	protected Object getValue(Object caller, Object param) {
		Object value = null;
		if (param == null) {
			value = getContent();
		} else if (param.equals("id")) {
			value = getID();
		}
		return value;
	}
	
	protected void setValue(Object value, Object caller, Object param) {
		// Only a String replaces the text; null or other types leave it unchanged, so this cannot
		// clear it.
		if (value != null && value instanceof String) {
			setContent((String) value);
		}
	}
	
	public TagHandler getTagHandler() {
		return tagHandler;
	}
	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebTextTagHandler();
		}		
		return tagHandler;
	}
}
