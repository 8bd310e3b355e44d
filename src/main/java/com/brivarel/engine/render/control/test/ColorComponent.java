/*
 * Each component gets a sequence number, starting at 1, from a static counter. It paints that
 * number in black over its own opaque background colour. It takes focus, and a tap gesture
 * replaces the colour and asks for a repaint; any other gesture goes to the base class.
 */
package com.brivarel.engine.render.control.test;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.brivarel.engine.base.UserInput;
import com.brivarel.engine.render.core.Component;

import java.util.Random;

public class ColorComponent extends Component
{
	private Paint paint;
	private Random rand = new Random();
	/**
	 * OR with 0xff000000 forces the alpha byte to full, so the random ARGB colour is always
	 * opaque.
	 */
	private int color = rand.nextInt() | 0xff000000;
	private static int number = 1;
	/**
	 * The first instance created gets 1, the second 2, and so on, across the whole process.
	 */
	private int value = number ++;

	
	public ColorComponent()
	{
		setFocusable(true);
	}

	public boolean onGesture(int gestureType, int keyCode)
	{
		boolean b = false;

		// a tap picks a new random colour
		if (gestureType == UserInput.GESTURE_TAP)
		{
			color = rand.nextInt() | 0xff000000;
			repaint();
			b = true;
		}
		else
		{
			b = super.onGesture(gestureType, keyCode);
		}

		return b;
	}
	

	public void onDraw(Canvas canvas)
	{
		paint = getPaint();
		paint.setTextSize(25f);
		paint.setAntiAlias(true);
		canvas.drawColor(color);
		paint.setColor(Color.BLACK);
		canvas.drawText( String.valueOf(value), 1, 20, paint);
	}

}
