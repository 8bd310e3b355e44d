package com.brivarel.engine.parser.node;

import com.brivarel.application.favorites.FavoritesManager;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.MParser;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Favorites
 * 
 */
public class CWebFavorites extends CWebElement {
	/** 解析器 Semi-Singleton Model */
	public static TagHandler tagHandler = null;

	/**
	 * Not added to the tree; the tag handler only sets the parent so that its children can be
	 * moved there.
	 */
	public CWebFavorites(DOM dom) {
		if (L.DEBUG) L.d("CWebFavorites", "created, not added to tree");
		setDOM(dom);
	}

	/**
	 * Copy all children to parent.
	 * @param newRoot root of the parsed favorites document
	 */
	private void addChildren(CWebElement newRoot) {
		Vector<CWebElement> favNodes = newRoot.mChildren;
		if (favNodes == null) {
			return; // Empty favorites document
		}

		CWebElement parent = getParent();
		for (int i = 0; i < favNodes.size(); i++) {
			CWebElement node = favNodes.elementAt(i);
			// Each favorites node moves onto this tag's parent, not under this tag, and then takes
			// that parent's owner and is rebuilt.
			parent.add(node);
			node.setOwner(parent.getOwner());
			node.rebuild();
		}
	}

	/**
	 * Fill the favorites to this tag.
	 * @return true if the favorites were appended to the parent
	 */
	public boolean parse() {
		try {
			/** Get Favorites Data from Favorites Manager */
			FavoritesManager fMgr = FavoritesManager.getInstance();
			DOM dom = getDOM();
			// The DOM class attribute chooses which stored favorites set is loaded.
			InputStream xmlData = fMgr.get(dom.className);
			if (xmlData == null) {
				return false;
			}

			/** Parse favorites XML -- Append all Items */
			InputStreamReader reader = new InputStreamReader(xmlData, "UTF-8");
			MParser mTagParser = new MParser();
			int result = mTagParser.parseDocument(reader, getRoot());
			CWebElement newRoot = (CWebElement)mTagParser.getDocument();

			if (result == 0 && newRoot != null) {
				addChildren(newRoot);
				return true;
			} else if (result == -2) {
				return false;
			}

			/** 非法的XML文档 */

		} catch (UnsupportedEncodingException ex) {
			// Unknown or invalid character encoding
			if (L.ERROR) L.e("FAVORITES", "Unsupported XML encoding", ex);
		} catch (IOException ex) {
			// IO Exception
			if (L.ERROR) L.e("FAVORITES", "Failed to read XML file", ex);
		} catch (Exception ex) {
			// Another Exception
			if (L.ERROR) L.e("FAVORITES", "Exception in XML decoding", ex);
		}

		return false;
	}

	public TagHandler getTagHandler() {
		return tagHandler;
	}

	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebFavoritesTagHandler();
		}
		return tagHandler;
	}
}
