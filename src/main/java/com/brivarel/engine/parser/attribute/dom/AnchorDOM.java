/*
 * Reads an anchor tag's href, name, type and target as strings, then lets DOM read the shared
 * attributes from the following slots. The class has its own static AttrParser, filled once on the
 * first construction.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;

public class AnchorDOM extends DOM {



    public String name;
    public String href;
    public String type;
    public String target;
    private static AttrParser mParser = null;

    public AnchorDOM() {
        init();
    }
    private void init() {
        if (mParser == null) {
            mParser = new AttrParser();
            this.init(mParser);
        }
    }

    protected void init(AttrParser parser) {
        // Slots are addressed by number, so this order (href, name, type, target) must match the
        // reads in parse. The differing field declaration order has no effect.
        parser.registerName("href");
        parser.registerName("name");
        parser.registerName("type");
        parser.registerName("target");

        super.init(parser);
    }

    public void parse(KXmlParser parser) {
        mParser.initValues(parser);
        this.parse(mParser, 0);
    }

    protected void parse(AttrParser parser, int index) {

        this.href = parser.getValue(index++);
        this.name = parser.getValue(index++);
        this.type = parser.getValue(index++);
        this.target = parser.getValue(index++);

        // Index is 4 here, the first slot of the names added by super.init.
        super.parse(parser, index);
    }

}
