/*
 * Reads a slider's navigation, select and animated attributes from slots 0 to 2 of one static
 * parser, then DOM's attributes from slot 3. The first constructor registers the names in the same
 * order as parse reads them. navigation is mapped to one of the NAVI_ constants.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;

public class SliderDOM extends DOM {
	
	/**
	 * The values parseNavigation returns for navigation.
	 */
	public static final int NAVI_NONE = 0x0000;
	public static final int NAVI_INSET = 0x0001;
	public static final int NAVI_OUTSET = 0x0002;
	private static AttrParser mParser = null;
	
	/**
	 * Stays NAVI_NONE until parse runs.
	 */
	public int    navigation = NAVI_NONE;
	public boolean animated;
	public String select;
	
	public SliderDOM(){
		if(mParser == null) {
			mParser = new AttrParser();
			initSliderDOMTable(mParser);
		}
	}
	
	private void initSliderDOMTable(AttrParser parser) {
		parser.registerName("navigation");
		parser.registerName("select");
		parser.registerName("animated");
		super.init(parser);
	}
	
	/**
	 * Lets a table built elsewhere get this class's three names, followed by DOM's.
	 */
	protected void init(AttrParser parser) {
		initSliderDOMTable(parser);
	}
	
	@Override
	public void parse(KXmlParser parser) {
		mParser.initValues(parser);
		parse(mParser, 0);
	}
	
	@Override
	protected void parse(AttrParser parser, int index) {
		// Slot order must match initSliderDOMTable: navigation is 0, select 1 and animated 2.
		navigation = parseNavigation( parser.getValue(index++) );
		select = parser.getValue( index++ );
		animated = parser.getBooleanValue( index++ );
		super.parse(parser, index);
	}
	
	/**
	 * Case-sensitive: "inset" gives 1, "outset" gives 2, and null, "Inset" or any other value
	 * gives 0.
	 */
	private int parseNavigation( String value ){
		if (value == null) return NAVI_NONE;
		if (value.equals("outset")) return NAVI_OUTSET;
		if (value.equals("inset")) return NAVI_INSET;
		return NAVI_NONE;
	}

}
