/*
 * Single hook asking an implementer to reclaim memory, returning a boolean.
 */
package com.brivarel.engine.base;

public interface IMemoryHandler
{
	public boolean collectMemory();
}
