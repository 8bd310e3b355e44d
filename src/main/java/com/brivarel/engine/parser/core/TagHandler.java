/*
 * Declares the three callbacks MParser makes for each element: a start tag that may build a node,
 * text inside it, and its closing tag.
 */
package com.brivarel.engine.parser.core;

import com.brivarel.engine.parser.node.CWebElement;

abstract public class TagHandler {
    abstract public CWebElement handleStart(KXmlParser parser, CWebElement parentElement);
    
    abstract public void handleText(CWebElement element, String text);

    abstract public void handleEnd(CWebElement curElement, CWebElement nextSibling);
}
