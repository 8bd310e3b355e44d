/*
 * Parse-tree node for a select list that keeps only option children with non-empty content. The
 * index of the chosen option is derived while children are added, or set later through
 * setSelectIndex, which runs the element's onChange action through ActionParser. getValue exposes
 * the chosen option's value, and the option accessors read the OptionDOM of each child by
 * position.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.parser.action.ActionParser;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.dom.OptionDOM;
import com.brivarel.engine.parser.attribute.dom.SelectDOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebSelectDisplay;
import com.brivarel.util.L;

/**
 * Corresponding to &lt;select&gt; element
 * 
 */
public class CWebSelect extends CWebElement {
	public static TagHandler tagHandler = null;
	/**
	 * -1 means no option is chosen; any other value is a position in mChildren.
	 */
	private int selectedIndex = -1;
	
	public CWebSelect(DOM dom) {
		if(L.DEBUG) L.d(CWebSelect.class.getSimpleName(), "created");
		setType(18);
		setDOM(dom);
	}
	/**
	 * Options with empty or null content are dropped, and the method always returns false.
	 * Example: options A (empty), B, and C marked selected give children B at 0 and C at 1, so
	 * selectedIndex becomes 1.
	 */
	public boolean addChild(String id, CWebElement e) {
		if (e != null && e.getType() == OPTION) {
			CWebOption opt = (CWebOption)e;
			OptionDOM dom = (OptionDOM)opt.getDOM();
			if (dom.mContent != null && dom.mContent.length() > 0) {
				add(e);
				if (selectedIndex == -1 && dom.selected) {
					// The option has already been added, so size minus one is its own position;
					// only the first selected option sets the index.
					selectedIndex = mChildren.size()-1;
				}
			}
		}
		
		return false;
	}
	public Object createDisplay() {
		return new CWebSelectDisplay();
	}
	public void rebuild() {
		// Cleared so that the first selected option added afterwards can set it again.
		selectedIndex = -1;
		publish();
		super.rebuild();
	}
	protected Object getValue(Object caller, Object param) {
		String value = null;
		// A null param or "id" returns the ID, "value" returns the chosen option's value, and
		// anything else returns null.
		if (param == null || param.equals("id")) {
			value = getID();
		} else if (param.equals("value")) {
			// With no valid selection the value stays null.
			if (mChildren != null && selectedIndex >= 0 && selectedIndex < mChildren.size()) {
				CWebOption tmp = (CWebOption)mChildren.elementAt(selectedIndex);
				value = ((OptionDOM)tmp.getDOM()).value;
			}
			
		}
		return value;
	}
	protected void setValue(Object value, Object caller, Object param) {

	}
	public TagHandler getTagHandler() {
		return tagHandler;
	}
	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebSelectTagHandler();
		}		
		return tagHandler;
	}
	
	public void setSelectIndex(int selected) {
		// onChange runs only when the index really changes; the index is not checked against
		// countOptions.
		if (selectedIndex != selected) {
			selectedIndex = selected;
			onChange();
		}
	}
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public String getSelectOption() {
		return selectedIndex == -1 ? null : getOptionContent(selectedIndex);
	}
	/**
	 * index must lie in 0 to countOptions() minus 1, and the same holds for the accessors below.
	 */
	public String getOptionContent(int index) {
		CWebOption opt = (CWebOption)mChildren.elementAt(index);
		return ((OptionDOM)opt.getDOM()).mContent;
	}
	
	public boolean getOptionSelected(int index) {
		CWebOption opt = (CWebOption)mChildren.elementAt(index);
		return ((OptionDOM)opt.getDOM()).selected;
	}
	
	/**
	 * Only the option's flag changes; selectedIndex and onChange are left untouched.
	 */
	public void setOptionSelected(int index, boolean selected) {
		CWebOption opt = (CWebOption)mChildren.elementAt(index);
		((OptionDOM)opt.getDOM()).selected = selected;
	}
	
	public int countOptions() {
		return mChildren != null ? mChildren.size() : 0;
	}
	
	/**
	 * Returns false when there is no onChange action, otherwise the result of ActionParser.handle.
	 */
	public boolean onChange() {
		String action = getOnChange();		
		if(L.DEBUG) L.d(CWebElement.class.getSimpleName(), "onChange (" + action + ") called from " + this);
		
		if (action == null) {
			return false; 
		} else {
			ActionParser aParser = ActionParser.getInstance();
			return aParser.handle(this, action);
		}		
	}
	
	/**
	 * null unless the DOM is a SelectDOM.
	 */
	private String getOnChange() {
		return mDom != null && mDom instanceof SelectDOM ?
				((SelectDOM)mDom).onChange : null;
	}
}
