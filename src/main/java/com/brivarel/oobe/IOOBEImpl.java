/*
 * Callback pair for startup loading. OOBE reports its outcome code through loadComplete.
 */
package com.brivarel.oobe;

public interface IOOBEImpl {
	public int load();
	public void loadComplete(int result);
	
}
