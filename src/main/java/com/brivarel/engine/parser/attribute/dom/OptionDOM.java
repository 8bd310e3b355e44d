/*
 * Reads an option's selected flag from slot 0 of one static parser, then ButtonDOM's attributes
 * from slot 1 onward. parse() with no argument reads the parser's current values without loading a
 * new tag.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;

public class OptionDOM extends ButtonDOM{
	private static AttrParser mParser = null;
	public boolean selected;
	//value作为value属性，content作为option标签的文本内容
	public String mContent;
	public OptionDOM() {
		init();
	}

	private void init(){
		if(mParser == null) {
			mParser = new AttrParser();
			init(mParser);
		}
	}
	protected void init(AttrParser parser) {
		parser.registerName("selected");
		super.init(parser);
	}

	@Override
	public void parse(KXmlParser parser) {
		mParser.initValues(parser);
		parse(mParser, 0);
	}

	/**
	 * Reads whatever values any OptionDOM last loaded into the shared parser.
	 */
	public void parse() {
		parse(mParser, 0);
	}
	@Override
	protected void parse(AttrParser parser, int index) {
		selected = parseSelected( parser.getValue(index++) );
		super.parse(parser, index);
	}
	/**
	 * Only the exact value "selected" gives true; absent or any other value gives false.
	 */
	private boolean parseSelected( String data ){
		if (data == null) return false;
		return data.equals("selected");
	}
}
