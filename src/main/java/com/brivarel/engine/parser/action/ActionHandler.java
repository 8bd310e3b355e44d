package com.brivarel.engine.parser.action;

import com.brivarel.engine.parser.node.CWebElement;

/**
 * Base for one action type; ActionParser keeps one shared instance per registered type and calls
 * execute for every matching action.
 */
public abstract class ActionHandler {

	/**
	 * Execute the action with the specified parameters.
	 * @param actor the actor of the action
	 * @param type the type of the action
	 * @param url the target of the action, this is url in the 'action' element
	 * @param param the parameter of the action
	 * @return <code>true</code> if the action is handled, <code>false</code> otherwise.
	 */
	public abstract boolean execute(CWebElement actor, String type,
			String url, String param);

}
