package com.brivarel.engine.base;

import com.brivarel.util.L;

/**
 * A timer fires its callback after each period. Its cycles count how many firings remain: -1 means
 * forever and 0 means it never starts.
 */
public class Timer{
	
	private final Object lock = new Object();
	
	private long mPeriod;
	private long mTimeout;
	private int mCycles;
	private Object mOwner;
	private ITimer mCallback;
	private TimerManager mManager;
	private boolean mStarted;
	
	public Timer(long period, ITimer callback, Object owner) {
		this(period, 1, callback, owner);
	}
	
	/**
	 * 
	 * @param period the amount of time in milliseconds
	 * @param cycles the amount of times that the time is triggered. -1 means forever and 0 means no trigger opt.
	 * @param callback the callback instance
	 * @param owner the user of the timer
	 */
	public Timer(long period, int cycles, ITimer callback, Object owner){
		this(period, cycles, callback, owner, true);
	}
	
	/**
	 * 
	 * @param period the amount of time in milliseconds
	 * @param cycles the amount of times that the time is triggered. -1 means forever and 0 means no trigger opt.
	 * @param callback the callback instance
	 * @param owner the user of the timer
	 * @param autorun specify whether the timer will automatically run
	 */
	public Timer(long period, int cycles, ITimer callback, Object owner, boolean autorun){
		if (callback == null) {
			throw new IllegalArgumentException("Timer: callback cannot be null");
		}
		mPeriod = period;
		mCycles = cycles;
		mCallback = callback;
		mOwner = owner;
		mStarted = false;
		// With autorun the timer registers itself here, so the callback may fire before the
		// creating code has finished.
		mManager = TimerManager.getInstance();
		if (autorun) {
			start();
		}
	}
	
	public long getTimeout(){
		return mTimeout;
	}
	
	public Object getOwner(){
		return mOwner;
	}
	
	/**
	 * The next timeout is measured from now, not from the previous timeout, so delays in handling
	 * add up.
	 */
	public void updateTimeout(){
		mTimeout = System.currentTimeMillis() + mPeriod;
	}
	
	/**
	 * Returns the cycles that remain after this firing. Timers that repeat forever, or have no
	 * cycles, return 1 and so keep being rescheduled.
	 */
	public int decCycles() {
		synchronized (lock) {
			int cycles = 1;
			if (mCycles > 0) {
				cycles = (--mCycles);
			}
			return cycles;
		}
	}
	
	public void doTimeout()
	{
		try {
			if (mCallback != null) {				
				mCallback.doTimeout(this);
			}
		} catch (Exception ex) {
			if (L.WARN)
				L.w("Timer", "Exception in doTimeout: owner=" + mOwner + ", cycles=" + mCycles + ", exception: ", ex);
		}
	}
	
	/**
	 * A positive value adds firings, a negative one replaces the count (for example -1 for
	 * forever), and 0 changes nothing.
	 */
	public void proceed(int cycles){
		if (cycles == 0) {
			return;
		}
		synchronized (lock) {
			if (cycles > 0) {
				mCycles += cycles;
			}
			else {
				mCycles = cycles;
			}
		}	
	}
	
	public void start(){
		synchronized (lock) {
			// Starting twice, or starting with zero cycles, does nothing.
			if (!mStarted && mCycles != 0) {
				updateTimeout();
				mStarted = true;
				mManager.register(this);
			}
		}
	}
	
	public void stop() {
		synchronized (lock) {
			mManager.remove(this);
			mStarted = false;
		}
	}
	
	public boolean isStarted(){
		synchronized (lock) {
			return mStarted;
		}
	}
}
