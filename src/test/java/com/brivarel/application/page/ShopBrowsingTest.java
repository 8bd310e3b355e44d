package com.brivarel.application.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.parser.node.CWebText;
import com.brivarel.engine.render.core.MScreen;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.stubs.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The real engine loads the shop's home page from the server stand-in and follows a link. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowsingTest {

    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start("stubs/catalogue.txt", 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private static CWebElement waitFor(String id) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View screen = ScreenManager.getCurrent();
            Object doc = screen instanceof MScreen ? ((MScreen) screen).getRootComponent().getDocument() : null;
            CWebElement e = doc instanceof CWebDocument ? ((CWebDocument) doc).findFirstElement(id) : null;
            if (e != null) {
                return e;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no page with " + id);
    }

    @Test
    public void homePageLoadsAndItemLinkOpensItemPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Robolectric.buildActivity(Main.class).setup();

        assertEquals("悦淘小店", ((CWebText) waitFor("shopname")).getContent());
        assertTrue(waitFor("cover_i4").onClick());
        assertEquals("蓝牙耳机", ((CWebText) waitFor("itemname")).getContent());
        assertEquals("¥199.00", ((CWebText) waitFor("itemprice")).getContent());
    }
}
