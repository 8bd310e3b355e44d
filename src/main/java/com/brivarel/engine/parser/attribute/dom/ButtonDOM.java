/*
 * Reads a button or input tag's name, type, value and disabled attributes, turning type into an
 * input code from Attribute and disabled into a boolean. Its static AttrParser is built once per
 * class. Its names come first, followed by DOM's, and parse reads them in that order.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.core.KXmlParser;

public class ButtonDOM extends DOM {



    public String name;
    public int type;
    public boolean disabled;
    public String value;
    private static AttrParser mParser = null;

    public ButtonDOM() {
        // Calls the private table builder directly rather than the overridable init, so
        // constructing a subclass still fills ButtonDOM's own parser with ButtonDOM's names only.
        if (mParser == null) {
            mParser = new AttrParser();
            this.initButtonDOMTable(mParser);
        }
    }

    private void initButtonDOMTable(AttrParser parser) {
        parser.registerName("name");
        parser.registerName("type");
        parser.registerName("value");
        parser.registerName("disabled");
        super.init(parser);
    }

    /**
     * Subclasses reach this through super.init, which appends ButtonDOM's four names, then DOM's,
     * after their own.
     */
    protected void init(AttrParser parser) {
        this.initButtonDOMTable(parser);
    }

    public void parse(KXmlParser parser) {
        mParser.initValues(parser);
        this.parse(mParser, 0);
    }

    protected void parse(AttrParser parser, int index) {

        this.name = parser.getValue(index++);
        this.type = parseType(parser.getValue(index++));
        this.value = parser.getValue(index++);
        // True only when the value is exactly "disabled"; for example disabled="true" gives false.
        this.disabled = parser.getDisableValue(index++);

        super.parse(parser, index);
    }

    /**
     * Missing or unrecognised text, including "button" or "image", gives BUTTON. For example,
     * "radio" gives RADIOBOX (8007).
     */
    private int parseType(String type) {
        return type == null ? Attribute.BUTTON : type.equals("text") ? Attribute.TEXT : type.equals("submit") ? Attribute.SUBMIT
                : type.equals("reset") ? Attribute.RESET : type.equals("password") ? Attribute.PASSWORD : type.equals("radio") ? Attribute.RADIOBOX
                : type.equals("checkbox") ? Attribute.CHECKBOX : type.equals("hidden") ? Attribute.HIDDEN : type.equals("date") ? Attribute.DATE
                : Attribute.BUTTON;
    }
}
