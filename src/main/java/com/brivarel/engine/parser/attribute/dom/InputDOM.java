/*
 * Holds an input tag's attributes, read by slot index from one static AttrParser whose name table
 * the first constructor call builds. The registerName order in initInputDOMTable must match the
 * read order in parse(AttrParser, int): this class fills slots 0 to 20, and ButtonDOM's names,
 * registered by super.init, start at slot 21. parse(KXmlParser) loads the tag's values into that
 * shared parser and then reads from slot 0.
 */
package com.brivarel.engine.parser.attribute.dom;

import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;

public class InputDOM  extends ButtonDOM{

	/**
	 * Shared by every InputDOM, so values loaded for one tag replace those of the tag loaded
	 * before it.
	 */
	private static AttrParser mParser = null;
	
	public int maxLength;
	public boolean readOnly;
	public int size;
	public boolean isAutoSave;
	public boolean isAutoLoad;
	public boolean checked;
	public String isChinese;
	public String notNull;
	public String isDate;
	public String isEmail;
	public String isEnglish;
	public String isIpAddress;
	public String isMobileNum;
	public String isNumber;
	public String isPostalCode;
	public String isSymbol;
	public String isTelephoneNum;
	public String isTime;
	public String isURL;
	private boolean mIsEncrypted = false;
	public String onChange = null;

	public InputDOM(){
		// Only the first construction builds the table; later instances reuse it unchanged.
		if(mParser == null) {
			mParser = new AttrParser();
			initInputDOMTable(mParser);
		}
	}

	/**
	 * Registration order sets the slot numbers: maxlength is 0, encrypt is 4, isChinese is 7 and
	 * onChange is 20.
	 */
	private void initInputDOMTable (AttrParser parser) {
		parser.registerName("maxlength");
		parser.registerName("readonly");
		parser.registerName("size");
		parser.registerName("checked");
		parser.registerName("encrypt");
		parser.registerName("autosave");
		parser.registerName("autoload");
		//输入校验
		parser.registerName("isChinese");
		parser.registerName("isDate");
		parser.registerName("isEmail");
		parser.registerName("notNull");
		parser.registerName("isEnglish");
		parser.registerName("isIpAddress");
		parser.registerName("isMobileNum");
		parser.registerName("isNumber");
		parser.registerName("isPostalCode");
		parser.registerName("isSymbol");
		parser.registerName("isTelephoneNum");
		parser.registerName("isTime");
		parser.registerName("isURL");

		parser.registerName("onChange");
		super.init(parser);
	}

	/**
	 * Builds the same 21-slot table, followed by ButtonDOM's names, on a parser passed in from
	 * outside.
	 */
	@Override
	protected void init(AttrParser parser) {
		initInputDOMTable(parser);

	}

	@Override
	public void parse(KXmlParser parser) {
		mParser.initValues(parser);
		parse(mParser, 0);
	}

	@Override
	protected void parse (AttrParser parser, int index) {
		// Each read takes the next slot in registration order, so after onChange the index is 21,
		// where ButtonDOM's slots begin.
		maxLength = parser.getIntValue( index++ );
		// True only when the value is the attribute's own name, so readonly="readonly" gives true
		// and readonly="true" gives false.
		readOnly = parseReadOnly( parser.getValue(index++) );
		size = parser.getIntValue( index++ );
		checked = parseChecked( parser.getValue(index++) );
		mIsEncrypted = parser.getBooleanValue( index++ );
		isAutoSave = parser.getBooleanValue( index++ );
		isAutoLoad = parser.getBooleanValue( index++ );

		isChinese = parser.getValue( index++ );
		isDate = parser.getValue( index++ );
		isEmail = parser.getValue( index++ );
		notNull = parser.getValue( index++ );
		isEnglish = parser.getValue( index++ );
		isIpAddress = parser.getValue( index++ );
		isMobileNum = parser.getValue( index++ );
		isNumber = parser.getValue( index++ );
		isPostalCode = parser.getValue( index++ );
		isSymbol = parser.getValue( index++ );
		isTelephoneNum = parser.getValue( index++ );
		isTime = parser.getValue( index++ );
		isURL = parser.getValue( index++ );

		onChange = parser.getValue( index++ );
		super.parse(parser, index);
	}
	/**
	 * An absent attribute comes in as null and counts as false.
	 */
	private boolean parseReadOnly( String data ){
		if (data == null) return false;
		return data.equals("readonly");
	}
	private boolean parseChecked( String data ){
		if (data == null) return false;
		return data.equals("checked");
	}
	public boolean isEncrypted(){
		return mIsEncrypted;
	}
}
