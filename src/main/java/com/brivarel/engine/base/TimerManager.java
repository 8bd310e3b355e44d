/*
 * One background thread at maximum priority fires Timers in order of their due time. All state is
 * static: a queue sorted by ascending timeout, exit flags, and the thread itself. run() waits
 * until the head timer is due, removes it and calls its callback outside the lock. It then
 * reschedules the timer if cycles remain and the timer is still started. register() inserts a
 * timer in sorted order and wakes the thread whenever the new timer becomes the head, so the wait
 * is recomputed.
 */
package com.brivarel.engine.base;

import java.util.Vector;

public class TimerManager implements Runnable {
	private static boolean mIsExit = false;
	private static boolean mReadyToExit = false;
	private static final Vector<Timer> mQueue = new Vector<Timer>();
	/**
	 * Set by register when a timer becomes the new head, so run skips one wait instead of sleeping
	 * past the earlier due time.
	 */
	private static boolean mNewTimerExpireMissed = false;
	private static java.lang.Thread mThread = null;
	
	private static TimerManager singleton = null;
	

	// singleton, no public constructor
	private TimerManager() {}

	/**
	 * Lazily creates the singleton; init also starts the worker thread.
	 */
	public final static synchronized TimerManager getInstance() {
		if (singleton == null) {
			init();
		}
		return singleton;
	}

	public final static synchronized boolean init() {
		if (singleton == null) {
			singleton = new TimerManager();
			mIsExit = false;
			mReadyToExit = false;
			mNewTimerExpireMissed = false;
			mThread = null;
			singleton.start();
		}
		return true;
	}


	public void run() {
		Timer tmr;
		// the next timer timeout time
		long nextTimeOut = 0;
		while (!mIsExit) {
			synchronized (mQueue) {
				// wake up when either:
				//   1. next timeout
				//   2. top element was removed
				//   3. new timer expire stopped our wait
				if (!mIsExit && !mNewTimerExpireMissed) {
					try {	
						// A positive delay gives a timed wait, and an empty queue waits until
						// notified. When the head is already due, the wait is skipped.
						if (nextTimeOut > 0){
							mQueue.wait(nextTimeOut);						
						}
						else if (mQueue.isEmpty()){
							mQueue.wait();
						}
					} catch (InterruptedException ex) {
						if (mIsExit) {
							break;
						}
					}
				}
				mNewTimerExpireMissed = false;
				// not empty?
				if (!mQueue.isEmpty()) {
					// first element
					tmr = mQueue.elementAt(0);
					// calc time
					nextTimeOut = tmr.getTimeout() - System.currentTimeMillis();
					// this timer expired?
					if (nextTimeOut <= 0) {
						// yes, remove
						mQueue.removeElementAt(0);
					} else {
						// The head is not yet due, so the loop waits the remaining time; a head
						// due in 300 ms leads to wait(300).
						continue;
					}
				} else {
					nextTimeOut = 0;
					continue;
				}
			}
			// The callback runs without holding the queue lock, so it may call register or remove
			// itself.
			tmr.doTimeout();
			// one-time timers are not rescheduled, stopped timers are not re-registered
			if (tmr.decCycles() > 0) {			
				tmr.updateTimeout();
				// stopped running?
				if (tmr.isStarted())
					register(tmr);
			}
		}
		mReadyToExit = true;
	}


	public void register(Timer tmr) {
		synchronized (mQueue) {
			// insert according to timeout
			boolean done = false;
			int index = 0;
			for (int i = 0; i < mQueue.size(); i++) {
				Timer qt = mQueue.elementAt(i);
				// The comparison is strictly greater, so a timer with an equal timeout goes after
				// existing ones, keeping first-in first-out order.
				if (qt.getTimeout() > tmr.getTimeout()) {
					mQueue.insertElementAt(tmr, i);
					index = i;
					done = true;
					break;
				}
			}
			// still not added?
			if (!done) {
				mQueue.addElement(tmr);
				index = mQueue.size() - 1;
			}
			// new top element?
			if (index == 0) {
				mNewTimerExpireMissed = true;
				mQueue.notify();
			}
		}
	}


	public void remove(Timer tmr) {
		synchronized (mQueue) {
			if (!mQueue.isEmpty()) {
				mQueue.removeElement(tmr);
			}
		}
	}


	public void start() {
		// Called from the synchronized init, which clears mThread first, so at most one worker is
		// created per init.
		if (mThread == null) {
			mThread = new java.lang.Thread(this);
			mThread.setPriority(java.lang.Thread.MAX_PRIORITY);
			mThread.start();
		}
	}
	/**
	 * Blocks until run() finishes and then drops the singleton, so a later getInstance() builds
	 * and starts a fresh manager.
	 */
	public static void exit() {
		if (mThread != null) {
			mIsExit = true;
			while (true) {							
				synchronized (mQueue) {
					mQueue.notify();
				}
				if (mReadyToExit) {
					singleton = null;
					return;
				}
				sleep(50);
			}
		}
	}
	private static void sleep(long milSecs) {
		if (milSecs > 0) {
			try {
				java.lang.Thread.sleep(milSecs);
			} catch (InterruptedException ex) {
			}
		}
	}

}
