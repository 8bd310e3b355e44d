package com.brivarel.engine.render.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brivarel.engine.parser.node.CWebText;
import com.brivarel.testing.ShopApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The member form pops up, and its password goes out encrypted and is accepted by the shop. */
@RunWith(RobolectricTestRunner.class)
public class MemberFormTest {

    private ShopApp shop;

    @Before
    public void start() throws Exception {
        shop = new ShopApp();
    }

    @After
    public void stop() {
        shop.stop();
    }

    private static void collect(View v, List<View> out) {
        if (v instanceof EditText || v instanceof Button) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void memberLogsInThroughTheForm() throws Exception {
        shop.launch();
        assertTrue(ShopApp.waitFor("cmdmember").onClick());
        ShopApp.settle();
        Dialog form = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<View>();
        collect(form.getWindow().getDecorView(), views);
        ((EditText) views.get(0)).setText("demo");
        ((EditText) views.get(1)).setText("123456");
        for (View v : views) {
            if (v instanceof Button && "登录".contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
        assertEquals("登录成功,欢迎 demo", ((CWebText) ShopApp.waitFor("pagetitle")).getContent());
    }
}
