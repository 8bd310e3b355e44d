/*
 * Reads an action tag's actor, type, href, param and ontimeout as plain strings, then passes the
 * remaining slots to DOM for the shared attributes. One AttrParser, shared by every ActionDOM, is
 * built on the first construction with these five names registered ahead of DOM's. parse reads the
 * slots back in that same order.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;

public class ActionDOM extends DOM {


    public ActionDOM() {
        init();
    }

    public String actor;
    public String type;
    public String href;
    public String param;
    public String ontimeout;

    private static AttrParser mParser = null;

    private void init() {
        if (mParser == null) {
            mParser = new AttrParser();
            this.init(mParser);
        }
    }

    protected void init(AttrParser parser) {

        parser.registerName("actor");
        parser.registerName("type");
        parser.registerName("href");
        parser.registerName("param");
        parser.registerName("ontimeout");

        // Registering the inherited names after this class's own puts them at slot 5 onwards,
        // which is the index parse hands to super.parse after its five reads.
        super.init(parser);

    }

    public void parse(KXmlParser parser) {
        mParser.initValues(parser);
        // Slot 0 is "actor"; each read advances index by one, so the read order must stay
        // identical to the registration order above.
        this.parse(mParser, 0);
    }

    protected void parse(AttrParser parser, int index) {

        this.actor = parser.getValue(index++);
        this.type = parser.getValue(index++);
        this.href = parser.getValue(index++);
        this.param = parser.getValue(index++);
        this.ontimeout = parser.getValue(index++);

        super.parse(parser, index);
    }
}
