/*
 * Checks the app's utility classes through their static calls: the input validators, relative URL
 * resolution, text wrapping by pixel width, encryption combined with gzip, and record storage.
 * Each test feeds fixed inputs and asserts the expected result, so a changed rule in one of those
 * classes shows up here as a failed assertion. The storage test creates .Main before it touches
 * RMSManager, and the order of its exit and init calls is what stands for an app restart.
 */
package com.brivarel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.keystore.HandleKey;
import com.brivarel.shop3135.entry.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void validatorsAcceptWellFormedAndRejectMalformedInput() {
        assertTrue(ValidateInput.isEmpty(null));
        // Input made only of spaces counts as empty, the same as null.
        assertTrue(ValidateInput.isEmpty("  "));
        assertFalse(ValidateInput.isEmpty("a"));

        assertTrue(ValidateInput.isValidate("abc123", ValidateInput.ENGLISH | ValidateInput.NUMBER));
        // The character classes are bit flags combined with OR; a hyphen is in neither class, so
        // "abc-123" fails even though its letters and digits pass.
        assertFalse(ValidateInput.isValidate("abc-123", ValidateInput.ENGLISH | ValidateInput.NUMBER));
        assertTrue(ValidateInput.isValidate("张三", ValidateInput.CHINESE));
        // A single Latin letter mixed into Chinese text fails when only CHINESE is allowed.
        assertFalse(ValidateInput.isValidate("张三a", ValidateInput.CHINESE));

        assertTrue(ValidateInput.isDate("2012-2-29"));
        // 2012 is a leap year and 2011 is not, so the day must be checked against the month's real
        // length, not against a fixed 1 to 31.
        assertFalse(ValidateInput.isDate("2011-2-29"));
        assertTrue(ValidateInput.isEmail("buyer@shop.example"));
        assertFalse(ValidateInput.isEmail("buyer@shop"));
        assertTrue(ValidateInput.isIpAddress("10.0.0.255"));
        // 256 is one past the largest value an octet can hold.
        assertFalse(ValidateInput.isIpAddress("10.0.0.256"));
        assertTrue(ValidateInput.isMobileNum("13812345678"));
        // A mobile number starting 12 is refused, while one starting 13 passes.
        assertFalse(ValidateInput.isMobileNum("12812345678"));
        assertTrue(ValidateInput.isPostalCode("100020"));
        assertFalse(ValidateInput.isPostalCode("10002"));
        assertTrue(ValidateInput.isTelephoneNum("010-65001234"));
        // Too few digits after the area code.
        assertFalse(ValidateInput.isTelephoneNum("010-651"));
        assertTrue(ValidateInput.isTime("23:59"));
        // The hour range ends at 23.
        assertFalse(ValidateInput.isTime("24:00"));
        assertTrue(ValidateInput.isURL("http://shop.example/item?id=1"));
        // A host with no scheme does not count as a URL.
        assertFalse(ValidateInput.isURL("shop.example"));

        // a field left empty holds null
        assertFalse(ValidateInput.isEmail(null));
        // Null input gives false rather than an exception.
        assertFalse(ValidateInput.isValidate(null, ValidateInput.NUMBER));
    }

    @Test
    public void relativeLinksResolveAgainstThePageAndSchemesStay() {
        String base = "http://mobile.example/shop/index?id=1";
        // A bare name replaces the last path segment and drops the query, a leading slash resolves
        // from the host root, and "../" climbs one directory above /shop/.
        assertEquals("http://mobile.example/shop/item-2", StringUtil.handleRelURL(base, "item-2"));
        assertEquals("http://mobile.example/cart", StringUtil.handleRelURL(base, "/cart"));
        assertEquals("http://mobile.example/top", StringUtil.handleRelURL(base, "../top"));
        // Links that already carry a scheme come back unchanged.
        assertEquals("tel://10086", StringUtil.handleRelURL(base, "tel://10086"));
        assertEquals("res://2131034113", StringUtil.handleRelURL(base, "res://2131034113"));
        assertEquals("mobile.example", StringUtil.getDomain(base));
        // A null URL gives an empty domain, not null.
        assertEquals("", StringUtil.getDomain(null));
        assertEquals("app.apk", StringUtil.getUrlFile("http://mobile.example/d/app.apk?v=2"));
    }

    @Test
    public void textWrapsByWidthAtSpacesAndNewLines() {
        Font font = new Font();
        Style style = new Style();
        style.font_size = 18;
        font.set(style);
        font.bind(new Paint());
        // The wrap width equals the width of "shop sale", so the first line holds exactly those
        // two words.
        int width = font.stringWidth("shop sale");
        Vector<String> lines = StringUtil.format("shop sale shop sale today\nend", font, width, width);
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) <= width);
        }
        assertEquals("shop sale", lines.get(0));
        assertEquals("end", lines.lastElement());
        // One pixel less than "shop s" leaves room for "shop" and at most the space after it,
        // which trim removes.
        assertEquals("shop", StringUtil.formatLine("shop sale", font, 0, font.stringWidth("shop s") - 1).trim());
        // A zero width fits nothing and gives null.
        assertNull(StringUtil.formatLine("shop", font, 0, 0));
    }

    @Test
    public void cryptAndGzipRoundTrip() throws Exception {
        String key = HandleKey.getPageKey();
        String secret = "密码 pass&123";
        String sent = CryptUtil.encryptString(secret, key);
        assertFalse(sent.contains("pass"));
        assertEquals(secret, new String(CryptUtil.decryptString(sent, key), "UTF-8"));

        byte[] page = "<mxml><body><p>页面</p></body></mxml>".getBytes("UTF-8");
        byte[] stored = CryptUtil.encrypt(GZip.zip(page), key);
        // The bytes that encrypt returns, read as UTF-8, are accepted by decryptString, so both
        // ways of decrypting must return the same zipped page.
        assertArrayEquals(page, GZip.unZip(CryptUtil.decryptString(new String(stored, "UTF-8"), key)));
        assertArrayEquals(page, GZip.unZip(CryptUtil.decrypt(stored, key)));

        // A wrong key gives null, not garbage and not an exception.
        assertNull(CryptUtil.decryptString(sent, "another key"));
        assertNull(GZip.unZip("not gzip".getBytes("UTF-8")));
    }

    /** A plain file lists no entries, and a cleared record is gone after the app restarts. */
    @Test
    public void storageListsFilesAndDropsClearedRecords() throws Exception {
        // A plain file, not a directory, lists zero entries.
        assertEquals(0, File.listFiles(java.io.File.createTempFile("shop", ".dat")).size());

        Robolectric.buildActivity(Main.class).create();
        RMSManager.exit();
        RMSManager.init();
        RMSManager.set(RMSManager.INDEX_CAPTURE, "captured".getBytes("UTF-8"));
        RMSManager.save(RMSManager.INDEX_CAPTURE);
        // Clearing after a save must also remove the saved copy; otherwise the second init would
        // read the record back.
        RMSManager.clear(RMSManager.INDEX_CAPTURE);
        RMSManager.exit();
        RMSManager.init();
        assertNull(RMSManager.get(RMSManager.INDEX_CAPTURE));
    }
}
