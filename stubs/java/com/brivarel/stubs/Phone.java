/*
 * STAND-IN for the phone: the system side that Robolectric leaves to its caller. Not part of the
 * app and not run by the tests; the README's start command runs it:
 *
 *     mvn -B test -Dtest=Phone [-Dphone.script=FILE]
 *
 * It starts the shop server stand-in (ShopServer) and points the JVM's proxy settings at it,
 * launches .Main from the launcher through its real lifecycle, gives SurfaceViews a surface
 * (PhoneSurface), runs what the app asks of the system (services, PendingIntents, other apps'
 * activities, alarms, notifications, the two home-screen widgets, the network switch) and drives the
 * app with a script of user steps, one a line (stubs/example.script without -Dphone.script):
 *
 *   wait MS | tap X Y | hold X Y | drag X1 Y1 X2 Y2 | press TEXT | type TEXT | shot NAME
 *   key MENU|BACK|DPAD_UP|DPAD_DOWN|DPAD_LEFT|DPAD_RIGHT|DPAD_CENTER
 *   widget single|quad | widget-press N TEXT-or-ID | alarms | notification N
 *   push TITLE|URL|TEXT | net off|on | restart | log
 *
 * Screenshots go to target/shots/NAME.png.
 */
package com.brivarel.stubs;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivarel.shop3135.entry.Main;
import com.brivarel.shop3135.entry.R;
import com.brivarel.widget.quadWidgetProvider;
import com.brivarel.widget.singleWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h570dp-hdpi", shadows = {PhoneSurface.class, Phone.WidgetHost.class, Phone.Browser.class})
public class Phone {

    /** The home screen's widget host: the RemoteViews a provider's services push are shown. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @RealObject
        private AppWidgetManager manager;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(manager.getAppWidgetIds(provider), views);
        }
    }

    /** A WebView takes the focus as other views do; Robolectric's WebView provider refuses it. */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        @RealObject
        private WebView view;

        @ForType(ViewGroup.class)
        interface Focus {
            @Direct
            boolean requestFocus(int direction, Rect previouslyFocusedRect);
        }

        @Implementation
        protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            return reflector(Focus.class, view).requestFocus(direction, previouslyFocusedRect);
        }
    }

    private Context app;
    private ShopServer server;
    private int refusedPort;
    private ActivityController<Main> activity;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();
    private final List<Integer> widgets = new ArrayList<Integer>();
    private final List<String> startedActivities = new ArrayList<String>();
    /** The SurfaceViews that have a surface, attached or not. */
    private final List<SurfaceView> surfaced = new ArrayList<SurfaceView>();
    /** Other apps' activities that cover .Main, bottom first. */
    private final List<String> covering = new ArrayList<String>();
    private int startId;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ShopServer.start("stubs/catalogue.txt", 0);
        ServerSocket closed = new ServerSocket(0);
        refusedPort = closed.getLocalPort();
        closed.close();
        network(true);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Fixed values, so every run presents the same phone identity.
        shadowOf(tm).setDeviceId("860000000003135");
        shadowOf(tm).setLine1Number("13800000000");
        ShadowAlarmManager.setAutoSchedule(false);
        // A Spinner tells its listener of a new selection once laid out, with the item's view, as Android does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            launch(null);
            String script = System.getProperty("phone.script", "stubs/example.script");
            for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    System.out.println("phone> " + line);
                    step(line);
                    pump();
                }
            }
        } finally {
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "wait":
                run(Long.parseLong(arg));
                break;
            case "tap":
            case "hold": {
                String[] xy = arg.split("\\s+");
                touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), w[0].equals("hold"));
                break;
            }
            case "drag": {
                String[] xy = arg.split("\\s+");
                drag(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), Float.parseFloat(xy[2]), Float.parseFloat(xy[3]));
                break;
            }
            case "press":
                press(top(), arg);
                break;
            case "key": {
                int code = KeyEvent.class.getField("KEYCODE_" + arg.toUpperCase()).getInt(null);
                // While another app's activity covers .Main, every key except BACK is dropped,
                // unlike Android, which delivers it to the covering app; BACK only removes the top
                // entry, and .Main restarts once none is left.
                if (!covering.isEmpty()) {
                    if (code == KeyEvent.KEYCODE_BACK) {
                        System.out.println("phone: closed " + covering.remove(covering.size() - 1));
                        if (covering.isEmpty()) {
                            activity.restart().resume();
                        }
                    }
                    break;
                }
                View root = top();
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            }
            case "type": {
                View focus = top().findFocus();
                // The typed text is appended to the focused EditText directly, with no key events,
                // unlike a phone's keyboard; as a result, key listeners on the field are not
                // called.
                if (focus instanceof EditText) {
                    ((EditText) focus).append(arg);
                } else {
                    System.out.println("phone: no text field has the focus");
                }
                break;
            }
            case "shot":
                shot(arg);
                break;
            case "widget":
                addWidget(arg.equals("quad") ? quadWidgetProvider.class : singleWidgetProvider.class,
                        arg.equals("quad") ? R.layout.brivarel_quadwidget_layout : R.layout.brivarel_singlewidget_layout);
                break;
            case "widget-press": {
                String[] a = arg.split("\\s+", 2);
                View v = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgets.get(Integer.parseInt(a[0]) - 1));
                View target = find(v, a[1]);
                while (target != null && !target.hasOnClickListeners()) {
                    target = target.getParent() instanceof View ? (View) target.getParent() : null;
                }
                if (target != null) {
                    target.performClick();
                } else {
                    System.out.println("phone: nothing to press for " + a[1]);
                }
                break;
            }
            case "alarms": {
                ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
                // Every scheduled alarm fires at once, whatever its trigger time, unlike Android,
                // which fires each one when it falls due; setAutoSchedule(false) in run keeps them
                // from firing on their own.
                for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
                    alarms.fireAlarm(alarm);
                }
                break;
            }
            case "notification": {
                int k = Integer.parseInt(arg) - 1;
                if (k < 0 || k >= notifications().size()) {
                    System.out.println("phone: no notification " + arg);
                    break;
                }
                StatusBarNotification n = notifications().get(k);
                if (n.getNotification().contentIntent != null) {
                    n.getNotification().contentIntent.send();
                }
                if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(n.getTag(), n.getId());
                }
                break;
            }
            case "push": {
                String[] p = arg.split("\\|", 3);
                server.push(p[0], p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : "");
                break;
            }
            case "net":
                network(arg.equals("on"));
                break;
            case "restart":
                if (activity != null && !activity.get().isDestroyed()) {
                    close();
                }
                covering.clear();
                launch(null);
                break;
            case "log":
                log();
                break;
            default:
                System.out.println("phone: unknown step " + line);
        }
    }

    // ---------------------------------------------------------------- the system side

    /** Launches .Main as the launcher does, or with the intent that is delivered to it. */
    private void launch(Intent intent) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Main.class);
        }
        activity = Robolectric.buildActivity(Main.class, intent).setup();
    }

    /**
     * Takes .Main through the rest of its lifecycle; covered by another app, it is already stopped.
     * Its window, and with it each surface, is gone before it is destroyed.
     */
    private void close() {
        if (covering.isEmpty()) {
            activity.pause().stop();
        }
        for (SurfaceView v : new ArrayList<SurfaceView>(surfaced)) {
            surfaced.remove(v);
            ((PhoneSurface) Shadow.extract(v)).holder().destroy();
        }
        activity.destroy();
    }

    /** Lets the app's threads and its main looper run for ms milliseconds. */
    private void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pump();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs what the app asked of the system since the last call. */
    private void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication sa = shadowOf((android.app.Application) app);
        Intent i;
        while ((i = sa.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(className(i));
            if (c != null) {
                c.destroy();
            }
        }
        while ((i = sa.getNextStartedService()) != null) {
            startService(i);
        }
        for (Class<?> cls : new ArrayList<Class<?>>(services.keySet())) {
            if (shadowOf(services.get(cls).get()).isStoppedBySelf()) {
                services.remove(cls).destroy();
            }
        }
        while ((i = sa.getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(Main.class.getName())) {
                if (activity == null || activity.get().isFinishing() || activity.get().isDestroyed()) {
                    launch(i);
                } else {
                    activity.newIntent(i);
                    if (!covering.isEmpty()) {
                        covering.clear();
                        activity.restart().resume();
                    }
                }
            } else if (i.getAction() != null || i.getComponent() != null) { // an empty intent opens nothing
                // The other app's activity is never run, only recorded by its action, data, type
                // and extras, with .Main stopped beneath it; Android would start that app.
                String name = i.getAction() + " " + i.getData() + (i.getType() == null ? "" : " " + i.getType())
                        + (i.getExtras() == null ? "" : " " + i.getExtras());
                startedActivities.add(name);
                if (covering.isEmpty() && activity != null && !activity.get().isDestroyed()) {
                    activity.pause().stop();
                }
                covering.add(name);
            }
        }
        if (activity != null && activity.get().isFinishing() && !activity.get().isDestroyed()) {
            close();
        }
        for (View root : roots()) {
            surfaces(root);
        }
        for (SurfaceView v : new ArrayList<SurfaceView>(surfaced)) {
            surfaces(v);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<?> className(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (Exception e) {
            return null;
        }
    }

    /** Creates and starts a service; later intents go to the same instance. */
    @SuppressWarnings("unchecked")
    private void startService(Intent i) {
        Class<?> cls = className(i);
        if (cls == null || !Service.class.isAssignableFrom(cls)) {
            return;
        }
        ServiceController<? extends Service> c = services.get(cls);
        if (c == null) {
            c = Robolectric.buildService((Class<Service>) cls, i).create();
            services.put(cls, c);
        }
        // The start id grows by one per call across all services, whereas Android counts start ids
        // separately for each service; the flags are always 0.
        c.withIntent(i).startCommand(0, ++startId);
    }

    /** Gives laid-out SurfaceViews their surface, and takes it from detached ones. */
    private void surfaces(View v) {
        if (v instanceof SurfaceView && Shadow.extract(v) instanceof PhoneSurface) {
            PhoneSurface.Holder h = ((PhoneSurface) Shadow.extract(v)).holder();
            boolean shown = v.isAttachedToWindow() && v.getWidth() > 0 && v.getWindowVisibility() == View.VISIBLE;
            if (shown && !h.isCreated()) {
                surfaced.add((SurfaceView) v);
                h.create(v.getWidth(), v.getHeight());
            } else if (!shown && h.isCreated()) {
                surfaced.remove(v);
                h.destroy();
            }
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                surfaces(((ViewGroup) v).getChildAt(k));
            }
        }
    }

    /** The windows on the screen, bottom first. */
    @SuppressWarnings("unchecked")
    private static List<View> roots() {
        try {
            Object wmg = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = wmg.getClass().getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> all = new ArrayList<View>((List<View>) f.get(wmg));
            List<View> shown = new ArrayList<View>();
            for (View v : all) {
                if (v.isAttachedToWindow() && v.getWindowVisibility() == View.VISIBLE) {
                    shown.add(v);
                }
            }
            return shown;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private View top() {
        List<View> r = roots();
        return r.isEmpty() ? activity.get().getWindow().getDecorView() : r.get(r.size() - 1);
    }

    private void touch(float x, float y, boolean hold) throws Exception {
        View root = top();
        int[] at = place(root);
        x -= at[0];
        y -= at[1];
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        long up = down + (hold ? ViewConfiguration.getLongPressTimeout() + 200 : 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(up - down));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        run(300);
    }

    /** A finger put down at (x1, y1), moved to (x2, y2) in steps of 10 pixels every 20 ms, and lifted. */
    private void drag(float x1, float y1, float x2, float y2) throws Exception {
        View root = top();
        int[] at = place(root);
        x1 -= at[0];
        y1 -= at[1];
        x2 -= at[0];
        y2 -= at[1];
        int steps = Math.max(1, (int) (Math.hypot(x2 - x1, y2 - y1) / 10));
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int k = 1; k <= steps; k++) {
            run(20);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * k / steps, y1 + (y2 - y1) * k / steps, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        run(300);
    }

    private void press(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            System.out.println("phone: nothing shows " + text);
            return;
        }
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getParent() instanceof Spinner) {
                ((Spinner) p.getParent()).performClick();
                return;
            }
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                // The item click is called directly, with no touch events, so the list's own touch
                // handling does not run.
                return;
            }
            if (p.hasOnClickListeners() || p.isClickable()) {
                p.performClick();
                return;
            }
        }
    }

    /** The shown view whose text, or id name, is the given one. */
    private static View find(View v, String what) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && what.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v.getId() > 0) {
            try {
                if (v.getResources().getResourceEntryName(v.getId()).equals(what)) {
                    return v;
                }
            } catch (Exception e) {
                // an id with no name
            }
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View f = find(((ViewGroup) v).getChildAt(k), what);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private void addWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        boolean first = awm.getAppWidgetIds(new ComponentName(app, provider)).length == 0;
        int id = shadowOf(awm).createWidget(provider, layout);
        widgets.add(id);
        AppWidgetProvider p = shadowOf(awm).getAppWidgetProviderFor(id);
        if (first) {
            p.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, provider));
        }
        System.out.println("phone: widget " + widgets.size() + " added");
    }

    /** Switches the phone's network: both the connectivity state and the way out. */
    private void network(boolean on) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Turning the network off points the proxy at a port that was opened and then closed, so
        // connections are refused at once, rather than failing for lack of a network as they would
        // on a phone.
        System.setProperty("http.proxyPort", String.valueOf(on ? server.getPort() : refusedPort));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, on, state);
        shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, on, state));
    }

    private List<StatusBarNotification> notifications() {
        List<StatusBarNotification> list = new ArrayList<StatusBarNotification>();
        for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            list.add(n);
        }
        return list;
    }

    // ---------------------------------------------------------------- what the user sees

    /** Writes what the screen shows: the windows, bottom first, with their surfaces. */
    private void shot(String name) throws Exception {
        // The screenshot is the size of .Main's window and shows no status or navigation bar,
        // unlike a phone's screenshot.
        View base = activity.get().getWindow().getDecorView();
        int w = base.getWidth();
        int h = base.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        for (View root : roots()) {
            if (root != base && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    c.drawColor(((int) (lp.dimAmount * 255)) << 24);
                }
            }
            int[] at = place(root);
            c.save();
            c.translate(at[0], at[1]);
            root.draw(c);
            drawSurfaces(c, root);
            c.restore();
        }
        File dir = new File("target/shots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream fos = new FileOutputStream(file);
        out.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        System.out.println("phone: screenshot " + file.getPath());
    }

    /** Where a window stands on the screen: the app's own at the corner, another by its gravity and offsets. */
    private int[] place(View root) {
        View base = activity.get().getWindow().getDecorView();
        if (root == base || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return new int[2];
        }
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        int w = base.getWidth();
        int h = base.getHeight();
        int g = lp.gravity == 0 ? Gravity.CENTER : lp.gravity;
        int hg = g & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vg = g & Gravity.VERTICAL_GRAVITY_MASK;
        return new int[] {
            hg == Gravity.LEFT ? lp.x : hg == Gravity.RIGHT ? w - root.getWidth() - lp.x : (w - root.getWidth()) / 2 + lp.x,
            vg == Gravity.TOP ? lp.y : vg == Gravity.BOTTOM ? h - root.getHeight() - lp.y : (h - root.getHeight()) / 2 + lp.y};
    }

    private void drawSurfaces(Canvas c, View v) {
        if (v instanceof SurfaceView && Shadow.extract(v) instanceof PhoneSurface) {
            Bitmap shown = ((PhoneSurface) Shadow.extract(v)).holder().shown();
            if (shown != null) {
                int[] at = new int[2];
                v.getLocationInWindow(at);
                c.drawBitmap(shown, at[0], at[1], null);
            }
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                drawSurfaces(c, ((ViewGroup) v).getChildAt(k));
            }
        }
    }

    private void log() {
        View top = top();
        if (activity == null || top != activity.get().getWindow().getDecorView()) {
            List<String> texts = new ArrayList<String>();
            texts(top, texts);
            System.out.println("log: window " + texts);
        }
        System.out.println("log: toast " + ShadowToast.getTextOfLatestToast());
        for (StatusBarNotification n : notifications()) {
            Notification no = n.getNotification();
            List<String> texts = new ArrayList<String>();
            if (no.contentView != null) {
                texts(no.contentView.apply(app, new FrameLayout(app)), texts);
            }
            System.out.println("log: notification " + n.getId() + " " + no.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + no.extras.getCharSequence(Notification.EXTRA_TEXT) + " " + no.tickerText + " " + texts);
        }
        for (String a : startedActivities) {
            System.out.println("log: started " + a);
        }
        for (int k = 0; k < widgets.size(); k++) {
            List<String> texts = new ArrayList<String>();
            texts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgets.get(k)), texts);
            System.out.println("log: widget " + (k + 1) + " " + texts);
        }
        if (activity != null) {
            Activity a = activity.get();
            System.out.println("log: activity " + (a.isDestroyed() ? "closed" : "running"));
        }
        if (!covering.isEmpty()) {
            System.out.println("log: on top " + covering.get(covering.size() - 1));
        } else if (activity != null && !activity.get().isDestroyed()) {
            System.out.println("log: on top " + Main.class.getName());
        }
    }

    private static void texts(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add((v instanceof Button ? "[" : "") + ((TextView) v).getText() + (v instanceof Button ? "]" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                texts(((ViewGroup) v).getChildAt(k), out);
            }
        }
    }
}
