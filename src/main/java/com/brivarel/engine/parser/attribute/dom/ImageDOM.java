/*
 * Reads an image tag's alt, src, name and priority, mapping priority text to one of Attribute's
 * priority codes, then lets DOM read the shared attributes from slot 4 on. The names are
 * registered once into the class's static parser, in the same order parse reads them.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.core.KXmlParser;

public class ImageDOM extends DOM {

    public ImageDOM() {
        init();
    }



    public String alt;
    public String src;
    public String name;
    public int priority;
    private static AttrParser mParser = null;

    private void init() {
        if (mParser == null) {
            mParser = new AttrParser();
            this.init(mParser);
        }
    }

    protected void init(AttrParser parser) {

        parser.registerName("alt");
        parser.registerName("src");
        parser.registerName("name");
        parser.registerName("priority");

        super.init(parser);
    }

    public void parse(KXmlParser parser) {
        mParser.initValues(parser);
        this.parse(mParser, 0);
    }

    protected void parse(AttrParser parser, int index) {

        this.alt = parser.getValue(index++);
        this.src = parser.getValue(index++);
        this.name = parser.getValue(index++);
        // Read last among this class's slots because "priority" was registered fourth.
        this.priority = parsePriority(parser.getValue(index++));

        super.parse(parser, index);
    }

    private int parsePriority(String priority) {
        // "high" gives 300 and "medium" gives 200. "low", null and any other text, such as "HIGH",
        // give LOW_PRIORITY (100).
        return priority == null ? Attribute.LOW_PRIORITY : priority.equals("high") ? Attribute.HIGH_PRIORITY
                : priority.equals("medium") ? Attribute.MEDIUM_PRIORITY : priority.equals("low") ? Attribute.LOW_PRIORITY
                        : Attribute.LOW_PRIORITY;
    }
}
