/*
 * A synchronized Vector of Tasks kept in three bands: high-priority tasks first, then medium, then
 * low. Three boundary indexes mark where each band ends. A new task goes at the end of its band,
 * so tasks of equal priority stay first-in first-out. Removal moves the boundaries back, either by
 * the removed task's priority or by the index it held. Only the four overridden mutators keep the
 * boundaries in step, so changes should go through them.
 */
package com.brivarel.engine.base;

import com.brivarel.engine.parser.attribute.Attribute;

import java.util.Vector;

public class TaskPriorityQueue extends Vector<Task>{// These positions are used to distinguish the different priority area in
	// the vector.
	private static final long serialVersionUID = -7146978256965913213L;
	private int mHighPrioPos = 0;
	private int mMedPrioPos = 0;
	private int mLowPrioPos = 0;

	/**
	 * Returns the end of the band as the insert index, then shifts that band and every later band
	 * by one. Example: in [H, M, L] the boundaries are 1, 2 and 3. Adding a medium task inserts it
	 * at 2, giving [H, M, M2, L], and the boundaries become 1, 3 and 4.
	 */
	private int increasePositionsByPriority(int priority) {
		int pos;

		// Only the high and medium priorities are recognised; any other value counts as low
		// priority.
		switch (priority) {
		case Attribute.HIGH_PRIORITY:
			pos = mHighPrioPos;
			mHighPrioPos++;
			mMedPrioPos++;
			mLowPrioPos++;
			break;
		case Attribute.MEDIUM_PRIORITY:
			pos = mMedPrioPos;
			mMedPrioPos++;
			mLowPrioPos++;
			break;
		default:
			pos = mLowPrioPos;
			mLowPrioPos++;
		}

		return pos;
	}

	/**
	 * Finds the band by comparing the index against each boundary in turn. An index at or past the
	 * low boundary changes no boundary.
	 */
	private void decreasePositionsByLocation(int location) {
		if (location < mHighPrioPos) {
			mHighPrioPos--;
			mMedPrioPos--;
			mLowPrioPos--;
		} else if (location < mMedPrioPos) {
			mMedPrioPos--;
			mLowPrioPos--;
		} else if (location < mLowPrioPos) {
			mLowPrioPos--;
		}
	}

	/**
	 * Assumes the element is actually in the queue; removeElement checks that first.
	 */
	private void decreasePositionsByPriority(int priority) {
		switch (priority) {
		case Attribute.HIGH_PRIORITY:
			mHighPrioPos--;
			mMedPrioPos--;
			mLowPrioPos--;
			break;
		case Attribute.MEDIUM_PRIORITY:
			mMedPrioPos--;
			mLowPrioPos--;
			break;
		default:
			mLowPrioPos--;
		}
	}

	public synchronized void addElement(Task element) {
		if (element != null) {
			int pos = increasePositionsByPriority(element.getPriority());
			super.add(pos, element);
		}
	}

	public synchronized void removeAllElements() {
		mHighPrioPos = mMedPrioPos = mLowPrioPos = 0;
		super.removeAllElements();
	}

	public synchronized boolean removeElement(Task element) {
		if (element == null) {
			return false;
		} else {
			// The contains check keeps the boundaries from shrinking for a task that is not
			// queued.
			if (!contains(element)) {
				return false;
			}
			decreasePositionsByPriority(element.getPriority());
			return super.removeElement(element);
		}
	}

	public synchronized void removeElementAt(int index) {
		if (index < 0) {
			return;
		}
		decreasePositionsByLocation(index);
		super.removeElementAt(index);
	}
}
