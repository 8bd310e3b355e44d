/*
 * Handles get and post: with a missing or empty parameter it fires an `OP_ADDPAGE` task from the
 * actor, and with the parameter ajax in any case it hands the URL and type to the actor as a div
 * with `OP_IO`.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.node.CWebDiv;
import com.brivarel.engine.parser.node.CWebElement;

class HttpRequestActionHandler extends ActionHandler {

	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		if (actor == null || url == null) {
			return false;
		}

		int taskType = IEvent.OP_ADDPAGE;
		if (param != null && param.length() > 0) {
			if (param.toLowerCase().equals("ajax")) {
				taskType = IEvent.OP_IO;
				// The cast requires an ajax actor to be a `CWebDiv`; any other actor raises
				// `ClassCastException`.
				CWebDiv div = (CWebDiv) actor;
				div.handleAction(url, type, taskType);
			}
			// do nothing for other case
		} else {
			actor.fireTask(new Task(actor, url, type, null), taskType);
		}

		return true;
	}
}
