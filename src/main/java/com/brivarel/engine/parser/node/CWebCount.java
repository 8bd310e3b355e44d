/*
 * Counts a time value in seconds down by wall-clock time and splits what is left into day, hour,
 * minute and second slots for CWebCountDisplay. A Timer fires every period seconds; each firing
 * subtracts the whole seconds elapsed since the last update, refreshes the slots and publishes.
 * When less than one period remains, the repeating timer is stopped and replaced by a single timer
 * for the remainder. rebuild starts the timer and release stops it.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.base.ITimer;
import com.brivarel.engine.base.Timer;
import com.brivarel.engine.parser.attribute.dom.CountDOM;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.render.control.CWebCountDisplay;
import com.brivarel.util.L;

public class CWebCount extends CWebElement implements ITimer {
	//index should not modify
	private static final int INDEX_SECOND = 0;
	private static final int INDEX_MINUTE = 1;
	private static final int INDEX_HOUR = 2;
	private static final int INDEX_DAY = 3;
	
	private static final int DAYSTEP = 24;
	private static final int TIMESTEP = 60;
	/**
	 * Totals at or above this clamp the slots to 99 days, 23 hours, 59 minutes and 59 seconds.
	 */
	private static final int MAXDAYS = 8639999;
	
	public static TagHandler tagHandler = null;
	
	public int totalTime;
	
	//unit is seconds
	public int period = 1;
	
	//current time sequence is second,minute,hour,day
	private int[] curTimes;
	private long lastTime;
	private Timer timer;
	
	/**
	 * 
	 * @param dom current element's dom
	 */
	public CWebCount(DOM dom) {
		if (L.DEBUG) {
			L.d("CWebCountDowm", "created");
		}
		setType(34);
		setDOM(dom);
		
		CountDOM cDom = (CountDOM)dom;
		this.totalTime = cDom.totalTime;
		
		// Only a DOM period above 1 replaces the default of one second.
		int tmp = cDom.period;
		if(tmp > 1){
			this.period = tmp;
		}
		if(curTimes == null){
			curTimes = new int[4];
			for(int i = 0; i < 4; i++){
				// -3 marks a slot that is never reset
				curTimes[i] = -3;
			}
		}
		
		// Seeding lastTime here makes the first update subtract close to zero seconds.
		lastTime = System.currentTimeMillis();
		updateCurTime();
		
		// No timer is made when the count starts at zero or below, so rebuild then only refreshes
		// and publishes.
		if(timer == null && totalTime > 0){
			timer = new Timer(period * 1000, -1, this, this);
		}
	}

	
	@Override
	public boolean addChild(String tag, CWebElement e) {
		return false;
	}

	@Override
	public Object createDisplay() {
		return new CWebCountDisplay();
	}

	@Override
	public void rebuild () {
		if(timer != null){
			timer.start();
		}
		updateCurTime();
		publish();
		super.rebuild();
	}
	
	@Override
	protected Object getValue(Object key1, Object key2) {
		return null;
	}
	
	@Override
	protected void setValue(Object value, Object key1, Object key2) {
	}
	
	@Override
	public TagHandler getTagHandler () {
		return tagHandler;
	}
	
	public static TagHandler initTagHandler() {
		if (tagHandler == null) {
			tagHandler = new CWebCountDownTagHandler();
		}
		
		return tagHandler;
	}
	
	
	/**
	 * Example: 3725 seconds gives 5 seconds, 2 minutes and 1 hour, and the day slot keeps its old
	 * value because no whole day remains; a negative total only zeroes the seconds slot.
	 */
	private void updateCurTime(){
		updateTotalTime();
		int time = totalTime;
		
		if(time >= MAXDAYS){
			curTimes[INDEX_SECOND] = 59;
			curTimes[INDEX_MINUTE] = 59;
			curTimes[INDEX_HOUR] = 23;
			curTimes[INDEX_DAY] = 99;
		}else if(time < 0){
			curTimes[INDEX_SECOND] = 0;
		}else{
			for(int i = 0; i < curTimes.length; i++){
				if(curTimes[i] != -3){
					curTimes[i] = 0;
				}
			}
			curTimes[INDEX_SECOND] = time % TIMESTEP;
			time = time	/ TIMESTEP;
			if (time > 0) {
				//there is minutes
				curTimes[INDEX_MINUTE] = time % TIMESTEP;
				time = time / TIMESTEP;
				if (time > 0) {
					//there is hour
					curTimes[INDEX_HOUR] = time % DAYSTEP;
					time = time / DAYSTEP;
					if (time > 0) {
						//there is day
						curTimes[INDEX_DAY] = time;
					}
				}
			}
		}
	}


	@Override
	public void doTimeout(Timer timer) {
		// Callbacks from any timer other than the current one are ignored.
		if(this.timer == timer){
			updateCurTime();
			publish();
			// Example: with period 5 and 3 seconds left, the repeating timer stops and a new 3000
			// ms timer is started for the rest.
			if(totalTime < period){
				removeTimer();
				if (totalTime > 0) {
					this.timer = new Timer((totalTime) * 1000, this, this);
					this.timer.start();
				}
			}
		}
	}
	
	private void updateTotalTime(){
		// Example: lastTime 10000 and now 12500 give a step of 2 and leave lastTime at 12000; if
		// lastTime is not positive, a full period is subtracted instead.
		int curStep = period;
		long currentTime = System.currentTimeMillis();
		if(lastTime > 0){
			curStep = (int)(currentTime - lastTime) / 1000;
			// Only whole seconds are used up; the fraction counts toward the next step.
			currentTime = lastTime + curStep * 1000L;
		}
		lastTime = currentTime;
		totalTime -= curStep;
	}

	
	
	@Override
	public void release() {
		removeTimer();
		super.release();
	}

	private void removeTimer() {
		if (timer != null) {
			timer.stop();
		}
	}

	public int[] getCurTimes() {
		return curTimes;
	}
}
