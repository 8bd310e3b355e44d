/*
 * Starts a file download for an image element: when the actor is a `CWebImage` and a URL is given,
 * it fires an `OP_DOWNLOADFILE` task with method GET and passes the image's src and name as a
 * two-element parameter array.
 */
package com.brivarel.engine.parser.action;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.attribute.dom.ImageDOM;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.parser.node.CWebImage;

class DownloadActionHandler extends ActionHandler {

	@Override
	public boolean execute(CWebElement actor, String type, String url,
			String param) {
		if (actor == null || !(actor instanceof CWebImage) || url == null) {
			return false;
		}

		ImageDOM dom = (ImageDOM) actor.getDOM();

		String subUrl = dom.src;
		String subParam = dom.name;

		String[] params = new String[2];
		params[0] = subUrl;
		params[1] = subParam;
		actor.fireTask(new Task(actor, url, "GET", params), IEvent.OP_DOWNLOADFILE);
		return true;
	}
}
