/*
 * Reads a menu's background, active and align attributes from slots 0 to 2 of one static parser
 * built by the first constructor. It then passes index 3 on to DOM's own attributes.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.core.KXmlParser;

/**
 * 选项卡的属性定义
 * */
public class MenuDOM extends DOM {

	public String background;
	public String active;
	public int align;
	/**
	 * Static, so every MenuDOM shares one name table and one set of loaded values.
	 */
	private static AttrParser mParser = null;

	public MenuDOM() {
		init();
	}

	private void init(){
		if(mParser == null){
			mParser = new AttrParser();
			init(mParser);
		}
	}

	@Override
	protected void init(AttrParser parser) {
		parser.registerName("background");
		parser.registerName("active");
		parser.registerName("align");
		super.init(parser);
	}

	@Override
	public void parse(KXmlParser parser) {
		mParser.initValues(parser);
		parse(mParser, 0);
	}
	@Override
	protected void parse(AttrParser parser, int index) {
		// Reads in the same order as registration: background is slot 0, active 1 and align 2.
		background = parser.getValue(index++ );
		active = parser.getValue( index++ );
		align = parseAlign( parser.getValue(index++) );
		super.parse(parser, index);
	}
	private int parseAlign(String value) {
		//非法值默认底对齐
		if (value == null) return Attribute.ALIGN_BOTTOM;
		// The match is case-sensitive, so only "top" gives ALIGN_TOP, and "Top" falls through to
		// bottom.
		if (value.equals("bottom")) {
			return Attribute.ALIGN_BOTTOM;
		}  else if (value.equals("top")) {
			return Attribute.ALIGN_TOP;
		} else {
			return Attribute.ALIGN_BOTTOM;
		}
	}
}
