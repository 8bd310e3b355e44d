/*
 * Turns an action element into a call on a registered handler. `getInstance` and `init` lazily
 * build one shared parser and a static table that maps lowercase type strings to handlers.
 * `handle` finds the action element by id under the initiator and reads its type, actor, href and
 * param. It expands `{!element.param}` placeholders in href and param with content from matching
 * elements, then passes everything to the handler for that type. `exit` clears both the parser and
 * the table, so the next `getInstance` rebuilds them.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.application.favorites.FavoritesActionHandler;
import com.brivarel.engine.base.IllegalFormatException;
import com.brivarel.engine.parser.attribute.dom.ActionDOM;
import com.brivarel.engine.parser.node.CWebActionItem;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.engine.render.dialog.MAlertDialogParameters;
import com.brivarel.util.L;

import java.util.Hashtable;
import java.util.Vector;

public class ActionParser {

	/**
	 * Type keys are lowercase because `handle` lowercases the action type before lookup;
	 * `SELECTED` instead serves as the reserved element id inside placeholders.
	 */
	public static final String REFRESH = "refresh";

	public static final String GET = "get";

	public static final String POST = "post";

	public static final String POPUP = "popup";

	public static final String BACK = "back";

	public static final String EXIT = "exit";

	public static final String SETTING = "setting";

	public static final String SCROLL = "scroll";

	public static final String MESSAGE = "message";

	public static final String SMS = "sms";

	public static final String DEC = "dec";

	public static final String INC = "inc";

	public static final String TIMER = "timer";

	public static final String VISIBLE = "visible";

	public static final String CONFIRM = "confirm";

	public static final String DOWNLOAD = "download";

	public static final String CANCEL = "cancel";

	public static final String DIAL = "dial";

	public static final String BROWSE = "browse";

	public static final String SELECTED = "selected";

	public static final String FAVORITES = "favorites";

	public static final String VIDEOPAUSE = "vpause";

	public static final String VIDEOSTOP = "vstop";

	public static final String VIDEOCONTINUE = "vcontinue";

	public static final String VIDEOPLAY = "vplay";

	public static final String XHR = "xhr";

	/**
	 * Shared by all callers; created by `init` and cleared by `exit`.
	 */
	private static ActionParser singleton = null;

	/**
	 * Maps each lowercase action type to its handler; because it is static, `exit` drops it and
	 * the next `init` rebuilds it.
	 */
	private static Hashtable<String, ActionHandler> knownTypes = null;

	/**
	 * Initialises on the first call; if `init` fails the returned value stays null.
	 */
	public static final synchronized ActionParser getInstance() {
		if (singleton == null) {
			init();
		}
		return singleton;
	}

	/**
	 * A second call after success returns true at once; any exception while building the parser or
	 * table reports false.
	 */
	public static synchronized boolean init() {
		if (singleton != null) {
			return true;
		}
		try {
			singleton = new ActionParser();
			if (knownTypes == null) {
				knownTypes = new Hashtable<String, ActionHandler>();
				initKnownTypes();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static synchronized void exit() {
		knownTypes = null;
		singleton = null;
	}

	/**
	 * GET and POST share one handler instance; the other type constants get no handler, so
	 * `handle` reports false for them.
	 */
	private static void initKnownTypes() {
		ActionHandler http = new HttpRequestActionHandler();
		registerType(GET, http);
		registerType(POST, http);

		registerType(SCROLL, new ScrollActionHandler());
		registerType(POPUP, new PopupActionHandler());
		registerType(SETTING, new SetActionHandler());
		registerType(BACK, new BackActionHandler());
		registerType(REFRESH, new RefreshActionHandler());
		registerType(EXIT, new ExitActionHandler());
		registerType(MESSAGE, new MessageActionHandler());
		registerType(CONFIRM, new ConfirmActionHandler());
		registerType(DOWNLOAD, new DownloadActionHandler());
		registerType(SMS, new SMSActionHandler());
		registerType(DIAL, new DialActionHandler());
		registerType(BROWSE, new BrowseActionHandler());
		registerType(CANCEL, new CancelActionHandler());
		registerType(FAVORITES, new FavoritesActionHandler());

		registerType(VISIBLE, new VisibleActionHandler());
	}

	/**
	 * Registering the same type again replaces the earlier handler.
	 */
	private static void registerType(String type, ActionHandler handler) {
		if (type == null || handler == null) {
			throw new NullPointerException(
					"Action type and handler cannot be null!");
		}
		knownTypes.put(type, handler);
	}

	/**
	 * Replaces each `{!id.param}` placeholder with the content `param` of every element found by
	 * `id`, joined by commas; for example `{!phone.value}` over two elements holding 1 and 2 gives
	 * 1,2. A string with no valid placeholder comes back unchanged, and null gives null.
	 */
	private String parseURL(CWebElement initiator, String url)
			throws com.brivarel.engine.base.IllegalFormatException {
		if (url != null) {
			int fromIndex = 0;
			int lastToIndex = 0;
			StringBuffer buf = null;
			boolean result = false;
			while (fromIndex < url.length()) {
				result = false;
				fromIndex = url.indexOf('{', fromIndex);
				if (fromIndex == -1)
					break;

				int toIndex = url.indexOf('}', fromIndex);
				if (toIndex == -1)
					break;

				String key = url.substring(fromIndex + 1, toIndex);

				// url格式:{!element_name.param_name}
				if (key != null) {
					key = key.trim();
					// A key such as `{x}` or `{!}` that lacks the leading `!` or a name stops the
					// scan; if nothing was replaced yet, the original url is returned.
					if (key.length() < 2 || key.charAt(0) != '!') {
						break;
					}
				}
				if (buf == null) {
					buf = new StringBuffer();
				}
				// Copies the literal text between the previous placeholder and this one.
				if (fromIndex > lastToIndex) {
					buf.append(url.substring(lastToIndex, fromIndex));
				}

				// The search starts at 1 to skip the `!`; the id lies between `!` and the first
				// dot, and the param is everything after that dot.
				int midIndex = key.indexOf('.', 1);
				if (midIndex == -1) {
					// the literal text is in buf already; the tail starts at this placeholder
					lastToIndex = fromIndex;
					break;
				}

				String id = key.substring(1, midIndex);
				String param = key.substring(midIndex + 1);

				id = id.toLowerCase();

				// The reserved id `selected` reads from the initiator's selected element instead
				// of searching by id.
				if (id.equals(SELECTED)) {
					CWebElement actor = initiator.getSelectedElement();
					if (actor != null) {
						Object value = actor.getContent(this, param);
						if (value != null) {
							buf.append(value.toString());
						}
					}
				} else {
					Vector<CWebElement> actorVector = initiator
							.findElement(id.toLowerCase());
					if (actorVector != null) {
						int actorSize = actorVector.size();

						Vector<String> content = new Vector<String>();

						// Null elements and null contents are skipped, so they add no empty
						// entries between the commas.
						for (int i = 0; i < actorSize; i++) {
							CWebElement actor = actorVector.elementAt(i);

							if (actor != null) {
								Object value = actor.getContent(this, param);
								if (value != null) {
									content.add(value.toString());
								}
							}
						}

						int contentSize = content.size();
						for (int i = 0; i < contentSize; i++) {
							buf.append(content.elementAt(i));
							if (i < contentSize - 1) {
								buf.append(",");
							}
						}
					}
				}
				// Scanning resumes just after the closing brace.
				fromIndex = toIndex + 1;
				lastToIndex = fromIndex;

				result = true;
			}
			if (result) {
				return buf.toString();
			} else {
				if (buf == null) {
					return url;
				}
				buf.append(url.substring(lastToIndex, url.length()));
				return buf.toString();
			}
		}
		return null;
	}

	/**
	 * Returns false for null input, a missing or non-action element, a missing type or an
	 * unregistered type; otherwise it returns what the handler reports.
	 */
	public boolean handle(CWebElement initiator, String actionID) {
		if (initiator == null || actionID == null) {
			return false;
		}

		CWebElement action = initiator.findFirstElement(actionID.toLowerCase());
		if (action == null || !(action instanceof CWebActionItem)) {
			return false;
		}

		ActionDOM dom = (ActionDOM) action.getDOM();
		String type = dom.type;
		if (type == null) {
			return false;
		}
		type = type.toLowerCase();
		ActionHandler handler = knownTypes.get(type);
		if (handler == null) {
			return false;
		}

		String actorID = dom.actor;
		CWebElement actor;
		// If the named actor is not found, the actor is null and each handler decides how to treat
		// that.
		if (actorID != null) {
			actor = initiator.findFirstElement(actorID.toLowerCase());
		} else {
			actor = initiator;
		}

		String url = dom.href;
		String param = dom.param;

		try {
			// Placeholders in both href and param are expanded against the initiator, not the
			// actor.
			url = parseURL(initiator, url);
			param = parseURL(initiator, param);
		} catch (com.brivarel.engine.base.IllegalFormatException e) {
			if (L.ERROR)
				L.e("ActionParser", e.toString());
			ScreenManager.postMessage(ScreenManager.POPUP_ALERT,
					new MAlertDialogParameters("bulb.png", "输入错误", e
							.getMessage(), true));
			return false;
		}

		return handler.execute(actor, type, url, param);
	}
}
