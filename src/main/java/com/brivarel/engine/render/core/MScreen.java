package com.brivarel.engine.render.core;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brivarel.engine.base.UserInput;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.platform.Settings;
import com.brivarel.util.L;

/**
 * Screen surface view
 */
public class MScreen extends SurfaceView implements SurfaceHolder.Callback, GestureDetector.OnGestureListener
{
	/**
	 * ScreenManager reference
	 */
	private static ScreenManager mScreenMgr = null;
	/**
	 * Screen thread object reference
	 */
	private static MScreenThread mThread = null;
	/**
	 * Root of all components
	 */
	private Component mRoot;
	/**
	 * Current component which keeps focus
	 */
	private Component mCurrentFocus;
	/**
	 * Current component which hits on touched.
	 */
	private Component mHitTarget;
	/**
	 * Controlflag of invalidation
	 */
	private boolean mValidLayout = true;
	/**
	 * Synchronized for invalidation
	 */
	private final Object mValidLayoutLock = new Object();
	/**
	 * Positon of display screen
	 */
	private Rect mDrawingPosition;
	/**
	 * Paint engine
	 */
	private Paint mPaint;
	/**
	 * List of dirty components
	 * it is used for getting change-info of components.
	 */
	private DirtyComponents mDirtyCmps;
	
	//enhancements for detecting gestures
	private GestureDetector mGestureDetector;
	private boolean mPANLockMode;
	private int lastGesture;
	private int mHPANCounter;
	private int mVPANCounter;
	
	/**
	 * Creates Screen with specified holder
	 *
	 * @param context
	 */
	public MScreen(Context context)
    {
        super(context);
        // Register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        
        if (L.INFO) L.i("MScreen", "created MScreen object");
        mDrawingPosition = new Rect();
        mPaint = new Paint();
        mPaint.setDither(true);
        mDirtyCmps = new DirtyComponents(this);
        mRoot = null;
        
        // The manager and render thread are static, so every MScreen shares one of each; only the
        // first construction creates them.
        if (mScreenMgr == null) {
        	mScreenMgr = ScreenManager.getInstance();
        }
        if (mThread == null) {
        	mThread = new MScreenThread();
        }
        mCurrentFocus = null;
        
        mGestureDetector = new GestureDetector(this);
        mGestureDetector.setIsLongpressEnabled(true);
        mPANLockMode = false;
        mVPANCounter = 0;
        mHPANCounter = 0;
	}

	public Rect getPosition() {
		return mDrawingPosition;
	}
	
	/**
	 * Reading the flag also resets it, so a pending layout change is reported to one caller only,
	 * and the dirty list is dropped because a new layout repaints everything.
	 */
	public boolean isInvalidLayout() {
		synchronized(mValidLayoutLock) {
			boolean oldvalue = mValidLayout;
			mValidLayout = true;
			if (!oldvalue) {
				clearDirtyComponents();
			}
			return (!oldvalue);
		}
	}
	
	/**
	 * Mark current layout invalid to tell rendering driver that the layout changes.
	 * ScreenManager will deliver this signal to the MScreen object.
	 * If there are immediate changing layouts, calling this method
	 * immediately.
	 */
	public void invalidateLayout()
	{
		if (L.DEBUG) L.d("MScreen", mDirtyCmps.toString());
		synchronized(mValidLayoutLock) {
			mValidLayout = false;
		}
	}
	
	/**
	 * Mark current layout invalid to tell rendering driver that the layout changes.
	 * ScreenManager will deliver this signal to the MScreen object.
	 * Component object are must on screen and not final state in life-cycle.
	 * If there are immediate changing layouts, calling this method
	 * immediately.
	 * 
	 * @param cmp
	 */
	public void invalidateLayout(Component cmp) {
		if (L.DEBUG) L.d("MScreen", "invalidateLayout: " + cmp);
		if ((mRoot != null) && (cmp != null)) {
			// Marking the component and clearing the flag under one lock keeps a reader from
			// resetting the flag between the two.
			synchronized(mValidLayoutLock) {
				cmp.invalidateLayout();
				mValidLayout = false;
			}
		}
	}
	
	/**
	 * Find number of invalid layout.
	 *
	 * @return number of invalid layout
	 */
	private int findInvalidComponents() {
		int result = 0;
		if (mRoot != null) {
			synchronized(mValidLayoutLock) {
				result = mRoot.countInvalidComponents();
			}
		}
		return result;
	}
	
	/**
	 * Calculate the position of components which boundles in the parent component.
	 */
	public void validateLayout()
	{
		if (mRoot != null) {
			int count = findInvalidComponents();
			if (L.DEBUG) L.d("MScreen", "invalidate components = " + count);
			// Nothing is recomputed while no component is marked invalid.
			if (count != 0) {
				mRoot.validate();
				if (L.DEBUG) L.d("MScreen", "validateLayout done");
				//Set X/Y
				int cw = mRoot.getPrefLayoutWidth();
				// SIZE_AUTO means no preferred size; the root then fills the whole drawing area.
				if (cw == Attribute.SIZE_AUTO) cw = mDrawingPosition.width();
				int ch = mRoot.getPrefLayoutHeight();
				if (ch == Attribute.SIZE_AUTO) ch = mDrawingPosition.height();
				mRoot.setLayoutX(mDrawingPosition.left);
				mRoot.setLayoutY(mDrawingPosition.top);
				mRoot.setLayoutWidth(cw);
				mRoot.setLayoutHeight(ch);
			}
		}
	}
	
	/**
	 * Register screen manager on the Screen.
	 * 
	 * @param mgr	Manager of MScreen.
	 */
	public void setManager(ScreenManager mgr) {
		mScreenMgr = mgr;
	}
	
	/**
	 * Set new component as root component.
	 *
	 * @param cmp Root component.
	 */
	public void setRootComponent(Component cmp) {
		if (cmp != mRoot) {
			// Focus belonged to the old tree, so it is dropped before the root changes.
			mCurrentFocus = null;
			mRoot = cmp;
			if (mRoot != null) {
				mRoot.setScreen(this);
				//screen and component are bidirection.
				invalidateLayout(mRoot);
				repaint();
			}
		}
	}

	/**
	 * Get root component
	 * 
	 * @return Root component
	 */
	public Component getRootComponent() {
		return mRoot;
	}

	/**
	 * Detect which components is visible really.
	 * This method should be called after components layout calculated.
	 * 
	 * @see #validateLayout()
	 */
	public void findRealVisibleComponents() {
		if (mRoot != null) {
			mRoot.checkRealPosition(mDrawingPosition);
		}
	}
	
	/**
	 * 
	 * @return Paint object for drawing.
	 */
	public Paint getPaint() {
		return mPaint;
	}
	
	/**
	 * Add a component to the list of dirty components.
	 * 
	 * @param cmp
	 */
	public void repaint(Component cmp) {
		mDirtyCmps.add(cmp);
	}
	
	/**
	 * Repaint all screen
	 */
	public void repaint() {
		if (mRoot != null) {
			mDirtyCmps.clear();
			mRoot.repaint();
		}
	}

	/**
	 * Remove one of dirty components in the list,
	 * if not empty.
	 */
	public Component getDirtyComponent(boolean blocked) {
		return mDirtyCmps.get(blocked);
	}
	
	public void clearDirtyComponents() {
		mDirtyCmps.clear();
	}
	

    /*
     * Callback invoked when the Surface has been created and is ready to be
     * used.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	if (L.INFO) L.i("MScreen", "surfaceCreated");
    	getDrawingRect(mDrawingPosition);

    	//设置屏幕长宽
    	if (mDrawingPosition != null) {
    		int w = mDrawingPosition.right;
    		int h = mDrawingPosition.bottom;
    		// landscape: swap width/height and correct by the status bar height
    		if (w > h) {
    			final int tmp = w;
    			w = h;
    			h = tmp;
    			Rect rect = new Rect();
    			getWindowVisibleDisplayFrame(rect);
    			//'rect.top' is actual status window bar height
    			int statusBarHeight = rect.top;
    			w += statusBarHeight;
    			h -= statusBarHeight;
    		}
    		Settings.setScreenWidth(w);
    		Settings.setScreenHeight(h);
    	}
    	
        // A Java thread can only be started once; a stopped thread, or none after exit, is
        // replaced with a new one rather than restarted.
        if (mThread != null && mThread.getState() == Thread.State.NEW) {
        	mThread.setRunning(true);
        	mThread.start();
        } else if (mThread == null || !mThread.isAlive()) {
	        mThread = null;
	        mThread = new MScreenThread();
	        mThread.setRunning(true);
	        mThread.start();
        }
    }

    /*
     * Callback invoked when the surface dimensions change.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    	if (L.INFO) L.i("MScreen", "surfaceChanged");
    	setFocusable(true);
    	setFocusableInTouchMode(true);
    	requestFocus();
    	getDrawingRect(mDrawingPosition);
    	invalidateLayout();
    	repaint();
    }
    /*
     * Callback invoked when the Surface has been destroyed and must no
     * longer be touched. WARNING: after this method returns, the Surface/Canvas
     * must never be touched again!
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
    	if (L.INFO) L.i("MScreen", "surfaceDestroyed");
    }
    
    public void exit() {
    	if ((mThread != null) && mThread.isRunning()) {
    		mThread.exit();
    		mThread = null;
    	}
    }

	/**
	 * Minimum interval in ms between two handled key releases.
	 */
	private long pressedKeyTime = 0;
	private long minKeyTimeOut = 300;
	
	public void setFocus(Component newFocus) {
		if(mCurrentFocus != newFocus) {
			if (mCurrentFocus != null && mCurrentFocus.isOnFocus()){
				mCurrentFocus.itemChanged();
			}
			// A focus request on a non-focusable component passes to its nearest focusable parent,
			// or clears focus if none is found.
			if (newFocus != null && !newFocus.isFocusable()) {
				newFocus = newFocus.findFocusableParent();
			}
			if (newFocus != null) {
				mCurrentFocus = newFocus;
				mCurrentFocus.itemChanged();
			} else {
				mCurrentFocus = null;
			}
		}
	}
	
	public Component getFocus() {
		return mCurrentFocus;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// only repeated key presses (key held) are dispatched
		if (event.getRepeatCount() > 0) {
			int eventCode = UserInput.KEY_REPEATED;
			if (mCurrentFocus != null && mCurrentFocus.isOnFocus()) {
				return mCurrentFocus.handleUserInput(eventCode, keyCode);
			} else if (mRoot != null) {
				return mRoot.handleUserInput(eventCode, keyCode);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		//得到事件时间
		long curTime = System.currentTimeMillis();

		//比较时间差大于指定时间再触发事件
		if(curTime - pressedKeyTime >  minKeyTimeOut) {
			pressedKeyTime = curTime;
		} else {
			return super.onKeyUp(keyCode, event);
		}
		pressedKeyTime = System.currentTimeMillis();
		//和onKeyDown类似，只不过执行是在抬起按键的瞬间
		if (mCurrentFocus != null && mCurrentFocus.isOnFocus()) {
			return mCurrentFocus.handleUserInput(UserInput.KEY_UP, keyCode);
		} else if (mRoot != null) {
			return mRoot.handleUserInput(UserInput.KEY_UP, keyCode);
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (L.DEBUG) {
    		int type = event.getAction();
    		String msg;
    		switch (type) {
    		case MotionEvent.ACTION_DOWN:
    			msg = "DOWN";
    			break;
    		case MotionEvent.ACTION_MOVE:
    			msg = "MOVE";
    			break;
    		case MotionEvent.ACTION_UP:
    			msg = "UP";
    			break;
    		default:
    			msg = String.valueOf(type);
    		}
    		L.d("MScreen-Touch", "touch event = " + msg);
    	}
    	//处理手势或其它
    	mGestureDetector.onTouchEvent(event);
    	if (L.DEBUG) L.d("MScreen-Gesture", "Last Gesture = " + lastGesture);
    	if (mHitTarget != null && event.getAction() == MotionEvent.ACTION_UP) {
    		//pan,UP by finger.
    		if (lastGesture == UserInput.GESTURE_VPAN || lastGesture == UserInput.GESTURE_HPAN) {
    			if (L.DEBUG) L.d("MScreen-Gesture", "PAN RELEASE");
    			//pan touch end
    			mPANLockMode = false;
    			mVPANCounter = 0;
    			mHPANCounter = 0;
    			mHitTarget.handleUserInput(UserInput.GESTURE_PAN_RELEASE, 0);
    		}
    	}
    	return true;
    }

	@Override
	public boolean onDown(MotionEvent e) {
		boolean isCmpHit = false;
		if (L.DEBUG) L.d("MScreen-Touch", "Gesture.onDown");
		if (mRoot == null) return isCmpHit;
		int x = (int)e.getX(), y = (int)e.getY();
		Component target = getFocus();
		//use touched point detecting rather than hit test
		if (target != null && target.contains(x, y)) {
			if (L.DEBUG) L.d("MScreen-Gesture", "PRESS");
			target.handleUserInput(UserInput.GESTURE_PRESS, 0);
		} else {
			target = mRoot.find(x, y);
			mHitTarget = target;
			//FOCUS
			setFocus(target);
			if (target != null) {
				if (L.DEBUG) L.d("MScreen-Gesture", "PRESS");
				target.handleUserInput(UserInput.GESTURE_PRESS,  0);
			} else {
				if (L.DEBUG) L.d("MScreen-Gesture", "PRESS without HIT");
			}
		}
		isCmpHit = true;
		return isCmpHit;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		if (L.DEBUG) L.d("MScreen-Touch", "Gesture.onFling - vx = " + vx + ", vy = " + vy);
		if (mHitTarget != null) {
			int avx = (int)vx, avy = (int)vy;
			if (avx < 0) { avx = -avx; }
			if (avy < 0) { avy = -avy; }
			int action = 0, val = 0;
			// Motion counts as horizontal only when x speed is over three times y speed; anything
			// else is treated as vertical.
			if (avx > (avy * 3)) {
				// Flings of 1000 px/s or less on the main axis are dropped.
				if (avx <= 1000) {
					if (L.DEBUG) L.d("MScreen-Gesture", "H-FLICK ignored, too slow");
					return true;
				}
				// A fling ending a pan of more than 6 steps is dropped and the counters reset, so
				// a long drag does not also throw the content.
				if ((mHPANCounter + mVPANCounter) > 6) {
					if (L.DEBUG) L.d("MScreen-Gesture", "FLICK ignored, after Long HPAN");
					mHPANCounter = 0;
					mVPANCounter = 0;
					return true;
				}
				if (L.DEBUG) L.d("MScreen-Gesture", "H-FLICK");
				action = UserInput.GESTURE_HFLICK;
				val = (int)vx;
			} else {
				if (avy <= 1000) {
					if (L.DEBUG) L.d("MScreen-Gesture", "V-FLICK ignored, too slow");
					return true;
				}
				if ((mHPANCounter + mVPANCounter) > 6) {
					if (L.DEBUG) L.d("MScreen-Gesture", "FLICK ignored, after Long VPAN");
					mHPANCounter = 0;
					mVPANCounter = 0;
					return true;
				}
				if (L.DEBUG) L.d("MScreen-Gesture", "V-FLICK");
				action = UserInput.GESTURE_VFLICK;
				val = (int)vy;
			}
			lastGesture = action;
			mHitTarget.handleUserInput(action, val);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (L.DEBUG) L.d("MScreen-Touch", "Gesture.onLongPress");
		if (mRoot == null) return;
		int x = (int)e.getX(), y = (int)e.getY();
		Component target = getFocus();
		if (target != null && target.contains(x, y)) {
			if (L.DEBUG) L.d("MScreen-Touch", "LongPRESS");
			target.handleUserInput(UserInput.GESTURE_HOLD, 0);
		} else {
	        // find the object
			target = mRoot.find(x, y);
			mHitTarget = target;
			//FOCUS
			setFocus(target);
			if (target != null) {
				if (L.DEBUG) L.d("MScreen-Gesture", "PRESS");
				target.handleUserInput(UserInput.GESTURE_HOLD,  0);
			} else {
				if (L.DEBUG) L.d("MScreen-Gesture", "PRESS without HIT");
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		if (L.DEBUG) L.d("MScreen-Touch", "Gesture.onScroll - dx = " + dx + ", dy = " + dy);
		if (mHitTarget != null) {
			int action = 0, val = 0;
			// Switching gesture ends the other axis's streak and any lock it held.
			if (lastGesture != 26) {
				if (mVPANCounter > 0) {
					mPANLockMode = false;
				}
				mVPANCounter = 0;
			}
			if (lastGesture != 27) {
				if (mHPANCounter > 0) {
					mPANLockMode = false;
				}
				mHPANCounter = 0;
			}
			int adx = (int)dx, ady = (int)dy;
			if (adx < 0) { adx = -adx; }
			if (ady < 0) { ady = -ady; }
			if (adx > ady) {
				//解决水平移动
				if (adx <= 3) {
					if (L.DEBUG) L.d("MScreen-Gesture", "H-PAN ignored, too small");
					return true;
				}
				// Once a vertical pan is locked, mostly sideways motion still scrolls vertically,
				// using dy.
				if (mPANLockMode && mVPANCounter > 0) {
					if (L.DEBUG) L.d("MScreen-Gesture", "V-PAN, trans from H-PAN");
					action = UserInput.GESTURE_VPAN;
					val = (int)dy;
				} else {
					if (L.DEBUG) L.d("MScreen-Gesture", "H-PAN");
					action = UserInput.GESTURE_HPAN;
					val = (int)dx;
					mHPANCounter++;
					// Three horizontal steps in a row lock the pan to that axis and clear the
					// vertical streak.
					if (mHPANCounter >= 3) {
						if (L.DEBUG) L.d("MScreen-Gesture", "H-PAN locked");
						mPANLockMode = true;
						mVPANCounter = 0;
					}
				}
			} else {
				//解决垂直移动
				if (ady <= 3) {
					if (L.DEBUG) L.d("MScreen-Gesture", "V-PAN ignored, too small");
					return true;
				}
				if (mPANLockMode && mHPANCounter > 0) {
					if (L.DEBUG) L.d("MScreen-Gesture", "H-PAN, trans from V-PAN");
					action = UserInput.GESTURE_HPAN;
					val = (int)dx;
				} else {
					if (L.DEBUG) L.d("MScreen-Gesture", "V-PAN");
					action = UserInput.GESTURE_VPAN;
					val = (int)dy;
					mVPANCounter++;
					if (mVPANCounter >= 3) {
						if (L.DEBUG) L.d("MScreen-Gesture", "V-PAN locked");
						mPANLockMode = true;
						mHPANCounter = 0;
					}
				}
			}
			lastGesture = action;
			mHitTarget.handleUserInput(action, val);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (L.DEBUG) L.d("MScreen-Touch", "Gesture.onSingleTapUp");
		if (mRoot == null) return false;
		//直接作用在焦点对象上
		Component target = getFocus();
		if (target != null) {
			//UP
			target.handleUserInput(UserInput.GESTURE_TAP, 0);
		}
		return true;
	}
	
}
