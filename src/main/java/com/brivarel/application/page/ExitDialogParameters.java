/*
 * Sets up an alert dialog with a confirmation message and a negative button; confirming posts the
 * exit-program message to ScreenManager.
 */
package com.brivarel.application.page;

import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.engine.render.dialog.MAlertDialogParameters;

public class ExitDialogParameters extends MAlertDialogParameters{
	public ExitDialogParameters(){
		super();
		message = "您确定退出吗 ？";
		showNegativeButton = true;
	}
	
	@Override
	public boolean onPositiveButton(){
		ScreenManager.postMessage(ScreenManager.EXIT_PROGRAM);
		return true;
	}
	
}
