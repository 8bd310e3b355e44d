package com.brivarel.engine.render.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.Spinner;

import com.brivarel.engine.render.core.MScreen;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.platform.Settings;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.testing.ShopApp;
import com.brivarel.util.RMSManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Spinner font = ShopApp.views(ScreenManager.getCurrent(), Spinner.class).get(1);
        font.setSelection(1, true);
        ShopApp.settle();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShopApp.settle();

        assertTrue(ScreenManager.getCurrent() instanceof MScreen);
        assertEquals(1, Settings.fontIndex);
        assertEquals(1, RMSManager.get(7)[0]);
        assertEquals(18, Settings.mapFontSize(18));
        assertEquals(15, Settings.mapFontSize(15));
    }
}
