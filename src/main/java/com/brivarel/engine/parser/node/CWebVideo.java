package com.brivarel.engine.parser.node;

import com.brivarel.engine.base.Task;

public class CWebVideo extends CWebElement {
	
	// Video content is not decoded; any data is accepted.
	public boolean setContent(Object data) {
		boolean result = true;
		return result;
	}
	/**
	 * Completes a task carrying this node's video data; other tasks go to the parent parser.
	 * @param task
	 * @return
	 */
	public int parse(Task task) {
		int result;
		// Only a task whose parameter is this node and that carries data is handled here.
		if (task.getParameter() != this || task.getData() == null) {
			result = super.parse(task);
		} else {
			if (setContent(task.getData())) {
				task.complete();
			} else {		
				task.fail(-1, "Video: Failed to Decode Data");			
			}	
			// Both completion and failure return 9.
			result = 9;
		}
		return result;
	}
}
