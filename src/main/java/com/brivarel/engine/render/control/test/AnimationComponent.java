package com.brivarel.engine.render.control.test;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.brivarel.engine.render.core.Component;

import java.util.Timer;
import java.util.TimerTask;

public class AnimationComponent extends Component
{
	private Paint paint;
	private int counter = 10;
	private Timer timer;
	
	private TimerTask task = new TimerTask()
	{
		public void run()
		{
			// Runs on the Timer thread, not the drawing thread.
			counter ++;
			repaint();
		}
	};

	public AnimationComponent()
	{
		timer = new Timer();
		// Fires first after 100 ms and then every 100 ms, so the shown number grows by about ten a
		// second, until release cancels the timer.
		timer.schedule(task, 100, 100);
	}
	
	public void release()
	{
		timer.cancel();
		super.release();
	}
	
	public void onDraw(Canvas canvas)
	{
		paint = getPaint();
		paint.setTextSize(25f);
		paint.setAntiAlias(true);
		canvas.drawColor(Color.WHITE);
		paint.setColor(Color.BLACK);
		canvas.drawText( "a:" + String.valueOf(counter), 1, 20, paint);
	}

}
