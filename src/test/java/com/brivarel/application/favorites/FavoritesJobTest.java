package com.brivarel.application.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebText;
import com.brivarel.testing.ShopApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An item added to the favorites shows on the home page until the favorites are cleared. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

    @Rule
    public final ShopApp shop = new ShopApp();

    @Test
    public void addedItemShowsOnHomeUntilCleared() throws Exception {
        shop.launch();
        // Opens item i3's page.
        ShopApp.waitFor("cover_i3").onClick();
        assertTrue(ShopApp.waitFor("favaddbutton").onClick());

        // the home page the user came from is shown again as it was; a refresh reads the favorites
        ShopApp.waitFor("homelink").onClick();
        ShopApp.waitFor("reloadlink").onClick();
        // Name and price of item i3 as ShopServer serves them.
        assertEquals("牛仔短裤 ¥59.00", ((CWebText) ShopApp.waitFor("fav_i3")).getContent());

        // Kept so the wait below can tell the reloaded page from this one.
        CWebDocument home = ShopApp.document();
        home.findFirstElement("clearfavlink").onClick();
        home.findFirstElement("reloadlink").onClick();
        // A new document with the shop name means the reload is done before the favorites are
        // checked.
        assertTrue(ShopApp.runUntil(() -> ShopApp.document() != home && ShopApp.document() != null
                && ShopApp.document().findFirstElement("shopname") != null));
        assertNull(ShopApp.document().findFirstElement("fav_i3"));
    }
}
