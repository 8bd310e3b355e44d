package com.brivarel.util;

/**
 * XML辅助工具
 */
public class XML {

	/**
	 * XML文件头
	 */
	private static final String XMLHEADER="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	/**
     * 添加开始标签
     * @param buff
     * @param tag
     */
    public static void addStart(StringBuffer buff,String tag) {
        if (buff != null && tag != null) {
            buff.append("<" + tag + ">");
        }
    }
    
    /**
     * 添加属性
     * @param buff
     * @param key
     * @param value
     */
	public static void addAttribute(StringBuffer buff,String key,String value){
		if ( buff != null && key != null && value != null){
			// The attribute goes before the last '>' in the buffer, so call this right after
			// addStart and before any text or child. With no '>', the index is -1 and insert
			// throws.
			int index = buff.lastIndexOf(">");
			buff.insert(index, " " + key + "=\"" + checkKeyWord(value) +"\"");
		}
	}
    
    /**
     * 添加内容
     * @param buff
     * @param content
     */
	public static void addText(StringBuffer buff,String content){
		if ( buff != null && content != null){
			buff.append(checkKeyWord(content));
		}
	}
	
	 /**
     * 添加结束标签
     * @param buff
     * @param tag
     */
	public static void addEnd(StringBuffer buff,String tag){
		if ( buff != null && tag != null){
			buff.append("</" + tag +">");
		}
	}
	
	/**
	 * 添加XML文件头
	 * @param buff
	 */
	public static void addXMLHEADER(StringBuffer buff){
		if ( buff != null ){
			// This inserts at position 0, so it can be added after the body is built. Calling it
			// twice adds two headers.
			buff.insert(0, XMLHEADER);
		}
	}
	
	/**
	 * XML关键字转义
	 * @param text
	 * @return
	 */
	private static String checkKeyWord(String text) {
		if(text == null){
			return null;
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c;
			c = text.charAt(i);
			// The codes 60, 62, 38, 39 and 34 are '<', '>', '&', apostrophe and double quote. For
			// example, "a<b" becomes "a&lt;b".
			if (c == 60) {
				result.append("&lt;");
			} else if (c == 62) {
				result.append("&gt;");
			} else if (c == 38) {
				result.append("&amp;");
			} else if (c == 39) {
				result.append("&apos;");
			} else if (c == 34) {
				result.append("&quot;");
			}else {
				result.append(String.valueOf(c));
			}
		}
		return result.toString();
	}
}
