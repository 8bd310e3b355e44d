package com.brivarel.engine.render.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * A short message shown as a toast.
 */
public class MToastDialog {

    /**
     * Must be called on a thread with a Looper, usually the UI thread.
     */
    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
