/*
 * Runs NotificationService against the ShopApp server's push feed and checks what it posts through
 * the notification shadow. Each test queues a push on shop.server and drives the service with
 * startCommand. posted then waits for exactly one notification with the expected title and returns
 * the intent behind it. The second test opens that intent in a newly launched Main after the first
 * activity was destroyed, and checks that the page survives leaving the app and coming back.
 */
package com.brivarel.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brivarel.engine.render.core.Component;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.stubs.PhoneSurface;
import com.brivarel.testing.ShopApp;
import com.brivarel.util.NotificationUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** NotificationService polls the push feed and posts its notifications: a page one, then a message one. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Rule
    public final ShopApp shop = new ShopApp();

    /**
     * Waits for exactly one notification whose title extra equals title; String.valueOf keeps a
     * missing title from throwing.
     */
    private static Intent posted(String title) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(ShopApp.runUntil(() -> shadowOf(nm).getAllNotifications().size() == 1
                && title.equals(String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE)))));
        return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void polledNotificationsArePosted() throws Exception {
        ShopApp.services();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        shop.server.push("新品上架", "http://mobile.example/item?id=i1", "碎花连衣裙到货");
        // The first push is expected after two start commands, while the second push below needs
        // only one more.
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        Intent page = posted("新品上架");
        assertEquals(NotificationUtil.PAGE, page.getIntExtra("type", -1));
        assertEquals("http://mobile.example/item?id=i1", page.getStringExtra("url"));

        // An empty address makes this push a MESSAGE notification that carries its text, not a
        // PAGE one.
        shop.server.push("店铺公告", "", "本周六店休");
        service.startCommand(0, 3);
        Intent message = posted("店铺公告");
        assertEquals(NotificationUtil.MESSAGE, message.getIntExtra("type", -1));
        assertEquals("本周六店休", message.getStringExtra("message"));
    }

    /**
     * A page notification opened on a closed app shows its page, also when the page comes before the screen's surface,
     * and the page is still there when the user comes back to the app.
     */
    @Test
    @Config(shadows = PhoneSurface.class)
    public void pageNotificationOpensOnAClosedApp() throws Exception {
        ActivityController<Main> closed = shop.launch();
        ShopApp.waitFor("shopname");
        // The first activity is taken through destroy, so the notification opens on a closed app.
        closed.pause().stop().destroy();
        ShopApp.services();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        shop.server.push("新品上架", "http://mobile.example/item?id=i5", "移动电源到货");
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        ActivityController<Main> opened = shop.launch(posted("新品上架"));
        Component name = (Component) ShopApp.waitFor("itemname").getDisplay();
        ((PhoneSurface) Shadow.extract(ScreenManager.getCurrent())).holder().create(480, 800);
        // The item element exists before the 480 by 800 surface is created. An empty real position
        // means it is not laid out, and the wait ends once the surface has given it one.
        assertTrue(ShopApp.runUntil(() -> !name.getRealPosition().isEmpty()));

        // the user leaves the app and comes back to the same page
        View shown = ScreenManager.getCurrent();
        // A full pause, stop, restart and resume cycle must bring back the same view and the same
        // display component, not new ones.
        opened.pause().stop().restart().resume();
        ShopApp.settle();
        assertSame(shown, ScreenManager.getCurrent());
        assertSame(name, ShopApp.waitFor("itemname").getDisplay());
    }
}
