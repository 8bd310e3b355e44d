/*
 * Reads a div tag's onload string and its islable and select flags, then the shared DOM
 * attributes. Its three names take slots 0 to 2 in the class's static parser.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;

public class DivDom extends DOM {

    public DivDom() {
        this.init();
    }

    public String onload;

    public boolean islable;// "false"

    public boolean select;// "false"

    private static AttrParser mParser = null;

    private void init() {
        if (mParser == null) {
            mParser = new AttrParser();
            this.init(mParser);
        }
    }

    protected void init(AttrParser parser) {

        parser.registerName("onload");
        parser.registerName("islable");
        parser.registerName("select");

        super.init(parser);
    }

    public void parse(KXmlParser parser) {
        mParser.initValues(parser);
        this.parse(mParser, 0);
    }

    protected void parse(AttrParser parser, int index) {

        this.onload = parser.getValue(index++);
        // True only for the exact text "true"; a missing attribute gives false.
        this.islable = parser.getBooleanValue(index++);
        this.select = parser.getBooleanValue(index++);

        super.parse(parser, index);

    }
}
