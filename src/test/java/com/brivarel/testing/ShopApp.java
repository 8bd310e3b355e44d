package com.brivarel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.brivarel.application.service.ServiceManager;
import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.core.MScreen;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.stubs.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The app on a phone with a SIM, browsing the shop server stand-in through the JVM proxy. */
public class ShopApp {

    public final ShopServer server;

    public ShopApp() throws Exception {
        server = ShopServer.start("stubs/catalogue.txt", 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    private ActivityController<Main> activity;

    public ActivityController<Main> launch() {
        activity = Robolectric.buildActivity(Main.class).setup();
        return activity;
    }

    /** Closes the app, as the phone does when the user leaves it, and stops the server. */
    public void stop() {
        if (activity != null && !activity.get().isDestroyed()) {
            activity.pause().stop().destroy();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** The app's service side as at a first start (ServiceManager keeps one per process). */
    public static ServiceManager services() throws Exception {
        Field instance = ServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ServiceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Lets the main looper run for 50 ms of its clock: messages, and the frames that lay out views. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static boolean runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            settle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the app until the page on screen has an element with that id. */
    public static CWebElement waitFor(String id) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            settle();
            CWebDocument doc = document();
            CWebElement e = doc == null ? null : doc.findFirstElement(id);
            if (e != null) {
                return e;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no page with " + id);
    }

    /** The document of the page on the MScreen, or null. */
    public static CWebDocument document() {
        for (View v : new View[] {ScreenManager.getCurrent()}) {
            if (v instanceof MScreen && ((MScreen) v).getRootComponent() != null
                    && ((MScreen) v).getRootComponent().getDocument() instanceof CWebDocument) {
                return (CWebDocument) ((MScreen) v).getRootComponent().getDocument();
            }
        }
        return null;
    }
}
