/*
 * Starts the Main activity with Robolectric and checks three start-up paths. First, the splash is
 * drawn from its image assets and later replaced by a document. Second, start-up works with no
 * device id, no mobile network and a connected Wi-Fi. Third, closing does not hang after the
 * render thread ended for lack of a surface. Each test waits with ShopApp.runUntil until the root
 * component holds a CWebDocument, then takes the activity down through pause, stop and destroy.
 */
package com.brivarel.shop3135.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.render.core.MScreen;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.oobe.OOBE;
import com.brivarel.platform.Settings;
import com.brivarel.stubs.PhoneSurface;
import com.brivarel.testing.ShopApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    @Test
    public void launchPaintsSplashFromAssetsThenShowsFirstPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        ActivityController<Main> launched = Robolectric.buildActivity(Main.class).setup();
        Main main = launched.get();

        MScreen screen = (MScreen) ScreenManager.getCurrent();
        // Right after setup the root component is the splash, painted below into a bitmap the size
        // of the screen.
        OOBE splash = (OOBE) screen.getRootComponent();
        int sw = Settings.getScreenWidth();
        int sh = Settings.getScreenHeight();
        Bitmap shot = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        splash.paint(new Canvas(shot));
        assertColour("oobe.png", 0xFFFFF4E0, shot.getPixel(5, 5));
        // Scales a logo position of 200 on an 854-pixel-tall layout to this screen; on an
        // 800-pixel screen that is 800*200/854 = 187 after integer division.
        int logoTop = sh * 200 / 854;
        assertColour("storeImage.png", 0xFFFF8800, shot.getPixel(sw / 2, logoTop + 60));
        // Twenty pixels above the logo's top is sampled against the shop background image, while
        // 60 below it was sampled against the store image.
        assertColour("oobe_shop_back.png", 0xFFFFD9A0, shot.getPixel(sw / 2, logoTop - 20));

        // OOBE's worker initialises the app; with no shop server here the first page is the error page
        assertTrue(ShopApp.runUntil(() -> screen.getRootComponent().getDocument() instanceof CWebDocument));
        // The activity must still be running after the page appears.
        assertFalse(main.isFinishing());
        launched.pause().stop().destroy();
    }

    /** A phone with no telephony and no mobile network, on Wi-Fi, starts like any other. */
    @Test
    public void startsWithoutTelephonyOnWifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null device id and no mobile network info leave telephony absent, while Wi-Fi is
        // reported connected.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<Main> launched = Robolectric.buildActivity(Main.class).setup();
        MScreen screen = (MScreen) ScreenManager.getCurrent();
        assertTrue(ShopApp.runUntil(() -> screen.getRootComponent().getDocument() instanceof CWebDocument));
        assertFalse(launched.get().isFinishing());
        launched.pause().stop().destroy();
    }

    /** A render thread that ended for lack of a surface (the page was off the window) does not hold up closing. */
    @Test
    @Config(shadows = PhoneSurface.class)
    public void closesAfterThePageLostItsSurface() throws Exception {
        ActivityController<Main> launched = Robolectric.buildActivity(Main.class).setup();
        MScreen screen = (MScreen) ScreenManager.getCurrent();
        PhoneSurface.Holder surface = ((PhoneSurface) Shadow.extract(screen)).holder();
        surface.create(480, 800);
        assertTrue(ShopApp.runUntil(() -> screen.getRootComponent().getDocument() instanceof CWebDocument));
        // Destroying the surface and then asking for a repaint lets the render thread find no
        // surface; the half-second sleep gives it time to end.
        surface.destroy();
        screen.repaint();
        Thread.sleep(500);
        // exit runs on a daemon thread with a 5 s join, so a hang fails the test without keeping
        // the JVM alive.
        Thread close = new Thread(screen::exit);
        close.setDaemon(true);
        close.start();
        close.join(5000);
        assertFalse(close.isAlive());
        launched.pause().stop().destroy();
    }

    /** The splash is scaled to the screen, which may shift a colour by a step or two. */
    private static void assertColour(String what, int expected, int actual) {
        // Compares the four bytes at shifts 0, 8, 16 and 24 (blue, green, red, alpha), each within
        // 3; for 0xFFFFF4E0 a blue byte from 0xDD to 0xE3 passes.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(what + ": " + Integer.toHexString(actual),
                    Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) <= 3);
        }
    }
}
