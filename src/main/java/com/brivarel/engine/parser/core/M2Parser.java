/*
 * Runs a KXmlParser pull loop over a reader and sends start, text and end events to Tag2Handler
 * objects, found by lower-cased tag name in a static table shared by all instances. Each object a
 * handler returns from handleStart is pushed on mTagStack, with its name at the same place on
 * mNameStack, and the stack top is passed as parent to later handleStart and handleEnd calls. The
 * first accepted tag becomes the document. Handlers must be in the table, through registerTag or
 * setTags, before parseDocument runs. Parsing stops at the end of the document, on cancel, or when
 * the closing "mxml" tag empties the stack, and the result is a code, not a thrown exception.
 */
package com.brivarel.engine.parser.core;

import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.util.L;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

public class M2Parser {
	
	private static final String TAG_ROOT = "mxml";
	private Object mDocument;
	private Object mRoot;
	
	/**
	 * Static, so tags registered through one instance are seen by every M2Parser.
	 */
	private static Hashtable<String, Tag2Handler> mKnownTags = null;
	private Vector   mTagStack;
	/** The name of each tag on mTagStack, at the same place. */
	private Vector<String> mNameStack;
	private boolean  mFirstTag;
	
	private boolean  mIsCanceled;
	
	public M2Parser()
	{
		// Creates the table only when none exists, so earlier registrations survive new instances.
		if (mKnownTags==null) {
			mKnownTags = new Hashtable();
		}
		mTagStack = new Vector();
		mNameStack = new Vector<String>();
		mIsCanceled = false;
	}
	
	private void initKnownTags() {
	}
	
	public void registerTag(String name, Tag2Handler handler) {
		if (name == null || handler == null) {
			throw new NullPointerException("Tag name and handler cannot be null!");
		}
		mKnownTags.put(name, handler);
	}

	public Object getDocument() {
		return mDocument;
	}
	
	public int parseDocument(InputStreamReader in, CWebElement root) throws UnsupportedEncodingException, IOException, Exception {
		// reset all states: just in case we parse twice using the same parser.
		mTagStack.removeAllElements();
		mNameStack.removeAllElements();
		mIsCanceled = false;
		mFirstTag = true;
		// When an "mxml" tag starts, this is replaced by the document.
		mRoot = root;
		mDocument = null;
		// 0 = success, -1 = exception while parsing, -2 = canceled
		int errCode = 0;
		String name = null;
		try {
			KXmlParser parser= new KXmlParser();
			parser.setInput(in);
			// Relaxed mode lets the pull parser accept markup that is not strictly well-formed.
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true); 
			int type = -1;
			int type0 = -1;
			boolean quit = false;
			while (true) {
				if (isCanceled()) {
					errCode = -2;
					break;
				}
				// next() is called only when the event type after handling equals the type before.
				// Starting from -1 and -1, it advances. If a handler moves the parser from
				// START_TAG to TEXT, the TEXT is handled directly without calling next().
				if (type == type0) {
					type = parser.next();
				}
				type0 = type;
				switch (type) {
				case XmlPullParser.END_DOCUMENT:
					quit = true;
					if (L.DEBUG) L.d("MParser", "<-End Of Document->");
					break;

				case XmlPullParser.START_TAG:
					parseStart(parser);
					break;

				case XmlPullParser.END_TAG:
					quit = parseEnd(parser);
					break;

				case XmlPullParser.TEXT:
					parseText(parser);
					break;

				default:
					if (L.WARN) L.w("MParser", "Unknown tag " + parser.getName());
					break;
				}
				// quit is set by the end of the document or by parseEnd closing the root.
				if (quit) break;
				type = parser.getEventType();
			}
		} catch (Exception e) {
			errCode = -1;
			if (L.ERROR) L.e("MParser", "Exception in handling tag <"+name+">", e);
		} finally {
			try {
				// The reader is closed on success, error and cancel alike; an error while closing
				// is ignored.
				if (in != null) in.close();
			} catch (Throwable e) {
			}
		}
		return errCode;
	}




	private void parseStart(KXmlParser parser){

		String name = parser.getName();
		
		Tag2Handler handler = null;
		if (name != null) {
			// Lower-casing makes <Item> and <item> use the same handler and match the same end
			// tag.
			name = name.toLowerCase();
			handler = mKnownTags.get(name);
		} else if (L.WARN) {
			L.w("MParser", "Null Opening TAG");
		}
		// Unknown or rejected tags are not pushed, so their end tags close nothing.
		if (handler == null) {
			if (L.WARN) L.w("MParser", "Unknown Opening TAG <"+name+">");
		} else {
			Object parent = topTag();
			Object tag = handler.handleStart(parser, parent);
			// A null return from handleStart rejects the tag, which is then neither pushed nor
			// made the document.
			if (tag == null) {
				if (L.WARN) L.w("MParser", "Ignored Opening TAG <"+name+">");
			} else {
				if (mFirstTag) {
					mDocument = tag;
					mFirstTag = false;
				}
				// mRoot becomes the first accepted tag, which is not always the mxml tag itself.
				if (name.equals(TAG_ROOT)) {
					mRoot = mDocument;
				}
				pushTag(tag);
				// The name is added in step with the tag, so both stacks keep equal sizes, as
				// popTag requires.
				mNameStack.addElement(name);
			}
		}
	}
	
	private void parseText(KXmlParser parser)  {
		// Text goes to the handler of the innermost open tag, also after a child has closed.
		String name = mNameStack.size() > 0 ? mNameStack.lastElement() : null;
		Tag2Handler handler = null;
		if (name != null) {
			name = name.toLowerCase();
			handler = mKnownTags.get(name);
		} else if (L.WARN) {
			L.w("MParser", "Null Opening TAG");
		}
		Object tag = topTag();
		String txt = parser.getText();

		// Empty text and text outside any open tag are dropped.
		if (tag != null && txt.length()>0) {
			if (handler != null) {
				handler.handleText(tag, txt);
			}
		}
	}

	/**
	 * Returns true only when this end tag is "mxml" and the stack is empty afterwards. For
	 * <mxml><a></a></mxml>, </a> leaves one tag and gives false, and </mxml> empties the stack and
	 * gives true.
	 */
	private boolean parseEnd(KXmlParser parser) {
		String name = parser.getName();
		Tag2Handler handler = null;
		if (name != null) {
			name = name.toLowerCase();
			handler = mKnownTags.get(name);
		} else if (L.WARN) {
			L.w("MParser", "Null Opening TAG");
		}
		Object tag = topTag();
		// A closing tag that is not the innermost open one's, such as one whose start was not
		// pushed, closes nothing.
		if (name == null || tag == null || !name.equals(mNameStack.lastElement())) {
			if (L.WARN) L.w("MParser", "Unknown Closing TAG <" +name+
					">, "+"expected <"+(tag==null? "none" : tag) +">");
		} else {
			handler = mKnownTags.get(name);
			// Popping before handleEnd makes the parent the enclosing tag, not the closing tag
			// itself.
			popTag();
			Object parent = topTag();
			handler.handleEnd(tag, parent);
		}
	
		return (mTagStack.size()==0 && name.equals(TAG_ROOT));
	}
	
	/**
	 * parseDocument checks this flag once per loop pass, so it stops before handling the next
	 * event and returns -2.
	 */
	public void cancel() {
		mIsCanceled = true;
	}
	
	public boolean isCanceled() {
		return mIsCanceled;
	}
	
	private void pushTag(Object tag) {
		mTagStack.addElement(tag);
	}
	
	public Object topTag() {
		// Null when no tag is open, so a top-level tag gets a null parent.
		return mTagStack.size()>0 ? mTagStack.lastElement() : null;
	}

	private Object popTag() {
		int n = mTagStack.size();
		Object tc = null;
		if (n>0) {
			tc = mTagStack.lastElement();
			mTagStack.removeElementAt(n-1);
			// Removes from both stacks at the same index, which relies on their sizes being equal.
			mNameStack.removeElementAt(n-1);
		}
		return tc;
	}

	/**
	 * Replaces the static table for every instance; the constructor does not replace a non-null
	 * table.
	 */
	public void setTags(Hashtable<String, Tag2Handler> tags) {
		mKnownTags = tags;
	}

}
