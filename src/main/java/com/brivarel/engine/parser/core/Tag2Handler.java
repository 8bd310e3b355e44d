/*
 * Declares start-tag, text and end-tag callbacks of the same shape as TagHandler, but typed as
 * plain Object.
 */
package com.brivarel.engine.parser.core;

abstract public class Tag2Handler {
    abstract public Object handleStart(KXmlParser parser, Object parentElement);
    
    abstract public void handleText(Object element, String text);

    abstract public void handleEnd(Object curElement, Object nextSibling);
}
