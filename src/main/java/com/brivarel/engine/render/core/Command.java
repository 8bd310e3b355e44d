/*
 * Holds a fixed label, null when built with no arguments.
 */
package com.brivarel.engine.render.core;

public class Command
{
	private String mLabel;
	
	public Command()
	{
		mLabel = null;
	}
	
	public Command(String label)
	{
		mLabel = label;
	}
	
	public String getLabel()
	{
		return mLabel;
	}
}
