/*
 * Ignores all arguments, posts exit dialog parameters as a popup alert to the screen manager and
 * always reports the action as handled.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.application.page.ExitDialogParameters;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.core.ScreenManager;

class ExitActionHandler extends ActionHandler {
	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		ScreenManager.postMessage(ScreenManager.POPUP_ALERT, new ExitDialogParameters());
		return true;
	}
}
