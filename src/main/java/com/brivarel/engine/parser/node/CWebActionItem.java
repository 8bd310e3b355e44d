/*
 * Models an action item node that, when its DOM type is "timer", owns a Timer built from the DOM's
 * param string and, on each timeout, runs the ontimeout script on the first element matching the
 * actor. The timer is created in the constructor but is only started by rebuild and stopped by
 * release, so it runs only between those two calls.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.base.ITimer;
import com.brivarel.engine.base.Timer;
import com.brivarel.engine.parser.action.ActionParser;
import com.brivarel.engine.parser.attribute.dom.ActionDOM;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.util.L;

public class CWebActionItem extends CWebElement implements ITimer {
	private static TagHandler mTagHandler = null;
	private Timer mTimer;
	/**
	 * 
	 * @param dom current element's dom
	 */
	public CWebActionItem(DOM dom) {
		if (L.DEBUG) {
			L.d("CWebActionItem", "created");
		}
		setType(21);
		setDOM(dom);
		
		// The DOM must be a non-null ActionDOM; anything else fails this cast or the field read
		// that follows.
		ActionDOM aDom = (ActionDOM)dom;
		if (aDom.type != null && aDom.type.equals("timer")) {
			mTimer = createTimer();
		} else {
			mTimer = null;
		}
	}

	/**
	 * Reads the param from the DOM, so the constructor must call setDOM first; "1000" gives period
	 * 1000 and times 1, while "500*3" gives period 500 and times 3.
	 */
	private Timer createTimer() {
		Timer t =null;
		
		// A missing param or any number format error leaves the result null, so the item then has
		// no timer at all.
		try {
			ActionDOM aDom = (ActionDOM)getDOM();
			String param = aDom.param;
			if (param == null) {
				return t;
			}
		
			// format: "period" or "period*times"
			int index = param.indexOf('*');
			long period;
			int times;
			String subParam;
		
			if (index == -1) {
				// one shot
				period = Long.parseLong(param);
				times = 1;
			} else {
				subParam = param.substring(0, index);
				period = Long.parseLong(subParam);
				subParam = param.substring(index + 1);
				times = Integer.parseInt(subParam);
			}
		
			t = new Timer(period, times, this, this);
		} catch (Exception e) {
		}

		return t;
	}
	
	@Override
	public void doTimeout(Timer timer) {
		ActionParser aParser = ActionParser.getInstance();
		
		ActionDOM aDom = (ActionDOM)getDOM();
		// Nothing runs unless an element matches the actor and an ontimeout script is set.
		CWebElement initiator = findFirstElement(aDom.actor);
		if (initiator != null) {
			if (aDom.ontimeout != null) {
				aParser.handle(initiator, aDom.ontimeout);
			}
		}
	}
	
	@Override
	public boolean addChild(String tag, CWebElement e) {
		add(e);

		return false;
	}

	@Override
	public void release () {
		if (mTimer != null) {
			mTimer.stop();
		}
		super.release();
	}
	
	@Override
	public void rebuild () {
		if (mTimer != null) {
			mTimer.start();
		}
		super.rebuild();
	}
	
	@Override
	public TagHandler getTagHandler() {
		return mTagHandler;
	}
	
	public static TagHandler initTagHandler() {
		if (mTagHandler == null) {
			mTagHandler = new CWebItemTagHandler();
		}
		
		return mTagHandler;
	}
}
