/*
 * Posts one status-bar notification that reopens the Main activity, carrying the title, the
 * message and a type in the intent extras, plus the url when one is given. Every call reuses
 * notification id 0, so a new pop replaces the one before it.
 */
package com.brivarel.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivarel.shop3135.entry.Main;
import com.brivarel.shop3135.entry.R;

public class NotificationUtil {
    /**
     * Stored under the "type" extra so Main can tell whether a "url" extra is present.
     */
    public static final int PAGE = 0;
    public static final int MESSAGE = 1;

    public static void pop(Context ctxt, String title, String message, String url) {
        // Posting needs a context, a title and a non-empty message; otherwise nothing happens.
        if (ctxt == null || title == null || message == null || message.equals("")) {
            return;
        }

        int type = NotificationUtil.MESSAGE;
        // A null or empty url keeps MESSAGE, so no "url" extra is put.
        if (url != null && !url.equals("")) {
            type = NotificationUtil.PAGE;
        }

        // My notification
        Notification noti = new Notification(R.drawable.icon, title,
                System.currentTimeMillis());
        noti.tickerText = message;
        noti.flags = Notification.FLAG_AUTO_CANCEL; // Display till user views
        noti.defaults = Notification.DEFAULT_SOUND;
        // Parentage
        NotificationManager mNM = (NotificationManager) ctxt.getSystemService(
                Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(ctxt, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Bundle mBundle = new Bundle();

        switch (type) {
        case NotificationUtil.PAGE:
            mBundle.putString("title", title);
            mBundle.putInt("type", NotificationUtil.PAGE);
            mBundle.putString("message", message);
            mBundle.putString("url", url);
            break;

        case NotificationUtil.MESSAGE:
        default:
            mBundle.putString("title", title);
            mBundle.putInt("type", NotificationUtil.MESSAGE);
            mBundle.putString("message", message);
            break;
        }

        intent.putExtras(mBundle);
        // Request code 0 with FLAG_UPDATE_CURRENT means an existing pending intent for Main gets
        // these new extras, so tapping an older notification still delivers the latest title and
        // message.
        PendingIntent pi = PendingIntent.getActivity(ctxt, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        noti.setLatestEventInfo(ctxt, title, message, pi);

        // The previous notification with id 0 is removed before this one is posted under the same
        // id.
        mNM.cancel(0);

        mNM.notify(0, noti);
    }
}
