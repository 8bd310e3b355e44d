/*
 * Base for timer-driven services. Each onStart runs update() once, then books a one-shot wake-up
 * alarm that restarts the service after updateMilis, and it can stop after a set number of starts.
 * Subclasses configure themselves in init() and queue work through the ServiceManager singleton,
 * naming themselves as the task's handler.
 */
package com.brivarel.application.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brivarel.engine.base.Task;
import com.brivarel.util.L;

public class BaseService extends Service {

	private static String TAG = "Service";
	private AlarmManager am;
	private long now;
	private PendingIntent pendingIntent;
	private long updateMilis = 5000;
	/**
	 * -1 means the service runs without a limit.
	 */
	private int updateCycles = -1;

	public BaseService() {

		super();
		init();
	}

	public void setUpdateMilis(long milis) {

		updateMilis = milis;
	}

	public void setUpdateCycles(int cycles) {

		updateCycles = cycles;
	}

	protected void update() {

		if (L.DEBUG)
			L.d("BaseService", "update");
	}

	protected void addIOTask(Object e, Object u, String t, Object p) {

		Task t1 = new Task(e, u, t, p, this);
		ServiceManager sm = ServiceManager.getInstance();
		if (sm != null)
			sm.addIOTask(t1);
	}

	protected void addParserTask(Task t) {

		if (t != null) {
			ServiceManager sm = ServiceManager.getInstance();
			if (sm != null)
				sm.addParserTask(t);
		}
	}

	public IBinder onBind(Intent intent) {

		return null;
	}

	protected void init() {

	}

	public void onStart(Intent intent, int startid) {

		super.onStart(intent, startid);
		if (L.INFO)L.i(TAG, "GService onStart");

		update();
		if (updateCycles != -1) {
			// With 1 cycle, the first start runs update, counts down to 0 and stops without
			// booking a new alarm.
			updateCycles--;
			if (updateCycles <= 0) {
				stopSelf();
				return;
			}
		}

		// Wraps the same intent, so the alarm calls onStart again.
		pendingIntent = PendingIntent.getService(this, 0, intent, 0);
		now = System.currentTimeMillis();
		if (am == null)
			am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, now + updateMilis, pendingIntent);
	}

	public void onDestroy() {

		stop();
		if (L.INFO)L.i(TAG, "GService onDestroy");
	}

	public void stop() {

		if (am != null) {
			am.cancel(pendingIntent);
			// Nulled so a later onStart fetches the alarm service anew.
			am = null;
		}
	}
}
