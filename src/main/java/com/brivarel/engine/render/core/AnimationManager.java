/*
 * Keeps a shared list of active animations and serves as the timer listener for them. Each timeout
 * steps the timer's owning animation, repaints it when step returns true, and stops it once
 * isRunning is false. suspend and resume act on the listed animations of one screen. A static
 * enabled flag gates add, remove and timeouts; disable also empties the list, and exit drops the
 * singleton as well.
 */
package com.brivarel.engine.render.core;

import com.brivarel.engine.base.ITimer;
import com.brivarel.engine.base.Timer;
import com.brivarel.util.L;

import java.util.Vector;

public class AnimationManager implements ITimer
{
	private static Vector<Animation> mAnims;
	private static AnimationManager singleton = null;
    private static boolean mEnabled = true;
    private static final Object mAnimsLock = new Object();

    private AnimationManager()
	{
	}

    /**
     * Builds the singleton and the list on first use through init.
     */
    public static final synchronized AnimationManager getInstance()
	{
		if (singleton == null)
		{
			init();
		}
		return singleton;
	}

	public static synchronized boolean init()
	{
		boolean result = true;
		if (singleton == null)
		{
            singleton = new AnimationManager();

            try
            {
                mEnabled = true;
                mAnims = new Vector<Animation>();
            }
            catch (Exception e)
            {
                result = false;
            }
		}
		return result;
	}

	/**
	 * The list is created in init, so add and remove need init or getInstance to have run first.
	 */
	public final static void add(Animation anim)
	{
        if (mEnabled && anim != null) {
            synchronized (mAnimsLock) {
                mAnims.add(anim);
            }
        }
	}

	public final static void remove(Animation anim)
	{
        if (mEnabled && anim != null) {
            synchronized (mAnimsLock) {
                mAnims.remove(anim);
            }
        }
	}

	public void doTimeout(Timer timer)
	{
        if (mEnabled) {
            try {
                // Relies on the timer's owner being an Animation, as Animation.submit sets it.
                Animation anim = (Animation) timer.getOwner();
                if (anim != null) {
                    MScreen screen = anim.getScreen();
                    // Animations not on a screen are skipped without stepping.
                    if (screen != null) {
                        boolean go = anim.step();
                        if (go) {
                            anim.repaint();
                        }

                        if (!anim.isRunning()) {
                            anim.stop();
                            if (L.DEBUG)
                                L.d("AnimMgr", "animation stopped");
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                // Any error while stepping turns off all animation until enable is called;
                // out-of-memory also requests garbage collection.
                mEnabled = false;

                Runtime.getRuntime().gc();
            } catch (Throwable e) {
                mEnabled = false;
            }
        }
	}

    public static void enable() {
        mEnabled = true;
    }

    public static void disable() {
        mEnabled = false;

        synchronized (mAnimsLock) {
            if( mAnims != null )
                mAnims.removeAllElements();
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public static void exit() {
        disable();

        // After exit, the next getInstance creates a new singleton with a new empty list.
        mAnims = null;
        singleton = null;
    }

	public void suspend(MScreen screen)
	{
        synchronized (mAnimsLock) {
			for (int i = 0; i < mAnims.size(); i++) {
				Animation anim = mAnims.elementAt(i);
				// Screens are matched by identity, not equality.
				if (anim.getScreen() == screen) {
					anim.suspend();
				}
			}
        }
	}

	public void resume(MScreen screen)
	{
        synchronized (mAnimsLock) {
			for (int i = 0; i < mAnims.size(); i++)
			{
				Animation anim = mAnims.elementAt(i);
				if (anim.getScreen() == screen)
				{
					anim.resume();
				}
			}
        }
	}
}
