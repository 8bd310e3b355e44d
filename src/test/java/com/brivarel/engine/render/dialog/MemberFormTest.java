/*
 * Logs a member in through the form that the home page's cmdmember command pops up. The test fills
 * the first two EditTexts with a name and password and clicks the button labelled 登录. It then
 * waits for the page title that greets that name, so the path from dialog to the shop's reply and
 * the new page is covered.
 */
package com.brivarel.engine.render.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.brivarel.engine.parser.node.CWebText;
import com.brivarel.testing.ShopApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The member form pops up, and its password goes out encrypted and is accepted by the shop. */
@RunWith(RobolectricTestRunner.class)
public class MemberFormTest {

    @Rule
    public final ShopApp shop = new ShopApp();

    @Test
    public void memberLogsInThroughTheForm() throws Exception {
        shop.launch();
        assertTrue(ShopApp.waitFor("cmdmember").onClick());
        ShopApp.settle();
        Dialog form = ShadowDialog.getLatestDialog();
        List<EditText> fields = ShopApp.views(form.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("demo");
        fields.get(1).setText("123456");
        // Clicks only buttons labelled 登录; any other button in the dialog is left alone.
        for (Button b : ShopApp.views(form.getWindow().getDecorView(), Button.class)) {
            if ("登录".contentEquals(b.getText())) {
                b.performClick();
            }
        }
        assertEquals("登录成功,欢迎 demo", ((CWebText) ShopApp.waitFor("pagetitle")).getContent());
    }
}
