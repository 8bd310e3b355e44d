/*
 * Represents a button node that takes no children, whose label comes from the tag's text and whose
 * only readable value is its ID; it renders through a CWebButtonDisplay and publishes itself on
 * rebuild.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.ButtonDOM;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebButtonDisplay;
import com.brivarel.util.L;

public class CWebButton extends CWebElement {
	public static TagHandler tagHandler = null;
	
	/**
	 * 
	 * @param dom current element's dom
	 */
	public CWebButton(DOM dom) {
		if (L.DEBUG) {
			L.d("CWebButton", "created");
		}
		setType(17);
		setDOM(dom);
	}

	/**
	 * Requires the DOM to be a ButtonDOM, which is what CWebButtonTagHandler supplies.
	 */
	public void setName (String s) {
		ButtonDOM bDom = (ButtonDOM)getDOM();
		bDom.name = s;
	}

	@Override
	public boolean addChild(String tag, CWebElement e) {
		return false;
	}

	@Override
	public Object createDisplay() {
		return new CWebButtonDisplay();
	}

	@Override
	public void rebuild () {
		publish();
		super.rebuild();
	}	

	@Override
	protected Object getValue(Object key1, Object key2) {
		// A null key2 defaults to "id"; any other key returns null, and setValue ignores all
		// writes.
		if (key2 == null) {
			key2 = "id";
		}
		
		if (key2.equals("id")) {
			return getID();
		}
		
		return null;
	}
	
	@Override
	protected void setValue(Object value, Object key1, Object key2) {
	}
	
	@Override
	public TagHandler getTagHandler () {
		return tagHandler;
	}
	
	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebButtonTagHandler();
		}
		
		return tagHandler;
	}
}
