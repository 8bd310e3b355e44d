package com.brivarel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivarel.application.service.ServiceManager;
import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.core.Component;
import com.brivarel.engine.render.core.MScreen;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.platform.Settings;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.stubs.PhoneSurface;
import com.brivarel.stubs.ShopServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app on a phone with a SIM, browsing the shop server stand-in through the JVM proxy: a rule
 * that starts the server before a test, and closes the app and stops the server after it.
 */
public class ShopApp extends ExternalResource {

    public ShopServer server;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the server take any free port, which getPort reads back.
        server = ShopServer.start("stubs/catalogue.txt", 0);
        // HttpURLConnection follows these JVM-wide properties, so whatever host the app asks for,
        // its requests go to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Context app = RuntimeEnvironment.getApplication();
        // A device id makes the telephony service report a phone with a SIM.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    private ActivityController<Main> activity;

    public ActivityController<Main> launch() {
        return launch(null);
    }

    /** Starts .Main with that intent (null: as the launcher does). */
    public ActivityController<Main> launch(Intent intent) {
        // setup takes the activity through create, start and resume until it is visible.
        activity = Robolectric.buildActivity(Main.class, intent).setup();
        return activity;
    }

    /** Starts the app as the launcher does, with a surface as big as its screen; returns that screen. */
    public MScreen launchWithSurface() {
        launch();
        MScreen screen = (MScreen) ScreenManager.getCurrent();
        ((PhoneSurface) Shadow.extract(screen)).holder().create(screen.getWidth(), screen.getHeight());
        return screen;
    }

    /**
     * Starts the app, as at a first start, on the 480 x 2000 screen that the test's qualifiers give,
     * with its surface, and runs it until the home page's hot div is laid out to its full height.
     * Returns that div; its next three siblings are 换一批, 收起 and 展开.
     */
    public Component launchToHotDiv() throws Exception {
        Settings.setScreenHeight(0); // so the page's section is as high as this screen
        launch();
        ((PhoneSurface) Shadow.extract(ScreenManager.getCurrent())).holder().create(480, 2000);
        Component hot = (Component) waitFor("hotdiv").getDisplay();
        // The siblings at +1, +2 and +3 are 换一批, 收起 and 展开.
        int at = hot.getParent().getComponentIndex(hot);
        Component hide = hot.getParent().getComponent(at + 2);
        Component show = hot.getParent().getComponent(at + 3);
        // The div counts as fully laid out once it reaches down to 200 above 收起's top, measured at
        // 展开's left edge.
        if (!runUntil(() -> hot.getRealPosition().contains(show.getRealPosition().left, hide.getRealPosition().top - 200))) {
            throw new AssertionError("the hot div is not laid out");
        }
        return hot;
    }

    @Override
    protected void after() {
        // Skips a test that never launched the app or that destroyed it itself.
        if (activity != null && !activity.get().isDestroyed()) {
            activity.pause().stop();
            // as on a phone, the stopped app's window and its surface go before it is destroyed
            View screen = ScreenManager.getCurrent();
            if (screen != null && Shadow.extract(screen) instanceof PhoneSurface) {
                ((PhoneSurface) Shadow.extract(screen)).holder().destroy();
            }
            activity.destroy();
        }
        // Cleared so that later tests in the same JVM do not go through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** The app's service side as at a first start (ServiceManager keeps one per process). */
    public static ServiceManager services() throws Exception {
        // Reflection clears the private singleton, so getInstance builds a new one with this
        // test's application.
        Field instance = ServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ServiceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The views of that type below the given one, in order. */
    public static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        // Depth-first, parent before children, with the given view itself included.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    /** The texts the views below the given one show, each followed by '|'. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        for (TextView t : views(v, TextView.class)) {
            b.append(t.getText()).append('|');
        }
        return b.toString();
    }

    /** Lets the main looper run for 50 ms of its clock: messages, and the frames that lay out views. */
    public static void settle() {
        // idleFor moves the looper's clock on by 50 ms and runs what falls due, without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static boolean runUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms on the looper clock make ten seconds; the real sleep lets the app's
        // own threads run meanwhile.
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
            // Same bound as runUntil, but this throws instead of returning false.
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
        // instanceof also rejects a null current screen.
        for (View v : new View[] {ScreenManager.getCurrent()}) {
            if (v instanceof MScreen && ((MScreen) v).getRootComponent() != null
                    && ((MScreen) v).getRootComponent().getDocument() instanceof CWebDocument) {
                return (CWebDocument) ((MScreen) v).getRootComponent().getDocument();
            }
        }
        return null;
    }
}
