package com.brivarel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.core.MScreen;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.stubs.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    public ActivityController<Main> launch() {
        return Robolectric.buildActivity(Main.class).setup();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Runs the app until the page on screen has an element with that id. */
    public static CWebElement waitFor(String id) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
