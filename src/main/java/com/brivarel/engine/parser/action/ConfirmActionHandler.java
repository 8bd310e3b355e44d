/*
 * Asks the root element to render a confirm view by firing an `OP_RENDER` task that carries a
 * two-element array, the parameter first and the URL second; a null parameter reports false.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.node.CWebElement;

class ConfirmActionHandler extends ActionHandler {

	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		if (param == null) {
			return false;
		}

		String[] data = new String[2];
		data[0] = param;
		data[1] = url;
		CWebElement src = actor.getRoot();
		if (src != null) {
			src.fireTask(new Task(src, data, new Integer(1)), IEvent.OP_RENDER);
		}

		return true;
	}
}
