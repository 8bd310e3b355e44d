/*
 * Base for components that change over time. submit creates one engine timer, owned by this
 * animation and reporting to AnimationManager, and registers the animation there; the manager then
 * calls step on each tick. stop ends the timer, runs onComplete and unregisters.
 */
package com.brivarel.engine.render.core;

import com.brivarel.engine.base.Timer;

public abstract class Animation extends Component
{
	private Timer mTimer;

	public Animation()
	{
	}

	public final void submit(int interval, int numIntervals)
	{
		// A non-positive interval or a zero interval count does nothing.
		if (interval > 0 && numIntervals != 0)
		{
			if (mTimer == null)
			{
				mTimer = new Timer(interval, numIntervals, AnimationManager
						.getInstance(), this, false);
				AnimationManager.add(this);
			}
			else
			/* animation already submitted */
			{
				// A repeat submit reuses the existing timer and does not register again.
				mTimer.stop();
				mTimer.proceed(numIntervals);
			}

			mTimer.start();
		}
	}

	private final void terminate()
	{
		if (mTimer != null)
		{
			mTimer.stop();
			mTimer = null;
		}
		// onComplete runs even when no timer was ever created.
		onComplete();
	}

	public final void stop()
	{
		terminate();
		AnimationManager.remove(this);
	}

	public final void suspend()
	{
		if (mTimer != null)
		{
			mTimer.stop();
		}
	}

	public final void resume()
	{
		if (mTimer != null)
		{
			mTimer.start();
		}
	}

	public abstract void onComplete();

	public abstract boolean step();

	public abstract boolean isRunning();
}
