/*
 * Forwards a dial action as an `OP_IO` task from the actor carrying URL, type and parameter;
 * without a URL it reports false.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.node.CWebElement;

class DialActionHandler extends ActionHandler {

	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		if (url == null) {
			return false;
		}
		actor.fireTask(new Task(actor, url, type, param), IEvent.OP_IO);
		return true;
	}
}
