/*
 * Handles favorites commands given as a string, runs them on FavoritesManager and shows a success
 * or failure alert. The string has the form command:key=value&..., and the parse methods take it
 * apart from the left: each sets a field and returns the text after its value. The commands are
 * add, which needs id, category and content in that order; remove, which needs id; and clear,
 * which needs category.
 */
package com.brivarel.application.favorites;

import com.brivarel.engine.parser.action.ActionHandler;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.engine.render.dialog.MAlertDialogParameters;

public class FavoritesActionHandler extends ActionHandler {
	private static final String wrongMessage = "抱歉：操作失败！";
	private static final String rightMessage = "恭喜：操作成功！";

	private String mCommand;
	private String mID;
	private String mCategory;
	private String mContent;

	@Override
	public boolean execute(CWebElement webElement, String commandType, String id, String extra) {
		boolean ret = execute(extra);
		ScreenManager.postMessage(ScreenManager.POPUP_ALERT, new MAlertDialogParameters("bulb.png", "提示：", ret ? rightMessage : wrongMessage, true));
		return ret;
	}

	private boolean execute(String extra) {
		if ((extra == null) || (extra.length() <= 0)) {
			return false;
		}

		// For add:id=7&category=news&content=hello this sets mCommand to add and returns
		// id=7&category=news&content=hello; the ID, category and content steps then yield 7, news
		// and hello.
		String data = parseCommand(extra);
		if ((mCommand == null) || (data == null)) {
			return false;
		}

		FavoritesManager mgr = FavoritesManager.getInstance();

		if (mCommand.equals("add")) {
			// Each step returns null when its value is the last one in the string, so for add both
			// id and category must be followed by an ampersand.
			data = parseID(data);
			if (data == null) {
				return false;
			}

			data = parseCategory(data);
			if (data == null) {
				return false;
			}

			parseContent(data);
			if ((mContent == null) || (data == null)) {
				return false;
			}

			return mgr.add(mID, mCategory, mContent);
		} else if (mCommand.equals("remove")) {
			parseID(data);
			if (mID == null) {
				return false;
			}

			return mgr.remove(mID);
		} else if (mCommand.equals("clear")) {
			parseCategory(data);
			if (mCategory == null) {
				return false;
			}

			return mgr.clear(mCategory);
		}

		return false;
	}

	private String parseCommand(String info) {
		String remain;

		final String commandTag = ":";

		int index = info.indexOf(commandTag);
		if (index == -1) {
			mCommand = null;
			remain = info;
		} else {
			// A leading colon gives no command, so execute returns false.
			if (index == 0) {
				mCommand = null;
				remain = info;
			} else {
				mCommand = info.substring(0, index);
				if (mCommand != null) {
					// Command names match regardless of case, so ADD acts as add.
					mCommand = mCommand.toLowerCase();
				}
				remain = info.substring(index + 1);
			}
		}

		return remain;
	}

	private String parseID(String info) {
		String remain;

		final String idTag = "id=";
		int index = info.indexOf(idTag);
		if (index == -1) {
			mID = null;
			remain = info;
		} else {
			final String dividerTag = "&";
			int dividerIndex = info.indexOf(dividerTag, index);
			if (dividerIndex == -1) {
				mID = info.substring(index + idTag.length());
				remain = null;
			} else {
				mID = info.substring(index + idTag.length(), dividerIndex);
				remain = info.substring(dividerIndex + dividerTag.length());
			}
		}

		return remain;
	}

	private String parseCategory(String info) {
		String remain;

		final String idTag = "category=";
		int index = info.indexOf(idTag);
		if (index == -1) {
			mCategory = null;
			remain = info;
		} else {
			final String dividerTag = "&";
			int dividerIndex = info.indexOf(dividerTag, index);
			if (dividerIndex == -1) {
				mCategory = info.substring(index + idTag.length());
				remain = null;
			} else {
				mCategory = info.substring(index + idTag.length(), dividerIndex);
				remain = info.substring(dividerIndex + dividerTag.length());
			}
		}

		return remain;
	}

	private void parseContent(String info) {
		final String idTag = "content=";
		int index = info.indexOf(idTag);
		if (index == -1) {
			mContent = null;
		} else {
			// Content takes everything after its key, so it may contain ampersands.
			mContent = info.substring(index + idTag.length());
		}
	}
}
