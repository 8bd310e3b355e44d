package com.brivarel.engine.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebText;
import com.brivarel.engine.render.control.SettingScreen;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.testing.ShopApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The setting and confirm actions open their screen and dialog, and the page stays. */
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
}
