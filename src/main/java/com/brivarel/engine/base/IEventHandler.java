/*
 * Callback contract receiving an operation code, a Task and a prior-event integer.
 */
package com.brivarel.engine.base;

public interface IEventHandler
{	
	void handleTask(int opt, Task task, int priorEvent);
}
