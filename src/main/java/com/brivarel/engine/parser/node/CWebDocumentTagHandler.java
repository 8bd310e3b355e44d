/*
 * Creates the CWebDocument for a page's root tag. It parses a DocumentDOM, copies the owner from
 * the parser's current task when one exists, then fires an OP_UPDATEURL task carrying that owner
 * and publishes the root. At the end tag it publishes again and runs the document's onload action.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.WebParser;
import com.brivarel.engine.parser.attribute.dom.DocumentDOM;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.TagHandler;

class CWebDocumentTagHandler extends TagHandler {

	public CWebDocumentTagHandler() {
	}

	public CWebElement handleStart(KXmlParser parser, CWebElement parent) {
		DocumentDOM dom = new DocumentDOM();
		dom.parse(parser);
		CWebElement root = new CWebDocument(dom);
		WebParser webParser = WebParser.getInstance();
		Task curParserTask = (Task) webParser.getCurTask();
		if (null != curParserTask) {
			root.setOwner(curParserTask.getOwner());
		}
		// The owner is set before this task is built, because the task carries it; without a
		// current task the owner stays as the element had it.
		root.fireTask(new Task(root, null, null, null, root.getOwner()), IEvent.OP_UPDATEURL);
		root.publish();
		return root;
	}

	public void handleText(CWebElement element, String txt) {

	}

	public void handleEnd(CWebElement element, CWebElement parent) {
		element.publish();
		((CWebDocument) element).onLoad();
	}

}
