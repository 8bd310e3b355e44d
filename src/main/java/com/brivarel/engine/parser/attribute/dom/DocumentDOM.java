/*
 * Reads a document tag's cookie, domain, lastModified, referrer, URL and onload as strings, then
 * the shared DOM attributes from slot 6 on. The class's static parser is filled once on the first
 * construction.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;

public class DocumentDOM extends DOM {


    public String cookie;//null
    public String domain;//null
    public String lastModified;//null

    public String referrer;//null
    public String URL;//null
    public String onload;//null



    private static AttrParser mParser = null;

    public DocumentDOM() {
        init();
    }

    private void init() {
        if (mParser == null) {
            mParser = new AttrParser();
            this.init(mParser);
        }
    }

    protected void init(AttrParser parser) {
        parser.registerName("cookie");
        parser.registerName("domain");
        // Names are matched exactly, so only "lastModified" and "URL" with this capitalisation
        // reach their slots; "url" is dropped.
        parser.registerName("lastModified");
        parser.registerName("referrer");
        parser.registerName("URL");
        parser.registerName("onload");


        super.init(parser);
    }

    public void parse(KXmlParser parser) {
        mParser.initValues(parser);
        this.parse(mParser, 0);
    }

    protected void parse(AttrParser parser, int index) {

        this.cookie = parser.getValue(index++);
        this.domain = parser.getValue(index++);
        this.lastModified = parser.getValue(index++);

        this.referrer = parser.getValue(index++);
        this.URL = parser.getValue(index++);
        this.onload = parser.getValue(index++);


        // index is 6 here, where super.init placed DOM's names.
        super.parse(parser, index);
    }

}
