/*
 * Horizontal rule element that holds no value and no children, is drawn by CWebHrDisplay, and
 * publishes itself again on each rebuild.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebHrDisplay;
import com.brivarel.util.L;

/** 
 * Hr
 * 
 */
public class CWebHr extends CWebElement {
	/** 解析器 Semi-Singleton Model */
	public static TagHandler tagHandler = null;

	public CWebHr(DOM dom) {
		if (L.DEBUG) L.d("CWebHr", "created");
		setType(HR);
		setDOM(dom);
	}

	/**
	 * 创建HR的Display对象
	 */
	public Object createDisplay() {
		return new CWebHrDisplay();
	}

	protected Object getValue(Object who, Object param) {
		return null;
	}

	protected void setValue(Object value, Object who, Object param) {
	}

	/**
	 * Returning false makes attachParent fail for any element given this hr as parent, so that
	 * element is not published.
	 */
	public boolean addChild(String id, CWebElement e) {
		return false; // not support children
	}

	/**
	 * Publishes a render task before the base rebuild downloads background images and registers
	 * the ID; publish does nothing while no owner is set.
	 */
	public void rebuild() {
		publish();
		super.rebuild();
	}

	public TagHandler getTagHandler() {
		return tagHandler;
	}

	public static TagHandler initTagHandler() {
		// Created on the first call only and shared by all hr elements.
		if (tagHandler == null) {
			tagHandler = new CWebHrTagHandler();
		}
		return tagHandler;
	}
}
