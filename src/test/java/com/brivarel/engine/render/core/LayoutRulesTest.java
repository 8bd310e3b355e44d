package com.brivarel.engine.render.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the page layouts place their children by. */
@RunWith(RobolectricTestRunner.class)
public class LayoutRulesTest {

    private static Component box(int w, int h) {
        Component c = new Component();
        c.setPrefWidth(w);
        c.setPrefHeight(h);
        return c;
    }

    /** A line's free spans after images take room from the first and from the second span. */
    @Test
    public void takingRoomKeepsTheLinesOtherFreeSpans() {
        NatureLayout.LineInfo line = new NatureLayout().new LineInfo(480);
        // take(x, w) takes [x, x+w]: here [100,150], which leaves [0,100] and [150,480].
        assertTrue(line.take(100, 50));
        // from the second span: [150,480] becomes [150,200] and [250,480]
        assertTrue(line.take(200, 50));
        assertTrue(line.isSpare(0, 100));
        assertTrue(line.isSpare(150, 200));
        assertTrue(line.isSpare(250, 480));
        // A span that crosses the taken [200,250] is not spare, even though both its ends lie in
        // free spans.
        assertFalse(line.isSpare(190, 260));
        // from the first span, which has spans after it: [0,100] becomes [0,30] and [50,100]
        assertTrue(line.take(30, 20));
        assertTrue(line.isSpare(0, 30));
        assertTrue(line.isSpare(50, 100));
        assertTrue(line.isSpare(150, 200));
        assertTrue(line.isSpare(250, 480));
    }

    /** A flow's last row counts its tallest child, and a row that ends in a hidden child is laid out too. */
    @Test
    public void flowRowsTakeTheirLastChildren() {
        MScreen screen = new MScreen(RuntimeEnvironment.getApplication());
        Component parent = box(200, 80001);
        parent.add(box(60, 20));
        parent.add(box(60, 40));
        parent.setScreen(screen);
        new FlowLayout().layout(parent);
        // Both 60-wide boxes fit one 200-wide row, so the height is the taller box's 40, not the
        // sum of the two.
        assertEquals(40, parent.getContentHeight());

        parent = box(200, 80001);
        Component second = box(60, 20);
        Component hidden = box(60, 20);
        hidden.setVisible(false);
        parent.add(box(60, 20));
        parent.add(second);
        parent.add(hidden);
        parent.setScreen(screen);
        new FlowLayout().layout(parent);
        assertEquals(20, parent.getContentHeight());
        // The second box stands right after the first, at x 60, so the row that ends in the hidden
        // child was laid out.
        assertEquals(60, second.getLayoutX());
    }
}
