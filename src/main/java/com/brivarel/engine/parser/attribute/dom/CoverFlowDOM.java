/*
 * Reads the reflection, alpha and selected attributes of a cover-flow tag ahead of the slider
 * attributes it inherits. Bad or missing numbers are replaced by fixed defaults instead of
 * failing. The class keeps its own static parser: its three names come first, then everything the
 * parent's init registers.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;

public class CoverFlowDOM extends SliderDOM {

    public CoverFlowDOM() {
        if (mParser == null) {
            mParser = new AttrParser();
            this.initSliderDOMTable(mParser);
        }
    }

    private static AttrParser mParser = null;

    /**
     * The trailing notes give the fallback each field takes when its attribute is absent.
     */
    public int reflection;// null-4
    public int alpha;// 0
    public int selected;// -1
    public static final int ON = 0;
    public static final int OFF = 1;

    private void initSliderDOMTable(AttrParser parser) {

        parser.registerName("reflection");
        parser.registerName("alpha");
        parser.registerName("selected");
        // Appending the parent's names here puts them at slot 3 onwards, matching the index passed
        // to super.parse.
        super.init(parser);
    }

    protected void init(AttrParser parser) {
        this.initSliderDOMTable(parser);
    }

    public void parse(KXmlParser parser) {
        mParser.initValues(parser);
        this.parse(mParser, 0);
    }

    protected void parse(AttrParser parser, int index) {

        try {
            // The index++ runs before getIntValue can throw, so the slot counter stays aligned
            // even when the value is not a number.
            this.reflection = parser.getIntValue(index++);
            // A missing attribute comes back as -1 and is turned into 4. A literal "-1" is also
            // turned into 4.
            if (this.reflection == -1) {
                this.reflection = 4;
            }

        } catch (Exception e) {
            this.reflection = 4;
        }

        this.alpha = parseOnOff(parser.getValue(index++));
        try {
            // A missing value already gives -1 from getIntValue. The catch gives the same -1 for
            // text that is not a number.
            this.selected = parser.getIntValue(index++);
        } catch (Exception e) {
            this.selected = -1;
        }
        super.parse(parser, index);
    }

    private int parseOnOff(String data) {
        // Only "off" gives OFF (1). Null and any other text give ON (0).
        return data == null ? ON : data.equals("off") ? OFF : ON;
    }
}
