/*
 * Accepts cancel actions, does nothing and always reports them as not handled.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.engine.parser.node.CWebElement;

class CancelActionHandler extends ActionHandler {

	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		return false;
	}
}
