/*
 * Event and key code constants with two range checks. isKeyEvent accepts 11 to 18, and
 * isGestureEvent accepts 21 to 28; both bounds are exclusive. Several codes share values:
 * GESTURE_HOLD equals ACTION at 23, GESTURE_PRESS equals LEFT at 21, and GESTURE_TAP equals RIGHT
 * at 22. A bare value therefore does not say which meaning applies.
 */
package com.brivarel.engine.base;

public class UserInput
{
	// region constants

	private static final int KEY_MIN = 10;
	// ---------------------------------------
	// key event
	// ---------------------------------------
	public static final int KEY_DOWN = 11;
	public static final int KEY_REPEATED = 12;
	public static final int KEY_UP = 13;

	private static final int KEY_MAX = 19;

	private static final int GESTURE_MIN = 20;
	// ---------------------------------------
	// gesture event
	// ---------------------------------------
	public static final int UP = 19;
	public static final int DOWN = 20;
	public static final int LEFT = 21;
	public static final int RIGHT = 22;

	public static final int ACTION = 23;
	public static final int BACK = 4;
	public static final int MENU = 82;
	public static final int HOME = 3;
	public static final int GESTURE_HOLD = 23;
	public static final int GESTURE_PRESS = 21;
	public static final int GESTURE_TAP = 22;
	public static final int GESTURE_VFLICK = 24;
	public static final int GESTURE_HFLICK = 25;
	public static final int GESTURE_VPAN = 26;
	public static final int GESTURE_HPAN = 27;
	public static final int GESTURE_PAN_RELEASE = 28;

	private static final int GESTURE_MAX = 29;

	public static final boolean isGestureEvent(int event)
	{
		// The bounds are exclusive, so 20 (DOWN) and 29 are rejected, while 21 is accepted.
		return event > GESTURE_MIN && event < GESTURE_MAX;
	}

	public static final boolean isKeyEvent(int event)
	{
		// The bounds are exclusive, so only 11 to 18 pass; KEY_DOWN, KEY_REPEATED and KEY_UP all
		// fall inside.
		return event > KEY_MIN && event < KEY_MAX;
	}

	public static final boolean isDirectionKey(int keyCode)
	{
		// Matches 19 to 22, which overlap the gesture codes 21 and 22.
		return keyCode == UP || keyCode == DOWN || keyCode == LEFT || keyCode == RIGHT;
	}

	// endregion

}
