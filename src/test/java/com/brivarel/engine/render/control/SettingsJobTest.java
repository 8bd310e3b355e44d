/*
 * Checks the settings screen that the home page's cmdsettings command opens. A font choice made in
 * its spinner must be stored when BACK leaves the screen. The page screen loses its surface while
 * settings is shown and gets it back on return. After that BACK, the page must answer the MENU key
 * with the system menu popup. The press helper sends a key down and up to the activity and then
 * settles.
 */
package com.brivarel.engine.render.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.Spinner;

import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.core.MScreen;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.engine.render.menu.SystemMenu;
import com.brivarel.platform.Settings;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.stubs.PhoneSurface;
import com.brivarel.testing.ShopApp;
import com.brivarel.util.RMSManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** A font size chosen on the settings screen is kept when the user leaves it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Rule
    public final ShopApp shop = new ShopApp();

    @Test
    public void chosenFontIsSavedOnBack() throws Exception {
        Main main = shop.launch().get();
        ShopApp.waitFor("cmdsettings").onClick();
        ShopApp.settle();
        // The font spinner is taken by position, as the second Spinner found on the settings
        // screen.
        Spinner font = ShopApp.views(ScreenManager.getCurrent(), Spinner.class).get(1);
        font.setSelection(1, true);
        ShopApp.settle();
        press(main, KeyEvent.KEYCODE_BACK);

        assertTrue(ScreenManager.getCurrent() instanceof MScreen);
        assertEquals(1, Settings.fontIndex);
        // The choice is also written to RMSManager record 7, whose first byte holds the index.
        assertEquals(1, RMSManager.get(7)[0]);
        // With index 1, mapFontSize leaves 18 and 15 unchanged.
        assertEquals(18, Settings.mapFontSize(18));
        assertEquals(15, Settings.mapFontSize(15));
    }

    /** Off the window the page loses its surface; back from the settings screen it gets one again and takes the MENU key. */
    @Test
    @Config(shadows = PhoneSurface.class)
    public void pageTakesKeysAfterSettings() throws Exception {
        Main main = shop.launch().get();
        CWebElement settings = ShopApp.waitFor("cmdsettings");
        // The shadow's holder lets the test create and destroy the screen's surface by hand, as
        // the window would.
        PhoneSurface.Holder surface = ((PhoneSurface) Shadow.extract(ScreenManager.getCurrent())).holder();
        surface.create(480, 800);
        settings.onClick();
        ShopApp.settle();
        // Destroying the surface while settings is shown stands for the page being off the window.
        surface.destroy();
        press(main, KeyEvent.KEYCODE_BACK);
        // The surface comes back before MENU so the page can take keys again.
        surface.create(480, 800);
        press(main, KeyEvent.KEYCODE_MENU);
        assertTrue(SystemMenu.getInstance().getPopupWindow().isShowing());
    }

    /**
     * Sends the keys through the activity itself, with no pause between presses.
     */
    private static void press(Main main, int key) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        ShopApp.settle();
    }
}
