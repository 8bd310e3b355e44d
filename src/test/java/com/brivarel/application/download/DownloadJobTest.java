/*
 * Downloads the shop's app package, starting from the home page, and checks the result through
 * Robolectric's notification shadow. Each test launches the app with the ShopApp rule, waits for
 * the element with id shopapp and clicks it. It then polls with ShopApp.runUntil until the first
 * notification reaches the state it expects. Content views are read by applying them to a new
 * FrameLayout and collecting their texts.
 */
package com.brivarel.application.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.brivarel.application.service.NotiActionService;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.platform.Settings;
import com.brivarel.testing.ShopApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shop's app package downloads to the download folder and its notification offers to install it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    @Rule
    public final ShopApp shop = new ShopApp();

    @Test
    public void downloadCompletesAndOffersTheInstall() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shop.launch();
        assertTrue(ShopApp.waitFor("shopapp").onClick());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(ShopApp.runUntil(() -> {
            List<Notification> all = shadowOf(nm).getAllNotifications();
            // Only the first notification is read, and its texts are searched for the text a
            // finished download shows.
            return !all.isEmpty() && ShopApp.texts(all.get(0).contentView.apply(app, new FrameLayout(app))).contains("下载完成");
        }));
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        // getSavedIntent gives the intent the pending intent was built from, so the install
        // request is checked without being sent.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI's path names the downloaded file. A length above zero shows that bytes were
        // written, and the path becomes the failure message.
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getPath(), apk.length() > 0);
    }

    /** Tapping the notification during the download cancels it: neither its file nor a finished notification stays. */
    @Test
    public void tappingTheNotificationCancelsTheDownload() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shop.launch();
        CWebElement icon = ShopApp.waitFor("shopapp");
        // The download folder is listed before the click, so the cancel can be checked to leave
        // the same files.
        List<String> before = files();
        assertTrue(icon.onClick());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(ShopApp.runUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty()
                && ShopApp.texts(shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app))).contains("下载中")));
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildService(NotiActionService.class, tap).create().startCommand(0, 1);
        // A fixed wait and then settle give the canceled download time to post a notification or
        // leave a file before the checks.
        Thread.sleep(2500);
        ShopApp.settle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(before, files());
    }

    private static List<String> files() {
        String[] names = new File(Settings.getFileUrl()).list();
        // list returns null when the folder does not exist; that counts as no files.
        if (names == null) {
            return new ArrayList<String>();
        }
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** With no way out, the download fails and its notification can be tapped. */
    @Test
    public void failedDownloadsNotificationCanBeTapped() throws Exception {
        shop.launch();
        CWebElement icon = ShopApp.waitFor("shopapp");
        // A port that was free a moment ago and now has nothing listening on it; it becomes the
        // HTTP proxy port.
        ServerSocket refused = new ServerSocket(0);
        refused.close();
        System.setProperty("http.proxyPort", String.valueOf(refused.getLocalPort()));
        assertTrue(icon.onClick());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(ShopApp.runUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty()
                && shadowOf(nm).getAllNotifications().get(0).icon == android.R.drawable.stat_sys_warning));
        // The only check here is that sending the content intent does not throw.
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
    }
}
