/*
 * Form element that behaves as a CWebDiv, is drawn by a div display, and has its own lazily
 * created tag handler shared by all forms.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebDivDisplay;
import com.brivarel.util.L;

/**
 * Form
 * 
 */
public class CWebForm extends CWebDiv {
	/** 解析器 Semi-Singleton Model */
	public static TagHandler tagHandler = null;

	public CWebForm(DOM dom) {
		super(dom);
		// Set after the superclass constructor, so FORM is what getType reports whatever type that
		// constructor stored.
		setType(FORM);

		if (L.DEBUG) L.d("CWebForm", "inherited from CWebDiv");
	}

	/**
	 * Create Form Display
	 */
	public Object createDisplay() {
		return new CWebDivDisplay();
	}

	public TagHandler getTagHandler() {
		return tagHandler;
	}

	public static TagHandler initTagHandler() {
		// Created on the first call only; getTagHandler returns null until this has run.
		if (tagHandler == null) {
			tagHandler = new CWebFormTagHandler();
		}
		return tagHandler;
	}
}
