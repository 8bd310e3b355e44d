/*
 * Models a form input whose value lives in the InputDOM; the value is validated before getValue
 * returns it, and a change written through setValue triggers the onChange action. Inputs can also
 * remember typed text across sessions. All instances share one static map from key (page URL plus
 * element ID) to text; the first instance constructed loads it from the RMSManager autosave
 * record, and the whole record is rewritten on each addition. saveConent stores into that map, and
 * getContent falls back to it when no content has been set.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.base.IllegalFormatException;
import com.brivarel.engine.parser.action.ActionParser;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.dom.InputDOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebInputDisplay;
import com.brivarel.util.L;
import com.brivarel.util.RMSManager;
import com.brivarel.util.ValidateInput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 输入控件
 * 
 */
public class CWebInput extends CWebElement {
	public static TagHandler tagHandler = null;
	/**
	 * Static and shared by all inputs; null until the first constructor call creates and loads it.
	 */
	private static Hashtable<String, String> defaultValue = null;
	// 默认值的Byte数组
	private static Vector<byte[]> defaultValueData = null;
	private String mContent;

	public CWebInput(DOM dom) {
		if (L.DEBUG) {
			L.d("CWebInput", "created");
		}
		setType(12);
		setDOM(dom);

		// Only the first constructed input creates both collections and reads the saved record;
		// later inputs reuse them.
		if (null == defaultValue) {
			defaultValue = new Hashtable<String, String>();
			defaultValueData = new Vector<byte[]>();
			readDefaultValue();
		}
	}

	public void setContent(String content) {
		mContent = content;
	}

	/** 保存表单的用户输入 */
	public void saveConent() {
		InputDOM dom = (InputDOM) getDOM();
		// Only text, password and date inputs copy their DOM value into the content; for other
		// types mContent stays as it was.
		if (dom.type == Attribute.TEXT || dom.type == Attribute.PASSWORD
				|| dom.type == Attribute.DATE) {
			mContent = ((InputDOM) getDOM()).value;
			// An input without an ID gets a null key, which addDefaultValue ignores, so nothing is
			// stored.
			if (dom.isAutoSave) {
				// 添加默认值
				addDefaultValue(getKey(), this.mContent);
			}
		}
	}

	public String getContent() {

		String value = this.mContent;
		// The stored default is used only when no content has been set and the DOM asks for
		// auto-load; an input without an ID finds nothing.
		if (value == null && ((InputDOM) getDOM()).isAutoLoad) {
			// 获取默认值
			value = getDefaultValue(getKey());
		}

		// For type PASSWORD the returned text is masked with one '*' per character, for example
		// "abc" becomes "***".
		if (value != null && ((InputDOM) getDOM()).type == Attribute.PASSWORD) {
			// 密码输入框
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < value.length(); i++) {
				buffer.append("*");
			}
			value = buffer.toString();
		}
		return value;
	}

	private String getKey() {
		// Each input builds its own key, from its page's address and its ID.
		String key = null;
		String id = getID();
		// Without an ID no key can be built, so null is returned.
		if (null == id) {
			return key;
		}
		// Without a root element the key stays null even when the ID is set. The URL and ID are
		// joined with no separator, so root URL "page" and ID "name" give the key "pagename".
		if (getRoot() != null) {
			String url = getRoot().getUrl();
			if (url != null) {
				key = url.concat(id);
			} else {
				key = id;
			}
		}
		return key;
	}

	public Object createDisplay() {
		return new CWebInputDisplay();
	}

	public void rebuild() {
		publish();
		super.rebuild();
	}

	protected Object getValue(Object caller, Object param)
			throws IllegalFormatException {

		if (param == null) {
			return null;
		}

		if (param.equals("value")) {
			InputDOM dom = (InputDOM) getDOM();
			// Radio and check boxes skip validation and report their value only when checked, and
			// null otherwise.
			if (dom.type == Attribute.RADIOBOX
					|| dom.type == Attribute.CHECKBOX) {
				return dom.checked ? dom.value : null;
			} else {
				// 验证格式
				checkValue(dom);
				// Type PASSWORD and encrypted inputs return the encrypted value; a null value stays
				// null.
				return (dom.type == Attribute.PASSWORD || dom.isEncrypted()) ? (dom.value == null ? null
						: encrypt(dom.value.toString()))
						: dom.value;
			}

		} else if (param.equals("id")) {
			return getID();

		}

		return null;
	}

	private void checkValue(InputDOM dom) throws IllegalFormatException {
		// The checks run in order and the first failing one throws, so a required but empty value
		// is reported before any character or format rule.
		int conditions = 0;

		// Each flag counts only when it is exactly the string "true"; null or any other text
		// leaves that rule off.
		if (dom.notNull != null && dom.notNull.equals("true")
				&& ValidateInput.isEmpty(dom.value)) {
			throw new IllegalFormatException(dom.title + " 不能为空");
		}

		if (dom.isChinese != null && dom.isChinese.equals("true")) {
			conditions |= 1;
		}

		if (dom.isEnglish != null && dom.isEnglish.equals("true")) {

			conditions |= 2;
		}

		if (dom.isNumber != null && dom.isNumber.equals("true")) {
			conditions |= 4;
		}

		if (dom.isSymbol != null && dom.isSymbol.equals("true")) {

			conditions |= 8;
		}

		// The value is checked against the combined mask only when at least one character class
		// was requested, and then in one call; for example isChinese and isNumber set to "true"
		// give 1 | 4 = 5.
		if (conditions != 0
				&& !ValidateInput.isValidate(dom.value, conditions)) {
			throw new IllegalFormatException(dom.title + " 存在非法字符");

		}

		if (dom.isDate != null && dom.isDate.equals("true")) {
			if (!ValidateInput.isDate(dom.value)) {
				throw new IllegalFormatException(dom.title + " 请输入日期");
			}
		}
		if (dom.isEmail != null && dom.isEmail.equals("true")) {
			if (!ValidateInput.isEmail(dom.value)) {
				throw new IllegalFormatException(dom.title + " 请输入EMail");
			}
		}
		if (dom.isIpAddress != null && dom.isIpAddress.equals("true")) {
			if (!ValidateInput.isIpAddress(dom.value)) {
				throw new IllegalFormatException(dom.title + " 请输入正确IP地址");
			}
		}
		if (dom.isMobileNum != null && dom.isMobileNum.equals("true")) {
			if (!ValidateInput.isMobileNum(dom.value)) {
				throw new IllegalFormatException(dom.title + " 请输入正确手机号码");
			}
		}

		if (dom.isPostalCode != null && dom.isPostalCode.equals("true")) {
			if (!ValidateInput.isPostalCode(dom.value)) {
				throw new IllegalFormatException(dom.title + " 请输入正确邮编");
			}
		}
		if (dom.isTelephoneNum != null && dom.isTelephoneNum.equals("true")) {
			if (!ValidateInput.isTelephoneNum(dom.value)) {
				throw new IllegalFormatException(dom.title + " 请输入正确固定电话号码");
			}
		}
		if (dom.isTime != null && dom.isTime.equals("true")) {
			if (!ValidateInput.isTime(dom.value)) {
				throw new IllegalFormatException(dom.title + " 请输入正确时间");
			}
		}
		if (dom.isURL != null && dom.isURL.equals("true")) {
			if (!ValidateInput.isURL(dom.value)) {
				throw new IllegalFormatException("输入错误: \n" + dom.title
						+ " 请输入正确URL地址");
			}
		}
	}

	public void setValue(Object value, Object caller, Object param) {
		// Null and non-String values are ignored.
		if (value == null) {
			return;
		}
		if (value instanceof String) {
			InputDOM dom = (InputDOM) getDOM();
			// The new value is stored before onChange fires, so the action sees it in the DOM.
			boolean changed = !value.equals(dom.value);
			dom.value = (String) value;
			// onChange runs only when the value differs; a previous DOM value of null makes any
			// new string count as a change.
			if (changed) {
				onChange();
			}
		}
	}

	public TagHandler getTagHandler() {
		return tagHandler;
	}

	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebInputTagHandler();
		}
		return tagHandler;
	}

	/** 读取默认值 */
	private void readDefaultValue() {

		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		int index = 0;
		int lastindex = 0;
		String key;
		String value;

		// With no saved record nothing is read and the map stays empty.
		byte[] data = RMSManager.get(RMSManager.INDEX_AUTOSAVE);

		if (null != data) {
			try {
				bais = new ByteArrayInputStream(data);
				dis = new DataInputStream(bais);
				// The data is read as alternating key and value strings written by writeUTF; the
				// loop ends only when a read throws at the end of the data, and that exception is
				// silently caught.
				while (true) {
					key = dis.readUTF();
					// 跟踪 readUTF 的两字节长度前缀
					int len = (data[index] & 0xff) << 8 | data[index + 1] & 0xff;
					// For a key "ab" the prefix bytes are 0 and 2, so index moves from 0 to 2 and
					// then to 4, just past the key.
					index += 2;
					index += len;
					value = dis.readUTF();
					len = (data[index] & 0xff) << 8 | data[index + 1] & 0xff;
					index += 2;
					index += len;
					// A pair with an empty key or value is not stored and lastindex does not move,
					// so the next stored byte slice starts where the last stored pair ended.
					if (key.length() > 0 && value.length() > 0) {
						defaultValue.put(key, value);
						byte[] tmp = new byte[(index - lastindex)];
						System.arraycopy(data, lastindex, tmp, 0, tmp.length);
						defaultValueData.addElement(tmp);
						lastindex = index;
					}

				}
			} catch (Exception e) {
			} finally {
				try {
					if (dis != null)
						dis.close();
					if (bais != null)
						bais.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 写入默认值 */
	private void writeDefaultValue() {

		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			// The whole map is written as key/value writeUTF pairs, in the map's enumeration
			// order, replacing the previous record; an exception before RMSManager.set is
			// swallowed and leaves the stored record as it was.
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			if (defaultValue != null) {
				Enumeration<String> e = defaultValue.keys();
				String key;
				String value;
				while (e.hasMoreElements()) {
					key = e.nextElement();
					value = defaultValue.get(key);
					dos.writeUTF(key);
					dos.writeUTF(value);
				}
			}
			RMSManager.set(RMSManager.INDEX_AUTOSAVE, baos.toByteArray());
		} catch (Exception e) {
		} finally {
			try {
				if (dos != null)
					dos.close();
				if (baos != null)
					baos.close();
			} catch (Exception e) {
			}
		}
	}

	/** 获取默认值 */
	private String getDefaultValue(String key) {
		// A null key, as for an input without an ID, means no default.
		if (key == null) {
			return null;
		}
		if (defaultValue != null) {
			return defaultValue.get(key);
		}
		return null;
	}

	/** 添加默认值 */
	private void addDefaultValue(String key, String value) {
		// Null keys or values return at once, before anything is written back.
		if (key == null || value == null) {
			return;
		}
		if (defaultValue != null) {
			defaultValue.put(key, value);
			ByteArrayOutputStream baos = null;
			DataOutputStream dos = null;
			try {
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				dos.writeUTF(key);
				dos.writeUTF(value);
				// The pair is also kept as its own byte record, in the same encoding the loader
				// slices from the saved data.
				defaultValueData.addElement(baos.toByteArray());
			} catch (Exception e) {
			} finally {
				try {
					if (dos != null)
						dos.close();
					if (baos != null)
						baos.close();
				} catch (Exception e) {
				}
			}
		}
		// Each addition rewrites the full saved record from the map, not just the new pair.
		writeDefaultValue();
	}

	/** onChange被调用 */
	public boolean onChange() {
		String actionID = getOnChange();
		if (L.DEBUG) {
			L.d("CWebElement", "onChange (" + actionID + ") called from "
					+ this);
		}

		// Without an onChange action the method returns false; otherwise it returns whatever
		// ActionParser.handle reports for this element.
		if (actionID == null) {
			return false;
		} else {
			ActionParser aParser = ActionParser.getInstance();
			return aParser.handle(this, actionID);
		}
	}

	private String getOnChange() {
		// A DOM that is missing or is not an InputDOM means no action.
		return (mDom != null && mDom instanceof InputDOM) ? ((InputDOM) mDom).onChange
				: null;
	}

}
