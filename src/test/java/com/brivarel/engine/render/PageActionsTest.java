/*
 * Exercises page actions end to end on a launched shop. It covers the settings command and a
 * purchase confirm dialog, hiding and showing a div by taps, and a fling after a pan. It also
 * covers the banner slider's next action with its drawn dots, and a map dialog's handling of
 * links. Tests reach elements by id through ShopApp and act on them by click, touch events, user
 * input codes or the ActionParser. They then settle the app and check the current screen, document
 * or dialog. The tests that tap, pan or draw use the PhoneSurface shadow so the screen has a
 * surface.
 */
package com.brivarel.engine.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivarel.engine.base.UserInput;
import com.brivarel.engine.parser.action.ActionParser;
import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebSection;
import com.brivarel.engine.parser.node.CWebSlider;
import com.brivarel.engine.parser.node.CWebText;
import com.brivarel.engine.render.control.CWebSliderDisplay;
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
import org.robolectric.shadows.ShadowDialog;

/** The page's actions (setting, confirm, visible, scroll, popup) and its pans do their work on the page and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {

    @Rule
    public final ShopApp shop = new ShopApp();

    @Test
    public void settingAndConfirmShowTheirScreenAndDialogAndKeepThePage() throws Exception {
        shop.launch();
        CWebDocument home = (CWebDocument) ShopApp.waitFor("shopname").getRoot();
        // onClick returns true when the element takes the click; the settings screen is current
        // only after the app settles.
        assertTrue(ShopApp.waitFor("cmdsettings").onClick());
        ShopApp.settle();
        assertTrue(ScreenManager.getCurrent() instanceof SettingScreen);
        // Going back must return to the same home document object, not a reload, with its content
        // as it was.
        ScreenManager.goBack();
        assertSame(home, ShopApp.document());
        assertEquals("悦淘小店", ((CWebText) home.findFirstElement("shopname")).getContent());

        home.findFirstElement("cover_i2").onClick();
        CWebDocument item = (CWebDocument) ShopApp.waitFor("buybutton").getRoot();
        assertTrue(item.findFirstElement("buybutton").onClick());
        ShopApp.settle();
        // The confirm action shows an AlertDialog, which Robolectric's shadow returns as the
        // latest dialog along with its message.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定购买针织开衫?", shadowOf(confirm).getMessage().toString());
        // While the dialog is open the item page stays current; only the positive button goes on
        // to submit.
        assertSame(item, ShopApp.document());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The order page title begins with the item name and a quantity of 1; only that prefix is
        // compared.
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
        // Tapping 收起 at its centre hides the div; the wait then checks that 展开 has moved up into
        // the div's old area.
        tap(screen, hide.getRealPosition());
        assertTrue(ShopApp.runUntil(() -> !hot.isVisible() && hot.getRealPosition().contains(show.getRealPosition().left, show.getRealPosition().top)));
        // This tap lands where the hidden div's rows used to be, so showing the div again proves
        // the tap reached 展开 and not a hidden row.
        tap(screen, show.getRealPosition());
        assertTrue(ShopApp.runUntil(hot::isVisible));
        // The pause lets delayed work from the taps run, so the final check would catch a page
        // load started by a tap that went to a div row.
        Thread.sleep(1000);
        ShopApp.settle();
        assertSame(home, ShopApp.document());
    }

    /** A page let go right after a pan goes on scrolling. */
    @Test
    @Config(shadows = PhoneSurface.class)
    public void releaseRightAfterAPanFlingsThePage() throws Exception {
        shop.launchWithSurface();
        // The component two levels above the shop name is the scrolling page area, and its
        // document holds the scroll position.
        Component section = ((Component) ShopApp.waitFor("shopname").getDisplay()).getParent().getParent();
        CWebSection page = (CWebSection) section.getDocument();
        // A vertical pan of 40 should scroll the page to -40; the pan is retried until it is
        // accepted and the position matches.
        assertTrue(ShopApp.runUntil(() -> section.handleUserInput(UserInput.GESTURE_VPAN, 40) && page.getScrollposition() == -40));
        section.handleUserInput(UserInput.GESTURE_PAN_RELEASE, 0);
        // With no further input, a position past -40 shows the release carried the scroll on.
        assertTrue(ShopApp.runUntil(() -> page.getScrollposition() < -40));
    }

    /** On the home page's upright banner, next moves one banner down, and the dots stand in the strip at its right. */
    @Test
    @Config(shadows = PhoneSurface.class)
    public void nextBannerMovesOneBanner() throws Exception {
        shop.launchWithSurface();
        CWebSliderDisplay banner = (CWebSliderDisplay) ShopApp.waitFor("banner").getDisplay();
        // Waits until the banner lays out at a content height of 100, one upright banner, which
        // the scroll check below relies on.
        assertTrue(ShopApp.runUntil(() -> banner.getContentHeight() == 100));
        // Runs the nextbanner action as if banner_c1 had issued it.
        ActionParser.getInstance().handle(ShopApp.waitFor("banner_c1"), "nextbanner");
        Thread.sleep(1000);
        ShopApp.settle();
        assertSame(ShopApp.document().findFirstElement("banner_c2").getDisplay(), banner.getCurChild());
        // Moving one banner down from the first gives a scroll position of -100, one banner's
        // height.
        assertEquals(-100, ((CWebSlider) banner.getDocument()).getScrollposition());

        // The bitmap is 300 by 100, so the pixel at (286, 50) is at mid-height, 14 pixels from the
        // right edge.
        Bitmap drawn = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        banner.onDrawBox(new Canvas(drawn));
        assertEquals(0xffff7f00, drawn.getPixel(286, 50)); // the middle dot, lit, in the strip
    }

    /** In the 店铺地图 dialog, a link to another site closes the dialog. */
    @Test
    public void mapLinkToAnotherSiteLeavesTheDialog() throws Exception {
        shop.launch();
        ((Component) ShopApp.waitFor("topmenu").getDisplay()).getComponent(2).getDocument().onClick(); // 更多
        ShopApp.settle();
        // Clicks the row whose text is 店铺地图 among the TextViews of the dialog opened by 更多.
        for (TextView row : ShopApp.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            if ("店铺地图".contentEquals(row.getText())) {
                row.performClick();
            }
        }
        ShopApp.settle();
        Dialog map = ShadowDialog.getLatestDialog();
        WebView web = ShopApp.views(map.getWindow().getDecorView(), WebView.class).get(0);
        // Asks the dialog's WebViewClient, as the WebView would, what to do with a link to another
        // host.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/");
        assertFalse(map.isShowing());
    }

    /**
     * Sends a down and an up 50 ms apart at the same centre point, so the screen reads them as a
     * tap rather than a pan.
     */
    private static void tap(MScreen screen, Rect at) {
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        ShopApp.settle();
    }
}
