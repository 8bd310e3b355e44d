/*
 * A menu container that takes every child it is given. After a task for which the base class
 * reports 9, it hands its active background image to each child's style.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebMenuDisplay;
import com.brivarel.util.L;

/**
 * menu（菜单）: 是一个可以容纳多个菜单项的关键字
 */
public class CWebMenu extends CWebElement {
	public static TagHandler tagHandler = null;

	public CWebMenu(DOM dom) {
		if (L.DEBUG) {
			L.d("CWebMenu", "created");
		}
		setType(14);
		setDOM(dom);
	}

	public Object createDisplay() {
		return new CWebMenuDisplay();
	}

	/**
	 * Every child is accepted; the ID is not used.
	 */
	public boolean addChild(String id, CWebElement child) {
		add(child);

		return true;
	}

	public void rebuild() {
		// Publishes both before and after the base rebuild.
		publish();
		super.rebuild();
		publish();
	}

	public int parse(Task task) {
		int result = super.parse(task);
		// Copying happens only when the menu style has an active background image; children
		// without a style are skipped.
		if (result == 9) {
			// 更新成功，MENU的高亮显示数据传递给CHILD
			Style menuStyle = getStyle();
			if (menuStyle != null
					&& menuStyle.active_background_image_object != null) {
				for (int i = 0; i < mChildren.size(); i++) {
					CWebElement child = mChildren.elementAt(i);
					Style childStyle = child.getStyle();
					if (childStyle != null) {
						childStyle.active_background_image_object = menuStyle.active_background_image_object;
					}
				}
			}
		}
		return result;
	}

	public TagHandler getTagHandler() {
		return tagHandler;
	}

	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebMenuTagHandler();
		}
		return tagHandler;
	}
}
