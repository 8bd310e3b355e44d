package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;

/**
 * parse(KXmlParser) loads the tag's values into the shared parser; parse() reads whatever values
 * it holds.
 */
public class TextDOM extends ButtonDOM {
	private static AttrParser mParser = null;
	public String alt;
	public int maxLength;
	public boolean readOnly;
	public int size;
	public TextDOM() {
		init();
	}

	private void init(){
		if(mParser == null) {
			mParser = new AttrParser();
			init(mParser);
		}
	}
	protected void init(AttrParser parser) {
		parser.registerName("alt");
		parser.registerName("maxlength");
		parser.registerName("readonly");
		parser.registerName("size");
		super.init(parser);
	}
	
	public void parse() {
		parse(mParser, 0);
	}

	/** Loads the tag's values into this class's own parser, whose slots start with alt. */
	@Override
	public void parse(KXmlParser parser) {
		mParser.initValues(parser);
		parse(mParser, 0);
	}

	@Override
	protected void parse(AttrParser parser, int index) {
		alt = parser.getValue( index++ );
		maxLength = parser.getIntValue( index++ );
		readOnly = parseReadOnly( parser.getValue(index++) );
		size = parser.getIntValue( index++ );
		super.parse(parser, index);
	}
	private boolean parseReadOnly( String data ){
		if (data == null) return false;
		return data.equals("readonly");
	}
}
