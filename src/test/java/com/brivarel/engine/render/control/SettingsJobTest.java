package com.brivarel.engine.render.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.brivarel.engine.render.core.MScreen;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.platform.Settings;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.testing.ShopApp;
import com.brivarel.util.RMSManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A font size chosen on the settings screen is kept when the user leaves it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    private ShopApp shop;

    @Before
    public void start() throws Exception {
        shop = new ShopApp();
    }

    @After
    public void stop() {
        shop.stop();
    }

    private static void spinners(View v, List<Spinner> out) {
        if (v instanceof Spinner) {
            out.add((Spinner) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            spinners(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void chosenFontIsSavedOnBack() throws Exception {
        Main main = shop.launch().get();
        ShopApp.waitFor("cmdsettings").onClick();
        ShopApp.settle();
        List<Spinner> found = new ArrayList<Spinner>();
        spinners(ScreenManager.getCurrent(), found);
        Spinner font = found.get(1);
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
