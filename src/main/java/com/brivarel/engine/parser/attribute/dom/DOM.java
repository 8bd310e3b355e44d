/*
 * Reads the attributes shared by these tag classes: id, class, dir, lang, title and the onclick,
 * onhold, onfocus and onshow handlers. It is the end of the parsing chain. Each subclass keeps its
 * own static AttrParser, registers its own names and then calls super.init, so ancestor names
 * follow in later slots. Each parse reads its own slots and passes the next index upward until
 * this class reads its nine and clears the values.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;

public class DOM {

	public DOM() {
		// Every subclass constructor runs this first, so DOM's own parser is built once on the
		// first instance of any class in the chain.
		if (mParser == null) {
			mParser = new AttrParser();
			this.initDOMTable(mParser);
		}
	}


	public String id;
	public String className;
	public String dir;
	public String lang;
	public String title;
	public String onclick;
	public String onhold;
	public String onfocus;
	public String onShow;

	private static AttrParser mParser = null;

	/**
	 * Private, so the constructor always fills DOM's table with exactly these nine names, whatever
	 * the runtime class is.
	 */
	private void initDOMTable(AttrParser parser) {

		parser.registerName("id");
		parser.registerName("class");
		parser.registerName("dir");
		parser.registerName("lang");
		parser.registerName("title");
		parser.registerName("onclick");
		parser.registerName("onhold");
		parser.registerName("onfocus");
		parser.registerName("onshow");

	}

	protected void init(AttrParser parser) {
		this.initDOMTable(parser);
	}

	public void parse(KXmlParser parser) {
		mParser.initValues(parser);
		this.parse(mParser, 0);
	}

	/**
	 * In the chain, parser is the subclass's own parser and index is where its names end. For
	 * ImageDOM, for example, id is read at slot 4 and onShow at slot 12.
	 */
	protected void parse(AttrParser parser, int index) {

		this.id = parser.getValue(index++);
		this.className = parser.getValue(index++);
		this.dir = parser.getValue(index++);
		this.lang = parser.getValue(index++);
		this.title = parser.getValue(index++);

		this.onclick = parser.getValue(index++);
		this.onhold = parser.getValue(index++);
		this.onfocus = parser.getValue(index++);
		this.onShow = parser.getValue(index++);

		// Clears the subclass's parser after the last read, so a later tag that omits an attribute
		// reads null rather than this tag's value.
		parser.resetValues();

	}

	public boolean isClickable() {
		// An empty handler string counts as no handler, the same as a missing one.
		return this.onclick != null && this.onclick.length() > 0;
	}

	public boolean isHoldable() {
		return this.onhold != null && this.onhold.length() > 0;
	}

	public boolean isFocusable() {
		return this.onfocus != null && this.onfocus.length() > 0;
	}


	
}
