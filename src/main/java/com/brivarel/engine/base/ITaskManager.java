/*
 * Contract for queueing Task objects and removing them singly, by owner, or all.
 */
package com.brivarel.engine.base;

public interface ITaskManager
{
	void addTask(Task task);	
	void cancelCurrentTask(Object owner);
	void removeTask(Object task);
	void removeAllTasks(Object taskOwner);
	void removeAllTasks();
	
}
