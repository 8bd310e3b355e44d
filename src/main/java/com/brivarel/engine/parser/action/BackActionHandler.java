/*
 * Handles back: with a parameter it registers the actor and parameter with the root document's
 * back handling; without one it fires an `OP_BACK` task from the actor.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebElement;

class BackActionHandler extends ActionHandler {

	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		if (actor == null) {
			return false;
		}
		if (param != null) {
			CWebDocument target = actor.getRoot();
			target.registerBack(actor, param);
		} else {
			actor.fireTask(new Task(), IEvent.OP_BACK);
		}

		return true;
	}

}
