/*
 * Drives the shop's pages with D-pad key events on a screen that has a surface from the
 * PhoneSurface shadow. One test opens a category page from a banner, moves the focus down twice
 * and presses centre to open the second item. The other hides a div with its 收起 row and checks
 * that DOWN from the sort list skips the hidden rows. The press helper spaces the keys out and
 * settles the app after each one, so the focus can be read at once.
 */
package com.brivarel.engine.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebText;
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

/** The D-pad moves the focus through a page's rows, and its centre key runs the focused row's command. */
@RunWith(RobolectricTestRunner.class)
public class KeyNavigationTest {

    /**
     * The rule whose launch methods start the shop for each test.
     */
    @Rule
    public final ShopApp shop = new ShopApp();

    @Test
    @Config(shadows = PhoneSurface.class)
    public void downTwiceAndCentreOpenTheSecondItem() throws Exception {
        MScreen screen = shop.launchWithSurface();
        ShopApp.waitFor("banner_c2").onClick();
        // The banner click loads a new document; its root is kept so the test can later check that
        // moving the focus does not replace the page.
        CWebDocument digital = (CWebDocument) ShopApp.waitFor("pagetitle").getRoot();
        assertEquals("数码", ((CWebText) digital.findFirstElement("pagetitle")).getContent());
        // The first DOWN gives the page a focused row, which must exist before the second DOWN can
        // be compared against it.
        press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        Component first = screen.getFocus();
        assertNotNull(first);
        press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNotSame(first, screen.getFocus());
        // Focus moves stay within the same document; only the centre key may load the item page.
        assertSame(digital, ShopApp.document());
        press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        // The item page names 移动电源, which shows that centre ran the command of the row focused by
        // the second DOWN.
        assertEquals("移动电源", ((CWebText) ShopApp.waitFor("itemname")).getContent());
    }

    /** After 收起, DOWN from the sort list passes over the hidden div's rows to 换一批. */
    @Test
    @Config(qualifiers = "w480dp-h2000dp", shadows = PhoneSurface.class)
    public void downPassesOverAHiddenDivsRows() throws Exception {
        Component hot = shop.launchToHotDiv();
        MScreen screen = (MScreen) ScreenManager.getCurrent();
        Component sort = (Component) ShopApp.waitFor("sortsel").getDisplay();
        // The rows are found by offset from the hot div's index, so the test depends on the page
        // placing them directly after the div.
        int at = hot.getParent().getComponentIndex(hot); // then 换一批, 收起, 展开
        Component change = hot.getParent().getComponent(at + 1);
        Component hide = hot.getParent().getComponent(at + 2);
        Component show = hot.getParent().getComponent(at + 3);
        screen.setFocus(hide);
        press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        // Waits until the div is hidden and the rows below it have moved up so far that 展开 lies
        // inside the div's old rectangle; only then does the layout reflect the hidden state.
        assertTrue(ShopApp.runUntil(() -> !hot.isVisible() && hot.getRealPosition().contains(show.getRealPosition().left, show.getRealPosition().top)));
        screen.setFocus(sort);
        press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN from the sort list must land on 换一批, which comes after the hidden div, so no row of
        // the div took the focus.
        assertSame(change, screen.getFocus());
    }

    /** Presses and releases the key as the phone does; MScreen drops a key that comes within 300 ms of the last. */
    private static void press(MScreen screen, int code) throws InterruptedException {
        // The 350 ms sleep is longer than that window, so each press counts even when presses
        // follow one another.
        Thread.sleep(350);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Settling lets focus changes and page loads started by the key finish before the caller
        // asserts.
        ShopApp.settle();
    }
}
