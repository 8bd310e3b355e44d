/*
 * Forwards an SMS action as an `OP_IO` task from the actor with URL, type and parameter, and
 * reports false only when the actor is null.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.node.CWebElement;

class SMSActionHandler extends ActionHandler {

	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		if (actor == null) {
			return false;
		}
		actor.fireTask(new Task(actor, url, type, param), IEvent.OP_IO);
		return true;
	}
}
