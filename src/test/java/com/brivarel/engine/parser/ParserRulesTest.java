/*
 * Checks three parser rules on small inputs. The first is that tag attributes land in the DOM and
 * style fields. The second is how the feed parser routes text and end events around skipped and
 * unknown tags. The third is that bitmaps an icon has handed out stay usable when it makes other
 * sizes or reflections. The at helper gives a KXmlParser already standing on a start tag, which a
 * DOM or Style parse method then reads. The feed test records every handler callback into a list
 * and compares the whole sequence in order. The picture helper feeds a PNG to an IconCacheObject
 * through a completed Task, as a finished download would.
 */
package com.brivarel.engine.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.CheckboxDOM;
import com.brivarel.engine.parser.attribute.dom.TextDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.M2Parser;
import com.brivarel.engine.parser.core.Tag2Handler;
import com.brivarel.engine.parser.iconcache.IconCacheObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules by which the parsers read a page's tags and a feed's. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    /**
     * Returns a parser already advanced by one next() call, so for these self-closing inputs it
     * stands on the start tag whose attributes the parse methods read; without that call it would
     * still be at the start of the document.
     */
    private static KXmlParser at(String tag) throws Exception {
        KXmlParser parser = new KXmlParser();
        parser.setInput(new StringReader(tag));
        parser.next();
        return parser;
    }

    /** A checkbox's and a text field's attributes reach their own fields, and a six-digit colour is opaque. */
    @Test
    public void attributesReachTheirFields() throws Exception {
        CheckboxDOM box = new CheckboxDOM();
        // The checkbox reads both its name and its checked state from the same start tag; the type
        // attribute is given but its effect is not asserted.
        box.parse(at("<input name=\"remember\" type=\"checkbox\" checked=\"checked\"/>"));
        assertTrue(box.checked);
        assertEquals("remember", box.name);

        TextDOM text = new TextDOM();
        text.parse(at("<input alt=\"kw\" maxlength=\"20\" name=\"q\"/>"));
        assertEquals("kw", text.alt);
        // maxlength arrives as the string "20" and must come out as the int 20.
        assertEquals(20, text.maxLength);
        assertEquals("q", text.name);

        Style style = new Style();
        style.parse(at("<p color=\"#cc3300\"/>"));
        // A six-digit colour carries no alpha, so the expected value adds a full alpha byte:
        // #cc3300 becomes 0xFFCC3300.
        assertEquals(0xFFCC3300, style.color);
    }

    /** In a feed, text after a closed child goes to its parent, and the end of a skipped or unknown tag closes nothing. */
    @Test
    public void feedTreeKeepsItsShapeAroundSkippedTags() throws Exception {
        final List<String> heard = new ArrayList<String>();
        // Returning null from handleStart marks an element as skipped. The id string itself serves
        // as the element object, so each recorded message shows which element a callback got.
        Tag2Handler handler = new Tag2Handler() {
            public Object handleStart(KXmlParser parser, Object parent) {
                String id = parser.getAttributeValue(null, "id");
                return "skip".equals(id) ? null : id;
            }

            public void handleText(Object element, String text) {
                heard.add(element + " says " + text);
            }

            public void handleEnd(Object element, Object parent) {
                heard.add(element + " in " + parent);
            }
        };
        M2Parser parser = new M2Parser();
        parser.registerTag("testfeed", handler);
        parser.registerTag("testitem", handler);
        // The feed holds item a, then text after it, then a skipped item, an unregistered b tag,
        // and item c. The expected trace runs like this: a ends inside feed, and "after" goes to
        // feed rather than to the closed a. Neither skip nor b yields a callback or closes feed
        // early, so c still ends inside feed, and feed ends last.
        String feed = "<testfeed id=\"feed\"><testitem id=\"a\"></testitem>after"
                + "<testitem id=\"skip\"></testitem><b></b><testitem id=\"c\"></testitem></testfeed>";
        // parseDocument returns 0 for this well-formed input; the second argument is the root's
        // parent, which the last expected entry shows as null.
        assertEquals(0, parser.parseDocument(new InputStreamReader(new ByteArrayInputStream(feed.getBytes("UTF-8")), "UTF-8"), null));
        assertEquals(Arrays.asList("a in feed", "feed says after", "c in feed", "feed in null"), heard);
    }

    /**
     * Encodes a blank bitmap of the given size as a PNG and wraps the bytes in a Task marked
     * complete. It then passes that Task to handleTask as a finished IO operation, so the icon
     * holds decoded image data without any network.
     */
    private static IconCacheObject picture(int w, int h) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Task downloaded = new Task(null, new ByteArrayInputStream(png.toByteArray()));
        downloaded.complete();
        IconCacheObject icon = new IconCacheObject();
        icon.handleTask(IEvent.IO, downloaded, IEvent.OP_COMPLETE);
        return icon;
    }

    /** A picture that a caller holds stays usable when other sizes or reflections are made, and a reflection is made once. */
    @Test
    public void heldPicturesStayUsable() {
        IconCacheObject cover = picture(60, 80);
        // The first call builds a reflection of height 20 for the 60x80 size; the second, with -1
        // for both sizes, must return that very bitmap rather than build another.
        Bitmap reflected = cover.getReflectedImage(60, 80, 20);
        assertSame(reflected, cover.getReflectedImage(-1, -1, 20));
        // Asking for a reflection at another size must not recycle the bitmap the caller already
        // holds.
        cover.getReflectedImage(30, 40, 20);
        assertFalse(reflected.isRecycled());

        IconCacheObject banner = picture(400, 400);
        // The 300x300 image is kept, and then a 350x350 image is made from the same icon; the
        // first must not be recycled by the second request.
        Bitmap large = banner.getImage(300, 300, Attribute.IMAGE_NORMAL_ZOOM, Attribute.LOW_PRIORITY);
        banner.getImage(350, 350, Attribute.IMAGE_NORMAL_ZOOM, Attribute.LOW_PRIORITY);
        assertFalse(large.isRecycled());
    }
}
