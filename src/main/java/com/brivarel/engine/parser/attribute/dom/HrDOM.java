/*
 * Reads a horizontal-rule tag's type into one of the HR_TYPE codes, then the shared DOM
 * attributes. Its one name sits at slot 0, with DOM's following.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.core.KXmlParser;

public class HrDOM extends DOM {

    public HrDOM() {
        init();
    }

    public int hrType;// solid

    private static AttrParser mParser = null;

    private void init() {
        if (mParser == null) {
            mParser = new AttrParser();
            this.init(mParser);
        }
    }

    protected void init(AttrParser parser) {
        parser.registerName("type");
        super.init(parser);
    }

    public void parse(KXmlParser parser) {
        mParser.initValues(parser);
        this.parse(mParser, 0);
    }

    protected void parse(AttrParser parser, int index) {

        this.hrType = parseType(parser.getValue(index++));
        super.parse(parser, index);
    }

    private int parseType(String type) {
        // Calling equals on the literal lets a missing type fall through to HR_TYPE_SOLID without
        // a null check. For example, "dashed" gives 8302 and "wavy" gives 8300.
        return "dotted".equals(type) ? Attribute.HR_TYPE_DOTTED : "dashed".equals(type) ? Attribute.HR_TYPE_DASHED
                : "double".equals(type) ? Attribute.HR_TYPE_DOUBLE : Attribute.HR_TYPE_SOLID;

    }
}
