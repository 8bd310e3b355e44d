/*
 * Runs the widget services against the ShopApp feed, using the Phone.WidgetHost shadow.
 * WidgetContentService keeps the parsed feed in the static mWidget, which the UI services read.
 * Each test therefore clears that field and waits until it holds a feed whose first item has a
 * picture. Widgets are made through the AppWidgetManager shadow, and their views are read with
 * ShopApp.texts or clicked directly.
 */
package com.brivarel.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.brivarel.shop3135.entry.R;
import com.brivarel.stubs.Phone;
import com.brivarel.testing.ShopApp;
import com.brivarel.widget.quadWidgetProvider;
import com.brivarel.widget.singleWidgetProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The widget feed fills the single widget, and its next button steps to the next item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.WidgetHost.class)
public class WidgetJobTest {

    @Rule
    public final ShopApp shop = new ShopApp();

    @Test
    public void feedFillsTheWidgetAndNextStepsOn() throws Exception {
        ShopApp.services();
        // Cleared so that the wait below sees this run's feed, not one left by another test.
        WidgetContentService.mWidget = null;
        Robolectric.buildService(WidgetContentService.class).create().startCommand(0, 1);
        assertTrue(ShopApp.runUntil(() -> WidgetContentService.mWidget != null
                && WidgetContentService.mWidget.getItem(0).bitmap != null));
        WidgetContentService.CWebWidget feed = WidgetContentService.mWidget;
        // The feed's first item is a list, and its last two items are a bgtext and a text.
        assertEquals("list", feed.getItem(0).type);
        assertEquals("bgtext", feed.getItem(feed.getItemsNum() - 2).type);
        assertEquals("text", feed.getItem(feed.getItemsNum() - 1).type);

        AppWidgetManager awm = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(awm).createWidget(singleWidgetProvider.class, R.layout.brivarel_singlewidget_layout);
        ServiceController<singleWidgetUIService> ui = Robolectric.buildService(singleWidgetUIService.class).create();
        ui.startCommand(0, 1);
        // ShopApp.texts joins the view's texts with a bar, so the item's name, the price label and
        // the price must sit side by side. The full texts serve as the failure message.
        assertTrue(ShopApp.texts(shadowOf(awm).getViewFor(id)), ShopApp.texts(shadowOf(awm).getViewFor(id)).contains("碎花连衣裙|价格: |¥129.00"));

        // The next button's click starts a service, and the test hands that started intent to the
        // UI service itself.
        shadowOf(awm).getViewFor(id).findViewById(R.id.widget_tit_next).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(next);
        ui.withIntent(next).startCommand(0, 2);
        assertTrue(ShopApp.texts(shadowOf(awm).getViewFor(id)).contains("针织开衫"));
    }

    /** A second widget reloads the feed; the pictures that the first widget's service still shows stay usable. */
    @Test
    public void reloadKeepsThePicturesInUse() throws Exception {
        ShopApp.services();
        WidgetContentService.mWidget = null;
        ServiceController<WidgetContentService> content = Robolectric.buildService(WidgetContentService.class).create();
        content.startCommand(0, 1);
        assertTrue(ShopApp.runUntil(() -> WidgetContentService.mWidget != null
                && WidgetContentService.mWidget.getItem(0).bitmap != null));
        WidgetContentService.CWebWidget feed = WidgetContentService.mWidget;
        WidgetContentService.CWebWidgetItem shown = feed.getItem(0);
        // A second start command reloads the feed; the wait ends once mWidget holds a new object.
        content.startCommand(0, 2);
        assertTrue(ShopApp.runUntil(() -> WidgetContentService.mWidget != feed));
        // The item taken from the old feed stands for a picture a widget still shows, and the
        // reload must not recycle its bitmap.
        assertFalse(shown.bitmap.isRecycled());
    }

    /** Taking the last quad widget off, in a process started after both types were added, keeps the feed for the single widget. */
    @Test
    public void feedStaysForTheOtherWidgetType() throws Exception {
        ShopApp.services();
        AppWidgetManager awm = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(awm).createWidget(singleWidgetProvider.class, R.layout.brivarel_singlewidget_layout);
        WidgetContentService.links = 0; // as a new process counts
        new quadWidgetProvider().onDisabled(RuntimeEnvironment.getApplication());
        // Every service that onDisabled stops must be the quad UI service; stopping any other,
        // such as WidgetContentService, fails the test. The check also passes when nothing is
        // stopped.
        for (Intent stopped; (stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            assertEquals(quadWidgetUIService.class.getName(), stopped.getComponent().getClassName());
        }
    }
}
