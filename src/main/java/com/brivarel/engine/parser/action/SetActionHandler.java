/*
 * Ignores URL and parameter and fires an `OP_RENDER` task on the actor's root carrying null data
 * and -1; the actor must be non-null because its root is read unchecked.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.node.CWebElement;

class SetActionHandler extends ActionHandler {

	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		CWebElement src = actor.getRoot();
		if (src != null) {
			src.fireTask(new Task(src, null, new Integer(-1)), IEvent.OP_RENDER);
		}
		return true;
	}
}
