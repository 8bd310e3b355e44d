/*
 * Reads a counter tag's type, totaltime and period. type becomes a layout code from Attribute, and
 * the other two become ints through getIntValue. These three names take the first slots of the
 * class's static parser, and DOM's follow.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.core.KXmlParser;

public class CountDOM extends DOM {

    public CountDOM() {
        this.init();
    }


    public int type;
    public int totalTime;
    public int period;
    private static AttrParser mParser = null;

    private void init() {
        if (mParser == null) {
            mParser = new AttrParser();
            this.init(mParser);
        }
    }

    protected void init(AttrParser parser) {
        parser.registerName("type");
        // The attribute name is the lowercase "totaltime", although the field is totalTime;
        // lookups are case-sensitive.
        parser.registerName("totaltime");
        parser.registerName("period");
        super.init(parser);
    }

    public void parse(KXmlParser parser) {
        mParser.initValues(parser);
        this.parse(mParser, 0);
    }

    protected void parse(AttrParser parser, int index) {

        this.type = parseType(parser.getValue(index++));
        // A missing value gives -1. Non-numeric text throws NumberFormatException, which is not
        // caught here.
        this.totalTime = parser.getIntValue(index++);
        this.period = parser.getIntValue(index++);

        super.parse(parser, index);

    }

    /**
     * For example, "vertical-simple" gives TYPE_VERTICAL_SIMPLE (8403), while null or "diagonal"
     * give TYPE_HORIZONTAL.
     */
    private int parseType(String data) {
        return data == null ? Attribute.TYPE_HORIZONTAL : data.equals("horizontal") ? Attribute.TYPE_HORIZONTAL
                : data.equals("horizontal-simple") ? Attribute.TYPE_HORIZONTAL_SIMPLE
                        : data.equals("vertical") ? Attribute.TYPE_VERTICAL
                                : data.equals("vertical-simple") ? Attribute.TYPE_VERTICAL_SIMPLE : Attribute.TYPE_HORIZONTAL;
    }
}
