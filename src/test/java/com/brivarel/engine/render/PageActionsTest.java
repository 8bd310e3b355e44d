package com.brivarel.engine.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebText;
import com.brivarel.engine.render.control.SettingScreen;
import com.brivarel.engine.render.core.Component;
import com.brivarel.engine.render.core.MScreen;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.stubs.PhoneSurface;
import com.brivarel.testing.ShopApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The setting, confirm and visible actions open their screen and dialog or show and hide a div, and the page stays. */
@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {

    @Rule
    public final ShopApp shop = new ShopApp();

    @Test
    public void settingAndConfirmShowTheirScreenAndDialogAndKeepThePage() throws Exception {
        shop.launch();
        CWebDocument home = (CWebDocument) ShopApp.waitFor("shopname").getRoot();
        assertTrue(ShopApp.waitFor("cmdsettings").onClick());
        ShopApp.settle();
        assertTrue(ScreenManager.getCurrent() instanceof SettingScreen);
        ScreenManager.goBack();
        assertSame(home, ShopApp.document());
        assertEquals("悦淘小店", ((CWebText) home.findFirstElement("shopname")).getContent());

        home.findFirstElement("cover_i2").onClick();
        CWebDocument item = (CWebDocument) ShopApp.waitFor("buybutton").getRoot();
        assertTrue(item.findFirstElement("buybutton").onClick());
        ShopApp.settle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定购买针织开衫?", shadowOf(confirm).getMessage().toString());
        assertSame(item, ShopApp.document());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(((CWebText) ShopApp.waitFor("pagetitle")).getContent().startsWith("订单已提交: 针织开衫 x 1"));
    }

    /** A div hidden by 收起 takes no tap: a tap on 展开, now where the div's rows were, shows it again. */
    @Test
    @Config(qualifiers = "w480dp-h2000dp", shadows = PhoneSurface.class)
    public void hiddenDivTakesNoTap() throws Exception {
        Component hot = shop.launchToHotDiv();
        MScreen screen = (MScreen) ScreenManager.getCurrent();
        CWebDocument home = ShopApp.document();
        int at = hot.getParent().getComponentIndex(hot); // then 换一批, 收起, 展开
        Component hide = hot.getParent().getComponent(at + 2);
        Component show = hot.getParent().getComponent(at + 3);
        tap(screen, hide.getRealPosition());
        assertTrue(ShopApp.runUntil(() -> !hot.isVisible() && hot.getRealPosition().contains(show.getRealPosition().left, show.getRealPosition().top)));
        tap(screen, show.getRealPosition());
        assertTrue(ShopApp.runUntil(hot::isVisible));
        Thread.sleep(1000);
        ShopApp.settle();
        assertSame(home, ShopApp.document());
    }

    private static void tap(MScreen screen, Rect at) {
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        ShopApp.settle();
    }
}
