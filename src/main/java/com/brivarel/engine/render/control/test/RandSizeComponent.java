/*
 * A timer thread sets a random preferred size every 200 ms and requests a repaint. Each draw fills
 * a random opaque colour and prints the current content width.
 */
package com.brivarel.engine.render.control.test;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.brivarel.engine.render.core.Component;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RandSizeComponent extends Component
{
	private Paint paint;
	private Random rand = new Random();
	/**
	 * Lets the anonymous task reach the component.
	 */
	private RandSizeComponent instance = this;
	private Timer timer;
	private TimerTask task = new TimerTask()
	{

		@Override
		public void run()
		{
			// nextInt(20) + 50 gives 50 to 69 for each side.
			int w = rand.nextInt(20) + 50;
			int h = rand.nextInt(20) + 50;
			instance.setPrefSize(w, h);
			instance.repaint();
		}

	};
	
	public RandSizeComponent()
	{
		timer = new Timer();
		timer.schedule(task, 100,200);
	}

	public void onDraw(Canvas canvas)
	{
		paint = getPaint();
		paint.setTextSize(25f);
		paint.setAntiAlias(true);
		canvas.drawColor(rand.nextInt() | 0xff000000);
		paint.setColor(Color.WHITE);
		canvas.drawText( String.valueOf(getContentWidth()), 1, 20, paint);
	}

}
