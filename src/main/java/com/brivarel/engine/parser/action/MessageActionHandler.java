/*
 * Shows a message dialog by posting, as a popup alert, message dialog parameters built from the
 * actor, the parameter as text and the URL; a null parameter reports false.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.engine.render.dialog.MMessageDialogParameters;

class MessageActionHandler extends ActionHandler {

	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		if (param == null) {
			return false;
		}
		MMessageDialogParameters msgDialogParameter = new MMessageDialogParameters(
				actor, param, url);
		ScreenManager.postMessage(ScreenManager.POPUP_ALERT, msgDialogParameter);
		return true;
	}
}
