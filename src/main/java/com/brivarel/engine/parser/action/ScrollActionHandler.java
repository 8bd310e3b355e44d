/*
 * Scrolls a slider or displace element so that the child named by the parameter comes into view; a
 * slider also accepts next and pref to step in either direction.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.engine.parser.node.CWebDisplace;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.parser.node.CWebSlider;
import com.brivarel.engine.render.control.CWebDisplaceDisplay;
import com.brivarel.engine.render.control.CWebSliderDisplay;
import com.brivarel.engine.render.core.Component;

class ScrollActionHandler extends ActionHandler {

	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		if (actor == null) {
			return false;
		}

		if (param == null || param.length() <= 0) {
			return false;
		}

		if (actor instanceof CWebSlider) {
			CWebSliderDisplay display = (CWebSliderDisplay) actor
					.getDisplay();
			// Matching is case-sensitive; next calls `scrollToDirection` with false and pref with
			// true.
			if ("next".equals(param)) {
				display.scrollToDirection(false);
			} else if ("pref".equals(param)) {
				display.scrollToDirection(true);
			} else {
				// Any other value is looked up as a child id, and an unknown id reports false.
				CWebElement child = actor.findFirstElement(param);
				if (child == null) {
					return false;
				}
				display.scrollToChild((Component) child.getDisplay());
			}
		} else if (actor instanceof CWebDisplace) {
			CWebElement child = actor.findFirstElement(param);
			if (child == null) {
				return false;
			}
			CWebDisplaceDisplay display = (CWebDisplaceDisplay) actor
					.getDisplay();
			display.scrollToChild((Component) child.getDisplay());
		}
		// Actors that are neither slider nor displace fall through and still report true without
		// scrolling.
		return true;
	}
}
