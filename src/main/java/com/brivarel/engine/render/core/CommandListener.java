/*
 * Callbacks for a command on a component: activation, focus and hold, each returning a boolean.
 */
package com.brivarel.engine.render.core;

public interface CommandListener
{
	public boolean onCommand(Command command, Component component);
	
	public boolean onFocus(Command command, Component component);

	public boolean onHold(Command command, Component component);
}
