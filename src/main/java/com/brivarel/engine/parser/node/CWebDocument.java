/*
 * Represents the root of a parsed page. It keeps an id table that maps each id to every element
 * registered under it, and holds the action, style and body sections that addChild picks out by
 * type. The body shares the document's CWebPageDisplay and supplies the document's style. parse
 * rebuilds the document when a task names it as parameter. The static parseNewPage decodes an
 * application/xml stream into a new CWebDocument.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.WebParser;
import com.brivarel.engine.parser.action.ActionParser;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.dom.DocumentDOM;
import com.brivarel.engine.parser.core.MParser;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebPageDisplay;
import com.brivarel.util.L;
import com.brivarel.util.OOM;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

public class CWebDocument extends CWebElement {
	public static TagHandler mTagHandler = null;
	private String mUrl;
	private CWebAction mActionSection;
	private CWebStyle mStyleSection;
	private CWebBody mBody;

	public CWebDocument(DOM dom) {
		if (L.DEBUG) {
			L.d("CWebDocument", "created");
		}
		setType(0);
		setDOM(dom);
		mIdTable = new Hashtable<String, Vector<CWebElement>>();
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void clearIDTable() {
		if (mIdTable != null) {
			mIdTable.clear();
		}
	}

	public void registerID(String id, CWebElement value) {
		// 允许注册多个相同的id
		if (id != null && mIdTable != null) {
			// Each repeated id adds to the same vector, in registration order, and a null id is
			// ignored.
			Vector<CWebElement> tmp =mIdTable.get(id);
			if(tmp == null){
				tmp = new Vector<CWebElement>();
			}
			tmp.add(value);
			mIdTable.put(id, tmp);
		}
	}

	public void removeID(String id) {
		if (id != null && mIdTable != null) {
			// Removes every element registered under the id, not just one.
			mIdTable.remove(id);
		}
	}

	private Hashtable<String, Vector<CWebElement>> mIdTable;

	public Vector<CWebElement> findElement(String id) {
		// An unknown id gives null, not an empty vector.
		return mIdTable != null ? mIdTable.get(id) : null;
	}

	/**
	 * Always returns false. Only action, style and body children are kept, and other types are
	 * ignored here.
	 */
	public boolean addChild(String id, CWebElement child) {
		int type = child.getType();
		switch (type) {
		case ACTION:
			mActionSection = (CWebAction) child;
			return false;
		case STYLE:
			mStyleSection = (CWebStyle) child;
			return false;
		case BODY:
			mBody = (CWebBody) child;
			// The body draws into this document's display, and its style becomes the document's
			// style. The display may still be null at this point.
			CWebPageDisplay display = (CWebPageDisplay) getDisplay();
			mBody.setDisplay(display);
			setStyle(mBody.getStyle());
			if (display != null) {
				display.setStyle(mBody.getStyle());
			}
			break;
		}
		return false;
	}

	public Object createDisplay() {
		return new CWebPageDisplay();
	}

	public void release() {
		// Releases the action and body sections but not the style section, then drops the display.
		clearIDTable();
		if (mActionSection != null) {
			mActionSection.release();
		}
		if(mBody != null){
			mBody.release();
		}
		setDisplay(null);
	}

	public void rebuild() {
		if (mActionSection != null) {
			mActionSection.rebuild();
		}
		if (mStyleSection != null) {
			mStyleSection.rebuild();
		}
		// IDs are registered again after the action and style sections are rebuilt, so the body
		// rebuild runs against a filled table.
		registerID();
		publish();
		if (mBody != null) {
			CWebPageDisplay display = (CWebPageDisplay) getDisplay();
			mBody.setDisplay(display);
			setStyle(mBody.getStyle());
			if (display != null) {
				display.setStyle(mBody.getStyle());
			}
			mBody.rebuild();
		}
		publish();
	}

	protected Object getValue(Object caller, Object param) {
		// Gives the id when param is null or "id", and null for any other param.
		return param == null ? getID() : param.equals("id") ? getID() : null;
	}

	protected void setValue(Object value, Object caller, Object param) {
	}

	public void onLoad() {
		DocumentDOM dom = (DocumentDOM) getDOM();
		String onload = dom.onload;
		if (onload != null && onload.length() > 0) {
			ActionParser actionParser = ActionParser.getInstance();
			actionParser.handle(this, onload);
		}
	}

	public void registerBack(CWebElement actor, String senderID) {
		Object display = getDisplay();
		if (display != null && display instanceof CWebPageDisplay) {
			((CWebPageDisplay) display).registerBack(actor, senderID);
		}
	}

	public int parse(Task task) {
		int ret;
		// A task whose parameter is this document is a rebuild request. It is completed here and
		// answered with OP_DOCUMENTREBUILT.
		if (task.getParameter() == this) {
			rebuild();
			task.complete();
			ret = IEvent.OP_DOCUMENTREBUILT;
		}
		else {
			ret = super.parse(task);
		}
		return ret;
	}

	/**
	 * Only "application/xml" with no target element is parsed as a new page; with a target element
	 * the page is ignored and OP_NONE is returned. Success and cancel return OP_XMLPARSED, and
	 * failures return OP_EXCEPTION.
	 */
	public static int parseNewPage(Task task) {
		String type = task.getType();
		int ret = IEvent.OP_EXCEPTION;
		InputStream is = null;
		if (type != null && type.equals("application/xml")) {
			if (task.getElement() != null) {
				task.fail(-1, "Document: Page Ignored (Type = " + type + ")");
				ret = IEvent.OP_NONE;
			} else {
				try {
					MParser mTagParser = WebParser.getMParser();
					is = (InputStream) task.getData();
					InputStreamReader reader = new InputStreamReader(is, "UTF-8");
					// A null root makes the parser build a fresh document, unlike CWebDiv's ajax
					// parse, which passes its root.
					int result = mTagParser.parseDocument(reader, null);
					if (result == 0) {
						CWebDocument newDoc = (CWebDocument) mTagParser.getDocument();
						task.setData(newDoc);
						task.complete();
						ret = IEvent.OP_XMLPARSED;
					} else {
						if (result == -2) {
							task.cancel();
							ret = IEvent.OP_XMLPARSED;
						} else {
							task.setType(type);
							task.fail(-1, "Document: Failed to Decode XML Page");
						}
					}
				} catch (UnsupportedEncodingException e) {
					if (L.ERROR) {
						L.e("Document", "Unsupported XML encoding", e);
					}
					task.fail(-1, "Document: Unsupported Format - " + e.getMessage());
				} catch (OutOfMemoryError e) {
					OOM.collectMemory();
					if (L.ERROR) {
						L.e("Document", "OOM Exception in XML decoding", e);
					}
					task.fail(-1, "Document: OOM Exception - " + e.getMessage());
				} catch (IOException e) {
					if (L.ERROR) {
						L.e("Document", "Failed to read XML file", e);
					}
					task.fail(-1, "Document: Failed to Read Data - " + e.getMessage());
				} catch (Exception e) {
					if (L.ERROR) {
						L.e("Document", "Exception in XML decoding", e);
					}
					task.fail(-1, "Document: Unknown Exception - " + e.getMessage());
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
				}
			}
		} else {
			// A null or non-XML type fails the task and returns OP_EXCEPTION.
			task.fail(-1, "Document: Unknown Content (Type = " + type + ")");
		}
		return ret;
	}

	public TagHandler getTagHandler() {
		return mTagHandler;
	}

	public static TagHandler initTagHandler() {
		if (mTagHandler == null) {
			mTagHandler = new CWebDocumentTagHandler();
		}
		return mTagHandler;
	}

	/**
	 * 当前选中的CWebElement
	 */
	private CWebElement selected;
	public CWebElement getSelected() {
		return selected;
	}
	public void setSelected(CWebElement selected) {
		this.selected = selected;
	}

}
