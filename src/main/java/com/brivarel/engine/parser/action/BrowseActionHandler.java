/*
 * Fires an I/O task carrying the actor, URL, type and parameter when both URL and actor exist.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.node.CWebElement;

class BrowseActionHandler extends ActionHandler {

	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		if (url != null && actor != null) {
			actor.fireTask(new Task(actor, url, type, param), IEvent.OP_IO);
		}
		// Reports false even after firing the task, so `handle` returns false for browse.
		return false;
	}
}
