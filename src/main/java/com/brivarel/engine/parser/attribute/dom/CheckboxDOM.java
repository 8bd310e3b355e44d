/*
 * Adds a checked flag in front of ButtonDOM's attributes. Its own static parser holds "checked" at
 * slot 0, then ButtonDOM's four names, then DOM's. parse reads checked and hands index 1 on up the
 * chain.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;

public class CheckboxDOM extends ButtonDOM {

    public CheckboxDOM() {
        this.init();
    }

    public boolean checked;
    private static AttrParser mParser = null;

    private void init() {
        if (mParser == null) {
            mParser = new AttrParser();
            this.init(mParser);
        }
    }

    protected void init(AttrParser parser) {
        parser.registerName("checked");
        // Running super.init after registering "checked" is what makes ButtonDOM's names start at
        // slot 1.
        super.init(parser);
    }

    /**
     * Reads the parser's slots as they stand, without loading any tag into them first.
     */
    public void parse() {
        this.parse(mParser, 0);
    }

    /** Loads the tag's values into this class's own parser, whose slots start with checked. */
    public void parse(KXmlParser parser) {
        mParser.initValues(parser);
        this.parse(mParser, 0);
    }

    protected void parse(AttrParser parser, int index) {

        this.checked = parseChecked(parser.getValue(index++));

        super.parse(parser, index);

    }

    private boolean parseChecked(String data) {
        // Only the exact text "checked" gives true, so checked="true" gives false.
        return data == null ? false : data.equals("checked");
    }
}
