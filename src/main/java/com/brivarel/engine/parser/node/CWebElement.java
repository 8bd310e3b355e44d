package com.brivarel.engine.parser.node;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.IllegalFormatException;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.action.ActionParser;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.parser.iconcache.IconCache;
import com.brivarel.engine.parser.iconcache.IconCacheObject;
import com.brivarel.engine.render.control.CWebPageDisplay;
import com.brivarel.engine.render.core.Component;
import com.brivarel.keystore.HandleKey;
import com.brivarel.util.CryptUtil;
import com.brivarel.util.L;

import java.util.Vector;

/**
 * Base node of the parsed page tree. Each element holds its DOM attributes, resolved style,
 * parent, document root, owner and the display object built for it.
 */
public class CWebElement {
	/** 文档类型 */
	public static final int DOCUMENT = 0;			//	document
	public static final int TITLE = 1;				//	title
	public static final int TABLIST = 2;			//	tablist
	public static final int TAB = 3;				//	tab
	public static final int LIST = 4;				//	list
	public static final int ITEM = 5;				//	item
	public static final int CATEGORY = 6;			//	category
	public static final int PRODUCT = 7;			//	product
	public static final int DITEM = 8;				//	ditem
	public static final int TEXT = 9;				//	text
	public static final int IMAGE = 10;				//	image
	public static final int VIDEO = 11;				//	video
	public static final int INPUT = 12;			//	input
	public static final int OPTGROUP = 13;			//	optgroup
	public static final int MENU = 14;				//	menu
	public static final int COMMAND = 15;			//	command
	public static final int BLANK = 16;			//	blank
	public static final int BUTTON = 17;			//	button
	public static final int SELECT = 18;			//	select
	public static final int DIV = 19;				//	div
	public static final int ACTION = 20;			//	action
	public static final int ACTIONITEM = 21;		//	actionitem
	public static final int STYLE = 22;			// style
	public static final int STYLEITEM = 23;		// styleitem
	public static final int TABLE = 24;			// table
	public static final int TABLEROW = 25;			// row of table
	public static final int TABLECELL = 26;		// cell of table
	public static final int BODY = 27;				// body
	public static final int SECTION = 28;			// section
	public static final int SLIDER = 29;			// slider
	public static final int FORM = 30;				// form
	public static final int FAVORITES = 31;		// favorites
	public static final int OPTION = 32;				// option
	public static final int HR = 33;				// hr
	/**
	 * COUNT sits between HR and DISPLACE, so the type codes are not all tag names and MAXINDEX is
	 * one past WIDGETITEM, not a count of tags.
	 */
	public static final int COUNT = 34;
	public static final int DISPLACE = 35;		// displace
	public static final int RINGANIM = 36;			// ringanim
	public static final int COVERFLOW = 37;				// coverflow
	public static final int WIDGETITEM = 38;				// widgetitem
	public static final int MAXINDEX = 39;
	/**
	 * NOTHING is outside the 0..MAXINDEX range, so an element whose type was never set cannot be
	 * mistaken for a real tag.
	 */
	public static final int NOTHING = 99;			//	nothing

	private int mType = NOTHING;

	/** 本元素的DOM */
	protected DOM mDom;

	/** 元素的样式 */
	protected Style mStyle;

	/** 标签的父标签 */
	protected CWebElement mParent = null;

	/** 文档 */
	protected CWebDocument mRoot = null;

	/** 拥有本元素的对象 */
	protected Object mOwner;
	
	/** 子元素列表 */
	protected Vector<CWebElement> mChildren = null;

	/** 保持本Element对应的Display(Widget)对象 */
	private Object mDisplay = null;

	/** 类型名称 */
	private String tagName;

	/**
	 * 构造
	 */
	protected CWebElement() {
	}

	public final void setType(int type) {
		mType = type;
	}
	
	public final int getType() {
		return mType;
	}
	
	/**
	 * 设置类型名称
	 * @param name 类型名称
	 */
	public final void setTagName(String name) {
		tagName = name;
	}
	
	/**
	 * 得到类型名称
	 * @return
	 * 	类型名称
	 */
	public final String getTagName() {
		return tagName;
	}
	
	public TagHandler getTagHandler() {
		return null;
	}

	/**
	 * 任务处理完成回调
	 * @param task 已完成的任务
	 * @return 9 图片任务已处理，999 未知任务
	 */
	public int parse(Task task) {
		// 999 is returned when the task is not an image result for a known element; 9 means it was
		// handled as one, even if decoding failed.
		int ret = IEvent.OP_NONE;

		Object element = task.getElement();
		Object param = task.getParameter();

		// Only image tasks carry a String parameter, which is the URL the image was requested for.
		if (element != null && param != null && (param instanceof String)) {
			ret = IEvent.OP_ELEMENTPARSED;
			Style style = ((CWebElement) element).getStyle();

			if (style == null) {
				task.fail(-1, "Parser: Failed to Decode Unknown Image");
				return ret;
			}

			/** 设置样式图片 */
			String url = (String) param;
			Object data = task.getData();
			// The URL is matched against each style slot in turn, so if two slots share a URL only
			// the first matching slot receives the data.
			if (url.equals(style.background_image)) {
				style.background_image_object = (IconCacheObject) data;
			} else if (url.equals(style.active_background_image)) {
				style.active_background_image_object = (IconCacheObject) data;
			} else if (url.equals(style.default_image)) {
				style.default_image_object = (IconCacheObject) data;
			}

			// The slot is assigned before this check, so a failed decode still overwrites the slot
			// with null.
			if (data == null) {
				task.fail(-1, "Parser: Failed to Decode Image Data");
			} else {
				task.complete();
			}
		} else {
			// UNKNOWN PARSER TASK 
			if (L.WARN) {
				L.w("CWebElement", "Received Unknown Parser Task: element=" + task.getElement() + ", data=" + task.getData() + ", type=" + task.getType() + ", parameter=" + task.getParameter());
			}
		}

		return ret;
	}

	/**
	 * 创建Display对象
	 */
	public Object createDisplay() {
		return null;
	}

	/**
	 * 得到Dispay Object
	 * @return Display对象
	 */
	public final Object getDisplay() {
		return mDisplay;
	}

	/**
	 * 设置Display对象
	 * @param display 与本元素对应的Display对象
	 */
	public final void setDisplay(Object display) {
		mDisplay = display;
	}

	/**
	 * Clears display references through the whole subtree without releasing them, unlike
	 * release().
	 */
	public void removeDisplayTree() {
		if (mChildren == null) {
			setDisplay(null);
		} else {
			for (int i = 0; i < mChildren.size(); i++) {
				CWebElement e = mChildren.elementAt(i);
				e.removeDisplayTree();
			}
			setDisplay(null);
		}
	}

	/**
	 * 释放Display资源，递归.
	 */
	public void release() {
		// 如果本结点分配了Display, 先释放
		Component displayNode = (Component) getDisplay();
		// A page display is never released from here; only the reference to it is dropped.
		if (displayNode != null && !(displayNode instanceof CWebPageDisplay)) {
			displayNode.release();
		}

		// 释放所有子结点中创建的Display
		if (mChildren == null) {
			setDisplay(null);
		} else {
			for (int i = 0; i < mChildren.size(); i++) {
				CWebElement e = mChildren.elementAt(i);
				e.release();
			}
			setDisplay(null);
		}
	}

	/** 处理ID绑定 */
	public void rebuild() {
		// 下载背景图画
		downloadBackgroundImages();
		
		// 绑定具有ID的Element
		registerID();
 
		// 处理子结点
		if (mChildren != null) {
			for (int i = 0; i < mChildren.size(); i++) {
				CWebElement e = mChildren.elementAt(i);
				e.rebuild();
			}
		}
	}
	
	/**
	 * 提交本对象
	 *
	 */
	public void publish() {
		fireTask(new Task(this), IEvent.OP_RENDER);
	}
	
	/**
	 * 将任务抛给解析器
	 * @param task 任务
	 * @param operation 操作码
	 * @return true已抛出，false无拥有者未抛出
	 */
	public boolean fireTask(Task task, int operation) {
		// Without an owner there is nobody to receive the callback, so the task is neither started
		// nor sent.
		if (mOwner == null) {
			return false;
		}
		task.setOwner(mOwner);
		task.start();
		task.callback(IEvent.PARSER, operation);
		return true;
	}
	
	/**
	 * 得到元素的ID
	 * @return ID
	 */
	public String getID() {
		return this.mDom != null ? this.mDom.id : null;
	}
	
	/** 登录ID的元素 */
	public void registerID() {
		String id = getID();

		if (id != null && mRoot != null) {
			// IDs are registered in lower case, but removeID passes the ID unchanged, so a
			// mixed-case ID may not be found when it is removed.
			mRoot.registerID(id.toLowerCase(), this);
		}
	}
	
	/** 取消注册ID */
	public void removeID() {
		String id = getID();

		if (id != null && mRoot != null) {
			mRoot.removeID(id);
		}
	}

	/** 递归地删除所有结点的ID */
	public void clearIDTable(boolean keepID) {
		// Only the starting node may keep its ID; every descendant is always unregistered.
		if (!keepID) {
			removeID();
		}

		if (mChildren != null) {
			for (int i = 0; i < mChildren.size(); i++) {
				mChildren.elementAt(i).clearIDTable(false);
			}
		}
	}
	
	/**
	 * 得到以本元素为解析的脚本操作对象
	 * @param id bindId
	 * @return 脚本对象
	 */
	public CWebElement findFirstElement(String id) {
		Vector<CWebElement> v = findElement(id);
		// Assumes any non-null result has at least one element; firstElement throws on an empty
		// Vector.
		return (v != null ? v.firstElement() : null);
	}
	
	/**
	 * 得到以本元素为解析的脚本操作对象
	 * @param number 第几个
	 * @param id bindId
	 * @return 脚本对象
	 */
	public CWebElement findElement(int number, String id) {
		Vector<CWebElement> v = findElement(id);
		// number is not range checked; an index past the end throws.
		return (v != null ? v.elementAt(number) : null);
	}

	/**
	 * 得到以本元素为解析的脚本操作对象
	 * @param id bindId
	 * @return 脚本对象
	 */
	public Vector<CWebElement> findElement(String id) {
		return (id != null && mRoot != null) ? mRoot.findElement(id) : null;
	}

	/**
	 * 得到选择元素
	 * @return 得到此文档的元素，无则返回null
	 */
	public CWebElement getSelectedElement() {
		return (mRoot != null ? mRoot.getSelected() : null);
	}

	private String getOnClick() {
		return (this.mDom == null ? null : this.mDom.onclick);
	}

	public boolean onClick() {
		String actionID = getOnClick();
		if (L.DEBUG) L.d("CWebElement", "onclick ("+actionID+") called from "+this);
		if (actionID == null) {
			return false;
		}
		ActionParser aParser = ActionParser.getInstance();
		return aParser.handle(this, actionID); 
	}

	private String getOnHold() {
		return (this.mDom == null ? null : this.mDom.onhold);
	}

	public boolean onHold() {
		String actionID = getOnHold();
		if (L.DEBUG) L.d("CWebElement", "onHold ("+actionID+") called from "+this);
		if (actionID == null) {
			return false;
		}
		ActionParser aParser = ActionParser.getInstance();
		return aParser.handle(this, actionID); 
	}

	/**
	 * OnShow Action
	 */
	public void onShow() {
		// Like the other handlers, an element without a DOM has no action.
		if (this.mDom != null && this.mDom.onShow != null) {
			if (L.DEBUG) L.d("CWebElement", "onshow ("+this.mDom.onShow+") called from "+this);
			ActionParser aParser = ActionParser.getInstance();
			aParser.handle(this, this.mDom.onShow);
		}
	}
	
	/**
	 * OnFocus
	 */
	private String getOnFocus() {
		return (this.mDom == null ? null : this.mDom.onfocus);
	}

	public boolean onFocus() {
		String actionID = getOnFocus();
		if (L.DEBUG) L.d("CWebElement", "onfocus ("+actionID+") called from "+this);
		if (actionID == null) {
			return false;
		}
		ActionParser aParser = ActionParser.getInstance();
		return aParser.handle(this, actionID); 
	}

	/**
	 * 是否可获得焦点
	 */
	public boolean isFocusable() {
		String onClickAction = getOnClick();
		String onLongPressAction = getOnHold();
		String onFocusAction = getOnFocus();
		// An empty action string does not count, so a node with onclick="" cannot take focus.
		return (onClickAction != null && onClickAction.length() > 0) 
				|| (onLongPressAction != null && onLongPressAction.length() > 0)
				|| (onFocusAction != null && onFocusAction.length() > 0);
	}

	/**
	 * 得到内容
	 * @param caller 调用者
	 * @param param 参数
	 * @return 内容
	 * @throws IllegalFormatException 非法格式
	 */
	public final Object getContent(Object caller, Object param)
			throws IllegalFormatException {
		return getValue(caller, param);
	}

	/**
	 * 得到内容
	 * @param who 调用者
	 * @param param 参数
	 * @return 内容
	 * @throws IllegalFormatException 非法格式
	 */
	protected Object getValue(Object who, Object param)
			throws IllegalFormatException {
		return null;
	}
	
	/**
	 * 设置值
	 * @param value 脚本对象
	 * @param who 调用者
	 * @param param 参数
	 */
	protected void setValue(Object value, Object who, Object param) {
		
	}

	/** 删除全部元素 */
	public void removeAll() {
		if (mChildren != null) {
			mChildren.removeAllElements();
		}
	}

	/**
	 * 添加CWebElement
	 * @param e 待添加的CWebElement对象
	 */
	protected final void add(CWebElement e) {
		if (e != null) {
			if (mChildren == null) {
				mChildren = new Vector<CWebElement>();
			}
			mChildren.addElement(e);
			e.setParent(this);
		}
	}

	/**
	 * 添加子节点
	 * @param id 子节点ID
	 * @param e 子节点
	 * @return 是否成功
	 */
	protected boolean addChild(String id, CWebElement e) {
		return false;
	}

	/**
	 * 挂接到父结点
	 * @param newParent 父结点
	 * @return 成功与否
	 */
	protected final boolean attachParent(CWebElement newParent) {
		if (newParent == null) {
			return false;
		}
		mParent = newParent;
		mOwner = mParent.getOwner();
		String id = this.getID();
		if (newParent.addChild(id, this)) {
			publish();
			return true;
		}
		return false;
	}
	
	/**
	 * 设定本元素的父元素
	 * @param element 新的父元素
	 */
	public final void setParent(CWebElement element) {
		mParent = element;
		if (mParent != null) {
			mOwner = mParent.getOwner();
			mRoot = mParent.getRoot();
		}
	}

	/**
	 * 得到本元素的父元素
	 * @return 本元素的父元素
	 */
	public final CWebElement getParent() {
		return mParent;
	}

	/**
	 * 设置ROOT
	 * @param element 文档节点
	 */
	public final void setRoot(CWebDocument element) {
		mRoot = element;
	}

	/**
	 * 得到ROOT
	 * @return 文档结点
	 */
	public final CWebDocument getRoot() {
		return mRoot;
	}
	
	/**
	 * 设置本元素及所有子元素的拥有者
	 * @param owner Widget对象
	 */
	public final void setOwner(Object owner) {
		mOwner = owner;

		if (mChildren != null) {
			for (int i = 0; i < mChildren.size(); i++) {
				mChildren.elementAt(i).setOwner(owner);
			}
		}
	}

	/**
	 * 得到拥有者
	 * @return Widget对象
	 */
	public final Object getOwner() {
		return mOwner;
	}

	/**
	 * 设置本元素的DOM
	 * @param dom 本元素的DOM
	 */
	public void setDOM(DOM dom) {
		mDom = dom;
	}

	/**
	 * 得到本元素的DOM
	 * @return 本元素的DOM
	 */
	public DOM getDOM() {
		return mDom;
	}
	
	/**
	 * 得到元素的Class参数
	 * @return Class参数
	 */
	public String getClassName() {
		return (this.mDom != null ? this.mDom.className : null);
	}

	/**
	 * 设置样式
	 * @param style 样式
	 */
	public void setStyle(Style style) {
		mStyle = style;
	}
	
	/**
	 * 得到样式
	 * @return 样式
	 */
	public Style getStyle() {
		return mStyle;
	}
	
	/**
	 * 继承父的样式
	 * @param parent 父元素
	 */
	public void inheritStyle(CWebElement parent) {
		// A style already present is kept, so calling this twice does not rebuild it.
		if (this.getStyle() != null) {
			return;
		}
		
		/** Specific Parsers for Style Sheet Style, etc. Don't Inherit Parent Style. */
		int type = getType();
		// Style sheet and action nodes are definitions, not content, so they get no inherited
		// style.
		if (type == ACTION || type == ACTIONITEM || type == STYLE || type == STYLEITEM) {
			return;
		}
		
		String styleID = getClassName();
		
		CWebElement target = null;
		if (styleID != null) {
			target = findFirstElement(styleID);
			// A class name only applies when its ID resolves to a style item; any other element
			// with that ID is ignored.
			if (!(target instanceof CWebStyleItem)) {
				target = null;
			}
		}
		
		// Default values come first so fields missing from both parent and class still have
		// values.
		Style newStyle = new Style();
		newStyle.setDefaultValues();
		
		if (target == null) {
			if (parent != null && parent.getStyle() != null) {
				/** Only Inherit Parent Style Values */
				newStyle.copyParentStyle(parent.getStyle());
			}
		} else {
			if (parent != null && parent.getStyle() != null) {
				/** Merge Target Style on Parent Style */
				newStyle.merge(((CWebStyleItem) target).getStyle(), parent.getStyle());
			} else {
				/** Copy Target Style */
				newStyle.copy(((CWebStyleItem) target).getStyle(), true);
			}
		}
		
		setStyle(newStyle);

		// Images are requested again here because the new style may name URLs the old one did not.
		downloadBackgroundImages();
	}
	
	/**
	 * Merge itself style
	 * @param itself
	 */
	public void inheritStyle(Style itself) {
		/** Specific Parsers for Style Sheet Style, etc. Don't Inherit Parent Style. */
		int type = getType();
		if (type == ACTION || type == ACTIONITEM || type == STYLE || type == STYLEITEM) {
			return;
		}
		
		// Needs a style already set, usually by inheritStyle(parent); otherwise this throws.
		Style curStyle = getStyle();
		curStyle.merge(itself);
	}

	/**
	 * Download All images needed by a Style.
	 *
	 */
	public void downloadBackgroundImages() {
		// Style items only define styles; their image URLs are loaded by the elements that use
		// them.
		if (mStyle == null || mType == STYLEITEM) {
			return;
		}
		
		/** Default Image. High Priority */
		String url = mStyle.default_image;
		if (mStyle.default_image_object == null
				&& url != null && url.length() > 0) {
			Task task = new Task(this, url, null, url);
			// The default image gets a fixed priority of 300, while background images use the
			// style's own priority.
			task.setPriority(Attribute.HIGH_PRIORITY);
			IconCache cache = IconCache.getInstance();
			IconCacheObject cacheObj = cache.load(task);
			// Only a cache hit with content is applied at once. An empty or missing result leaves
			// the slot null, and the image then arrives later through parse(Task).
			if (cacheObj != null && cacheObj.getContentSize() > 0) {
				mStyle.default_image_object = cacheObj;
				task.complete();
				task.callback(IEvent.PARSER, IEvent.OP_ELEMENTPARSED);
			}
		}

		/** Normal Background Image */
		url = mStyle.background_image;
		if (mStyle.background_image_object == null
				&& url != null && url.length() > 0) {
			Task task = new Task(this, url, null, url);
			task.setPriority(mStyle.priority);
			IconCache cache = IconCache.getInstance();
			IconCacheObject cacheObj = cache.load(task);
			if (cacheObj != null && cacheObj.getContentSize() > 0) {
				mStyle.background_image_object = cacheObj;
				task.complete();
				task.callback(IEvent.PARSER, IEvent.OP_ELEMENTPARSED);
			}
		}

		/** Active Background Image */
		url = mStyle.active_background_image;
		if (mStyle.active_background_image_object == null
				&& url != null && url.length() > 0) {
			Task task = new Task(this, url, null, url);
			task.setPriority(mStyle.priority);
			IconCache cache = IconCache.getInstance();
			IconCacheObject cacheObj = cache.load(task);
			if (cacheObj != null && cacheObj.getContentSize() > 0) {
				mStyle.active_background_image_object = cacheObj;
				task.complete();
				task.callback(IEvent.PARSER, IEvent.OP_ELEMENTPARSED);
			}
		}
	}
	
	/**
	 * 加密字符串
	 * @param data 原文
	 * @return 密文
	 */
	protected String encrypt(String data) {
		// Empty and null input both give null, never an encrypted empty string.
		return (data != null && data.length() > 0) ? CryptUtil.encryptString(data, HandleKey.getPageKey()) : null;
	}
	
	/**
	 * Set Component Focus State
	 * @param b 是否获得焦点
	 */
	public void setFocused(boolean b) {
		if (this.mRoot != null) {
			if (b) {
				this.mRoot.setSelected(this);
			} else {
				this.mRoot.setSelected(null);
			}
		}
	}
}
