/*
 * Callback that receives the Timer whose period has just elapsed.
 */
package com.brivarel.engine.base;

public interface ITimer
{
	public void doTimeout(Timer tmr);
}
