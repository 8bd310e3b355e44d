/*
 * Alert parameters for a network error: the positive button opens the system wireless settings,
 * and the negative button posts the program-exit message.
 */
package com.brivarel.engine.render.dialog;

import android.content.Intent;
import android.provider.Settings;

import com.brivarel.engine.render.core.ScreenManager;

public class NetworkDialogParameters extends MAlertDialogParameters {

    public NetworkDialogParameters() {
        message = "网络错误，请检查当前网络。";
        positiveButtonName = "设置";
        negativeButtonName = "退出";
        showNegativeButton = true;
    }

    @Override
    public boolean onNegativeButton() {
        // Exit is requested through ScreenManager's message queue rather than by finishing here.
        ScreenManager.postMessage(ScreenManager.EXIT_PROGRAM);
        return true;
    }

    @Override
    public boolean onPositiveButton() {
        // Started from ScreenManager's main app activity.
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        ScreenManager.getMainApp().startActivity(intent);
        return true;
    }
}
