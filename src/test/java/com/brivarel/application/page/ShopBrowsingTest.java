/*
 * Launches the app against ShopServer and finds elements by id through ShopApp.waitFor. It checks
 * the home page's shop name and an item page opened from a cover. It also follows a link to an old
 * address and checks which address the new page records.
 */
package com.brivarel.application.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebText;
import com.brivarel.stubs.ShopServer;
import com.brivarel.testing.ShopApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The real engine loads the shop's home page from the server stand-in and follows a link. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowsingTest {

    @Rule
    public final ShopApp shop = new ShopApp();

    @Test
    public void homePageLoadsAndItemLinkOpensItemPage() throws Exception {
        shop.launch();
        assertEquals("悦淘小店", ((CWebText) ShopApp.waitFor("shopname")).getContent());
        assertTrue(ShopApp.waitFor("cover_i4").onClick());
        assertEquals("蓝牙耳机", ((CWebText) ShopApp.waitFor("itemname")).getContent());
        assertEquals("¥199.00", ((CWebText) ShopApp.waitFor("itemprice")).getContent());
    }

    @Test
    public void oldAddressRedirectsAndThePageTakesTheNewAddress() throws Exception {
        shop.launch();
        // The home document is kept so that the wait below can tell when another document has
        // replaced it.
        CWebDocument home = (CWebDocument) ShopApp.waitFor("oldhomelink").getRoot();
        home.findFirstElement("oldhomelink").onClick();
        assertTrue(ShopApp.runUntil(() -> ShopApp.document() != home && ShopApp.document() != null
                && ShopApp.document().findFirstElement("shopname") != null));
        // The current page holds ShopServer.HOME, where the link ended up, not the old address
        // that was requested.
        assertEquals(ShopServer.HOME, PageManager.getInstance().getCurrent().getUrl());
    }
}
