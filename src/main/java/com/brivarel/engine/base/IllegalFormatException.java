/*
 * Unchecked IllegalArgumentException subtype whose no-argument form carries a fixed default
 * message.
 */
package com.brivarel.engine.base;

@SuppressWarnings("serial")
public class IllegalFormatException extends IllegalArgumentException
{
	public IllegalFormatException()
	{
		super("Value Check False!");
	}
	public IllegalFormatException(String msg)
	{
		super(msg);
	}

}
