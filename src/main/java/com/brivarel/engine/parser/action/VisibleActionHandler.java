/*
 * Sets the actor's visibility from the parameter, where only the exact string false hides it and
 * null shows it, and fires a render task only when the value changes.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.node.CWebElement;

class VisibleActionHandler extends ActionHandler {

	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		if (actor == null) {
			return false;
		}

		if (param == null) {
			param = "true";
		}

		boolean visible = !param.equals("false");

		// Skipping an unchanged value avoids a redundant `OP_RENDER`; the task carries the actor
		// both as source and as data.
		if (actor.getStyle().visibility != visible) {
			actor.getStyle().visibility = visible;
			Task t = new Task(actor, "", "", actor);
			actor.fireTask(t, IEvent.OP_RENDER);
		}

		return true;
	}
}
