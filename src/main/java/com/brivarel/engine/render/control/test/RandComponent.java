/*
 * On each draw, fills a new random opaque background and prints, in white, a random number from 0
 * to 255, so every repaint shows fresh values.
 */
package com.brivarel.engine.render.control.test;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.brivarel.engine.render.core.Component;

import java.util.Random;

public class RandComponent extends Component
{
	private Paint paint;
	private Random rand = new Random();

	public RandComponent()
	{
		
	}

	public void onDraw(Canvas canvas)
	{
		paint = getPaint();
		paint.setTextSize(25f);
		paint.setAntiAlias(true);
		canvas.drawColor(rand.nextInt() | 0xff000000);
		paint.setColor(Color.WHITE);
		int value = rand.nextInt(256);
		canvas.drawText( String.valueOf(value), 1, 20, paint);
	}

}
