/*
 * Reads a select tag's multiple, size and onChange attributes from slots 0 to 2 of one static
 * parser, then ButtonDOM's attributes from slot 3. The first constructor builds the table, and
 * every instance reads from it.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;

public class SelectDOM extends ButtonDOM{
	private static AttrParser mParser = null;
	public boolean multiple;
	public int size;
	public String onChange = null;
	
	public SelectDOM(){
		init();
	}
	
	private void init(){
		if(mParser == null) {
			mParser = new AttrParser();
			init(mParser);
		}
	}
	
	protected void init(AttrParser parser) {
		parser.registerName("multiple");
		parser.registerName("size");
		parser.registerName("onChange");
		super.init(parser);
	}

	/**
	 * Does not load a tag: it reads the values left by the last parse(KXmlParser) call on any
	 * SelectDOM.
	 */
	public void parse() {
		parse(mParser, 0);
	}
	
	@Override
	public void parse(KXmlParser parser) {
		mParser.initValues(parser);
		parse(mParser, 0);
	}

	@Override
	protected void parse(AttrParser parser, int index) {
		multiple = parseMultiple( parser.getValue(index++) );
		size = parser.getIntValue( index++ );
		onChange = parser.getValue( index++ );
		super.parse(parser, index);
	}
	
	/**
	 * Only multiple="multiple" gives true; an absent attribute gives false.
	 */
	private boolean parseMultiple( String data ){
		if (data == null) return false;
		return data.equals("multiple");
	}
}
