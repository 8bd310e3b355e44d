/*
 * On each draw, fills with a new random opaque colour, then passes the canvas to the inherited
 * paint.
 */
package com.brivarel.engine.render.control.test;

import android.graphics.Canvas;

import com.brivarel.engine.render.core.Component;

import java.util.Random;

public class ContainerComponent extends Component
{

	private Random rand = new Random();

	public void onDraw(Canvas canvas)
	{
		canvas.drawColor(rand.nextInt() | 0xff000000);
		super.paint(canvas);
	}

}
