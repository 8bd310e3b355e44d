/*
 * Queue of components waiting to be redrawn, shared by threads that call add and a consumer that
 * calls get, with the list itself as the lock. get takes the oldest entry and waits for one when
 * blocked is true. Past the size limit, add replaces the whole queue with the screen's root
 * component.
 */
package com.brivarel.engine.render.core;

import com.brivarel.util.L;

import java.util.Vector;

public class DirtyComponents
{
	private Vector<Component> mList;
	private int mMaxSize = 20;
	private MScreen mScreen;

	public DirtyComponents(MScreen screen)
	{
		setScreen(screen);
		mList = new Vector<Component>();
	}

	void setMaxSize(int size)
	{
		if (size > 0)
		{
			mMaxSize = size;
		}
	}

	void setScreen(MScreen screen)
	{
		mScreen = screen;
	}

	MScreen getScreen()
	{
		return mScreen;
	}

	void add(final Component cmp)
	{
		synchronized (mList)
		{
			// With <=, the list can hold mMaxSize + 1 entries: at limit 20, the add after 21 are
			// queued drops them all and the new one, queueing the root instead.
			if (mList.size() <= mMaxSize)
			{
				if (L.DEBUG)
					L.d("DirtyComponents", "add " + cmp);
				mList.add(cmp);
			}
			else
			{
				if (L.DEBUG)
					L.d("DirtyComponents", "overflow, clear " + mList.size()
							+ ", when adding " + cmp);
				mList.removeAllElements();
				
				// Needs a screen set through the constructor or setScreen.
				Component root = mScreen.getRootComponent();
				if(root != null){
					mList.add(root);
				}
			}
			// Wakes one get waiting for an entry.
			mList.notify();
		}
	}

	Component get(boolean blocked)
	{
		Component cmp = null;

		synchronized (mList)
		{
			while (blocked && mList.isEmpty())
			{
				try
				{
					// An interrupt is ignored, and the loop waits again while the list is empty.
					mList.wait();
				}
				catch (InterruptedException e)
				{
				}
			}

			// A non-blocking call on an empty queue returns null.
			if (!mList.isEmpty())
			{
				cmp = mList.elementAt(0);
				mList.removeElementAt(0);
			}
		}
		return cmp;
	}

	void clear()
	{
		if (L.DEBUG)
			L.d("DirtyComponents", "clear " + mList.size());
		synchronized (mList)
		{
			mList.removeAllElements();
		}
	}

	public String toString()
	{
		return "DirtyComponents (size = " + mList.size() + ")";
	}
};
