/*
 * Reads an XML stream with a relaxed pull parser and builds a tree of CWebElement nodes from it. A
 * static table maps lower-cased tag names to TagHandler objects. Each start tag goes to its
 * handler with the top of a tag stack as parent, and the node it returns is pushed. Text goes to
 * the handler of the top node, and a matching end tag pops that node and calls its handler's
 * handleEnd. The first node accepted becomes the document, and parsing stops at end of input, at
 * the closing mxml tag with an empty stack, or on cancel.
 */
package com.brivarel.engine.parser.core;

import com.brivarel.engine.parser.node.CWebAction;
import com.brivarel.engine.parser.node.CWebActionItem;
import com.brivarel.engine.parser.node.CWebBlank;
import com.brivarel.engine.parser.node.CWebBody;
import com.brivarel.engine.parser.node.CWebButton;
import com.brivarel.engine.parser.node.CWebCommand;
import com.brivarel.engine.parser.node.CWebCount;
import com.brivarel.engine.parser.node.CWebCoverFlow;
import com.brivarel.engine.parser.node.CWebDisplace;
import com.brivarel.engine.parser.node.CWebDiv;
import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.parser.node.CWebFavorites;
import com.brivarel.engine.parser.node.CWebForm;
import com.brivarel.engine.parser.node.CWebHr;
import com.brivarel.engine.parser.node.CWebImage;
import com.brivarel.engine.parser.node.CWebInput;
import com.brivarel.engine.parser.node.CWebMenu;
import com.brivarel.engine.parser.node.CWebOption;
import com.brivarel.engine.parser.node.CWebRingAnim;
import com.brivarel.engine.parser.node.CWebSection;
import com.brivarel.engine.parser.node.CWebSelect;
import com.brivarel.engine.parser.node.CWebSlider;
import com.brivarel.engine.parser.node.CWebStyle;
import com.brivarel.engine.parser.node.CWebText;
import com.brivarel.util.L;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

public class MParser {
    /**
     * Registered like any other tag; its closing tag, seen when the stack is empty, also ends the
     * parse.
     */
    private static final String	  TAG_ROOT	    = "mxml";

    /**
     * Open elements, innermost last: the top is the parent for each new start tag and the target
     * for text.
     */
    private Vector<CWebElement> mTagStack;
    private boolean             mIsCanceled;
    /**
     * First node accepted in the current parse, whatever its tag; parseDocument resets it to null.
     */
    private CWebElement         mDocument;

    /**
     * Only getCaller and setCaller touch this; parsing neither reads nor writes it.
     */
    private CWebElement         mCaller;
    private boolean             mFirstTag;
    /**
     * Passed to every new node through setRoot; starts as the root argument of parseDocument and
     * is replaced when an mxml start tag is seen.
     */
    private CWebElement         mRoot;
    
    /**
     * Shared by every MParser and filled by the first constructor only, so registerTag on any
     * instance changes tag lookup for all of them.
     */
    private static Hashtable<String, TagHandler> mKnownTags = null;

    public MParser() {
        if (mKnownTags == null) {
            mKnownTags = new Hashtable<String, TagHandler>();
            initKnownTags();
            
        }
        mTagStack = new Vector<CWebElement>();
        mIsCanceled = false;
    }

    /**
     * Keys must be lower case, because parseStart lower-cases each name before the lookup. Several
     * names share a node class: a and p both use CWebText, and br and blank both use CWebBlank.
     */
    private void initKnownTags() {
        registerTag(TAG_ROOT, CWebDocument.initTagHandler());
        registerTag("body", CWebBody.initTagHandler());
        registerTag("section", CWebSection.initTagHandler());
        registerTag("div", CWebDiv.initTagHandler());
        registerTag("slider", CWebSlider.initTagHandler());
        registerTag("displace", CWebDisplace.initTagHandler());
        registerTag("action", CWebAction.initTagHandler());
        registerTag("style", CWebStyle.initTagHandler());
        registerTag("item", CWebActionItem.initTagHandler());
        registerTag("menu", CWebMenu.initTagHandler());
        registerTag("command", CWebCommand.initTagHandler());
        
        registerTag("a", CWebText.initTagHandler());


        registerTag("p", CWebText.initTagHandler());
        registerTag("br", CWebBlank.initTagHandler());
        registerTag("blank", CWebBlank.initTagHandler());
        registerTag("button", CWebButton.initTagHandler());
        registerTag("img", CWebImage.initTagHandler());
        registerTag("form", CWebForm.initTagHandler());
        registerTag("input", CWebInput.initTagHandler());
        registerTag("favorites", CWebFavorites.initTagHandler());
        registerTag("select", CWebSelect.initTagHandler());
        registerTag("option", CWebOption.initTagHandler());
        registerTag("hr", CWebHr.initTagHandler());
        registerTag("count", CWebCount.initTagHandler());
        registerTag("ringanim", CWebRingAnim.initTagHandler());
        registerTag("coverflow", CWebCoverFlow.initTagHandler());
    }

    
    /**
     * A name that is already registered gets the new handler, because Hashtable.put overwrites the
     * old entry.
     */
    public void registerTag(String tagName, TagHandler handler) {
    	if (tagName == null || handler == null) {
    		throw new NullPointerException("Tag name and handler cannot be null!");
    	}
    	mKnownTags.put(tagName, handler);
    }
    
    /**
     * Null before any parse, or when no start tag produced a node.
     */
    public Object getDocument(){
    	return mDocument;
    }


    /**
     * Clears the stack and flags so one parser can be reused; a cancel requested before this call
     * is discarded here.
     */
    public int parseDocument(InputStreamReader reader, CWebElement root) throws UnsupportedEncodingException,IOException, Exception {
        mTagStack.removeAllElements();
        mIsCanceled = false;
        mFirstTag = true;
        mRoot = root;
        // 0 = completed, -1 = exception, -2 = canceled
        int result = 0;
        String name = null;
        mDocument = null;
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(reader);
            // Relaxed mode lets the parser accept markup that strict XML would reject.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);

            // Both start at -1, so the first pass always calls next().
            int eventType = -1;
            int lastEventType = eventType;
            boolean done = false;

            while (!mIsCanceled) {
                // next() runs only when the event type after handling equals the one just handled.
                // If a handler moved the parser onto a different event type, that event is
                // dispatched without another advance.
                if (eventType == lastEventType) {
                    eventType = parser.next();
                }
                lastEventType = eventType;
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    parseStart(parser);
                    break;
                case XmlPullParser.END_TAG:
                    done = parseEnd(parser);
                    break;
                case XmlPullParser.TEXT:
                    parseText(parser);
                    break;
                case XmlPullParser.END_DOCUMENT:
                    done = true;
                    if (L.DEBUG) {
                        L.d("MParser", "<-End Of Document->");
                    }
                    break;
                default:
                    if (L.WARN) {
                        L.w("MParser", "Unknown tag " + parser.getName());
                    }
                    break;
                // END OF SWITCH
                }
                if (done) {
                    break;
                }
                // Reads the event the parser now sits on, which a handler that consumed input may
                // have changed.
                eventType = parser.getEventType();

                // END OF WHILE LOOP
            }

            // The loop only ends without done when it was cancelled, which gives -2.
            if (!done) {
                result = -2;
            }
        } catch (Exception e) {
            result = -1;
            if (L.ERROR) {
                L.e("MParser", "Exception in handling tag <" + name + ">", e);
            }
        } finally {
            // The reader is closed in every outcome, and errors from close are ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable tr) {
                }
            }
        }
        return result;
    }

    private void parseStart(KXmlParser p) {
        String tagStr = p.getName();
        TagHandler handler = null;
        if (tagStr != null) {
            tagStr = tagStr.toLowerCase();
            handler = mKnownTags.get(tagStr);
        } else if (L.WARN) {
            L.w("MParser", "Null Opening TAG");
        }
        // An unknown tag is not pushed. Its children attach to the nearest known element, and its
        // end tag fails the match in parseEnd, so only a warning is logged.
        if (handler == null) {
            if (L.WARN) {
                L.w("MParser", "Unknown Opening TAG <" + tagStr + ">");
            }
            return;
        }
        CWebElement topNode = topTag();
        CWebElement current = handler.handleStart(p, topNode);
        
        if (current == null) {
            if (L.WARN) {
                L.w("MParser", "Ignored Opening TAG <" + tagStr + ">");
            }
            return;
        }

        current.setTagName(tagStr);
        // Whatever node comes first becomes the document, even when it is not an mxml element.
        if (mFirstTag) {
            mDocument = current;
            mFirstTag = false;
            
        }
        
        // mDocument is the first node, so this yields the new mxml node only when mxml opened the
        // stream.
        if(tagStr.equals(TAG_ROOT))
        	mRoot = mDocument;
        // mRoot must be null or a CWebDocument; any other element makes this cast throw, and the
        // parse ends with -1.
        current.setRoot((CWebDocument)mRoot);
        // Runs after setTagName and setRoot, so both are already set when it registers.
        current.registerID();
        pushTag(current);
    }

    /**
     * Text with no open element, or of length zero, is dropped; whitespace is passed through
     * untrimmed.
     */
    private void parseText(KXmlParser p) {
        CWebElement curWMLNode = topTag();
        String nodeStr = p.getText();
        if (curWMLNode != null && nodeStr.length() > 0) {
            TagHandler handler = curWMLNode.getTagHandler();
            handler.handleText(curWMLNode, nodeStr);
        }
    }

    private boolean parseEnd(KXmlParser p) {
        String tagStr = p.getName();
        CWebElement curNode = topTag();
        // The incoming name is lower-cased to match the stored name; on a mismatch the stack is
        // left as it is.
        if(tagStr == null || curNode == null || !(tagStr.toLowerCase().equals(curNode.getTagName()))) {
            if (L.WARN) {
                L.w("MParser", "Unknown Closing TAG <" + tagStr + ">, " + "expected <"
                        + (curNode == null ? "none" : curNode.getTagName()) + ">");
            }
        } else {
            TagHandler handler = curNode.getTagHandler();
            popTag();
            // Despite the parameter name, this is the enclosing element now on top of the stack,
            // or null once the stack is empty.
            CWebElement nextSibling = (mTagStack.size() == 0) ? null : topTag();
            handler.handleEnd(curNode, nextSibling);
        }

        // This compare is case-sensitive, unlike the match above: for MXML…/MXML the node is
        // popped but false is returned, so the loop runs on to END_DOCUMENT.
        return mTagStack.size() == 0 && tagStr.equals(TAG_ROOT);

    }

    /**
     * The flag is checked before each event, so the event in progress still finishes.
     */
    public void cancel() {
        mIsCanceled = true;
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    private void pushTag(CWebElement node) {
        mTagStack.addElement(node);
    }

    /**
     * Null when no element is open.
     */
    public CWebElement topTag() {
        return (mTagStack.size() > 0) ? mTagStack.lastElement() : null;
    }

    /**
     * Returns null on an empty stack instead of throwing.
     */
    private CWebElement popTag() {
        int sz = mTagStack.size();
        CWebElement n = null;
        if (sz > 0) {
            n = mTagStack.lastElement();
            mTagStack.removeElementAt(sz - 1);
        }
        return n;
    }
    
    public CWebElement getCaller() {
		return mCaller;
	}

	public void setCaller(CWebElement caller) {
		this.mCaller = caller;
	}	
}
