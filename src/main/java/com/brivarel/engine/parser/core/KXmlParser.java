package com.brivarel.engine.parser.core;

import com.brivarel.util.EntityMap;

import org.xmlpull.v1.XmlPullParserException;

import java.io.Reader;
import java.util.Enumeration;

/**
 * The kXML2 pull parser, knowing the entities of util.EntityMap (&amp;nbsp; and the like), which it
 * would drop otherwise.
 */
public class KXmlParser extends org.kxml2.io.KXmlParser {

    @Override
    public void setInput(Reader reader) throws XmlPullParserException {
        super.setInput(reader);
        // Defined on each new input after super.setInput, since setInput starts the parser's
        // entity table afresh.
        for (Enumeration<String> e = EntityMap.table.keys(); e.hasMoreElements();) {
            String name = e.nextElement();
            defineEntityReplacementText(name, EntityMap.table.get(name));
        }
    }
}
