/*
 * Opens the popup chosen by the lowercased parameter: form, contextmenu and navigation post the
 * actor's display after checking its element type, while alert: and webdialog: carry the text
 * after the prefix and webview posts the URL.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.engine.parser.node.CWebDiv;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.parser.node.CWebForm;
import com.brivarel.engine.parser.node.CWebMenu;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.engine.render.dialog.MAlertDialogParameters;

class PopupActionHandler extends ActionHandler {

	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		if (param != null && param.length() > 0) {
			// Because the text is taken from `s`, alert text and webdialog titles arrive
			// lowercased, so `alert:Hello` shows hello.
			String s = param.toLowerCase();
			if (s.equals("form")) {
				if (actor == null || !(actor instanceof CWebForm)) {
					return false;
				}
				ScreenManager.postMessage(ScreenManager.POPUP_FORM, actor.getDisplay());
			} else if (s.equals("contextmenu")) {
				if (actor == null || !(actor instanceof CWebMenu)) {
					return false;
				}
				ScreenManager.postMessage(ScreenManager.POPUP_CONTEXTMENU, actor.getDisplay());
			} else if (s.startsWith("alert:")) {
				MAlertDialogParameters dlgParams = new MAlertDialogParameters(s
						.substring("alert:".length()));
				ScreenManager.postMessage(ScreenManager.POPUP_ALERT, dlgParams);
			} else if (s.equals("navigation")) {
				if (actor == null || !(actor instanceof CWebDiv)) {
					return false;
				}
				ScreenManager.postMessage(ScreenManager.POPUP_NAVIGATION, actor.getDisplay());
			} else if (s.startsWith("webdialog:")) {
				String title = s.substring("webdialog:".length());
				// Index 0 holds the URL and index 1 the title taken from the parameter.
				String[] data = new String[2];
				data[0] = url;
				data[1] = title;
				ScreenManager.postMessage(ScreenManager.POPUP_WEBDIALOG, data);
			} else if (s.equals("webview")) {
				ScreenManager.postMessage(ScreenManager.POPUP_WEBVIEW, url);
			}
			// Any non-empty parameter reaches here, so an unknown value such as zoom still reports
			// true without posting anything.
			return true;
		}
		return false;
	}

}
