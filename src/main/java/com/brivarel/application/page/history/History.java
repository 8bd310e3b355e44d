/*
 * Keeps a process-wide stack of visited pages, guarded by a lock. getInstance creates it lazily
 * and exit discards it. push stacks every non-null page and never drops one. Once the stack holds
 * the configured cap, push calls reset(true) on the page sitting cap places below the new top, so
 * only the newest cap pages stay untouched. pop returns the newest page, or null.
 */
package com.brivarel.application.page.history;

import com.brivarel.application.page.Page;
import com.brivarel.platform.Settings;
import com.brivarel.util.L;

import java.util.EmptyStackException;
import java.util.Stack;

public class History implements IVisitPageListener 
{	  
  private static final String TAG = "history";
  private static History instance = null;
  /**
   * Static, so every instance shares this one lock.
   */
  private static Object mLock = new Object();
  
  private Stack<Page> mPageStack;
  private int mPageStackSize;

  private static boolean init()
  {
    if(instance == null) {
      instance = new History();
      int size = Settings.getMaxBackStackSize();
      // Caps the setting at 10: a setting of 25 gives 10, and a setting of 4 stays 4.
      size = (size < 10) ? size : 10;
      instance.mPageStackSize = size;
      instance.mPageStack = new Stack<Page>();
    }
    return true;
  }
  
  
  public static History getInstance()
  {
    if(instance == null && !init()) {
      if(L.DEBUG)L.d(TAG, "create History failed");
    } 
    return instance;
  }
  
  public static void exit() {
    if(instance != null) {
      if(instance.mPageStack != null) {
	instance.mPageStack.removeAllElements();
	instance.mPageStack = null;
      }
      if(L.DEBUG)L.d(TAG, "Exit History");
      // The next getInstance call builds a fresh, empty history.
      instance = null;
    }
  }
  
  public Page pop() {
   
    Page page = null; 
  
    if(mPageStack == null) {
      if(L.DEBUG)L.d(TAG, "Page Stack hasn't been created");
      return page;
    }

    synchronized(History.mLock) {
      try {
	page = mPageStack.pop();
      } catch (EmptyStackException e) {
	if(L.DEBUG)L.d(TAG, "Page Stack is empty"); 
      }
    }
    return page;
  }
  
  public int push(Page newPage) {
    
    if(mPageStack == null) {
      if(L.DEBUG)L.d(TAG, "Page Stack hasn't been created");
      return -1;
    }

    if(newPage == null) {
      if(L.DEBUG)L.d(TAG, "New Page is null");
      return -1;
    }

    synchronized(History.mLock) {
      if(mPageStack.size() >= mPageStackSize) {
	// With a cap of 10 and 10 pages stacked, tIndex is 0; with 11 pages it is 1. A cap of zero or
	// less points past the top, so get throws and only the log runs.
	int tIndex = mPageStack.size() - mPageStackSize;
	if(L.DEBUG)L.d(TAG, "Page Stack Size Upto Max; reset item " + tIndex);
	try {
	  mPageStack.get(tIndex).reset(true);
	} catch (Exception e) {
	  if(L.DEBUG)L.d(TAG, "Fail to reset Page " + tIndex + "'s document");
	}
      }
      mPageStack.push(newPage);
    }
    return 0;
  }
}
