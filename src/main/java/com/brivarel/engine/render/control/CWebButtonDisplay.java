/*
 * Draws a button's label centered in its content box, sizing the button from its style and using
 * text measurements for any automatic dimension. init picks the label and measures it. The first
 * onDraw wraps the label into lines and caches that layout. A command marks the button visited,
 * repaints it and passes the click to the document element.
 */
package com.brivarel.engine.render.control;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.ButtonDOM;
import com.brivarel.engine.render.core.Command;
import com.brivarel.engine.render.core.CommandListener;
import com.brivarel.engine.render.core.Component;
import com.brivarel.platform.Settings;
import com.brivarel.util.Font;
import com.brivarel.util.StringUtil;

import java.util.Vector;

public class CWebButtonDisplay extends Component implements CommandListener{
	private ButtonDOM 			mDom 			= null;
	
	private String 				mName 			= null;
	private Vector<String> 		mFormatedName 	= null;
	private Font 				mFont 			= null;
	
	private boolean 			mVisited 		= false;
	private int					mTextLeft;
	private int					mTextTop;
	private int					mTextColor;
	private int					mLineHeight;
	private int					mLineTotalHeight;
	
	public boolean init(){
		mDom = (ButtonDOM)mDocument.getDOM();
		
		// The label is taken from value, then name, then a fixed default string, so mName is never
		// null.
		mName = mDom.value;
		if(mName == null) mName = mDom.name;
		if(mName == null) mName = "按钮";
		
		// Only focusable elements register as listener, so onCommand and onHold never run for
		// non-focusable buttons.
		if(mDocument.isFocusable()) setCommandListener(this);
				
		mFont = new Font();
		mFont.set(mStyle);
		
		setPrefSize(mStyle.width, mStyle.height);
		/* SIZE_AUTO marks an automatic size */
		if(getPrefWidth() == Attribute.SIZE_AUTO || getPrefHeight() == Attribute.SIZE_AUTO){
			mFont.bind(getPaint());
			if(getPrefWidth() == Attribute.SIZE_AUTO){
				int w = mFont.stringWidth(mName);
				int max = Settings.getScreenWidth();
				// An automatic width is the label's full width capped at the screen width; longer
				// labels are wrapped into lines in onDraw.
				if(w > max) w = max;
				setPrefWidth(w);
			}
			if(getPrefHeight() == Attribute.SIZE_AUTO){
				setPrefHeight(mFont.getHeight());
			}
		}
		return true;
	}

	public boolean onCommand(Command command, Component source) {
		boolean bHandled = false;
		
		// A disabled button reports the command unhandled and stays unvisited.
		if(!mDom.disabled){
			mVisited = true;
			repaint();			
			bHandled = mDocument.onClick();
		}
		
		return bHandled;
	}

	public boolean onHold(Command command, Component source){
		return mDocument.onHold();
	}

	public boolean onFocus(Command command, Component source){
		return false;
	}
	
	public void onDraw(Canvas canvas){
		Paint paint = this.getPaint();
  		int width = this.getContentWidth();
     	int height = this.getContentHeight();

     	mFont.bind(paint);
     	
     	// The layout is computed once, because nothing in this class sets mFormatedName back to
     	// null; later content size changes are not re-measured.
     	if (mFormatedName == null) {
	 		mFormatedName  = StringUtil.format(mName, mFont, width, width);
	 		int fontHeight = mFont.getHeight();
	 		
	 		// A negative line height is a percentage of the font height; for example, a font
	 		// height of 20 and -150 gives 30.
	 		if(mStyle.line_height < 0){
	 			mLineHeight = fontHeight * -mStyle.line_height / 100;
	 		} else {
	 			mLineHeight = mStyle.line_height;
	 		}
	 		/* trunk the line height to ensure text will not be drawn overlapped */
	 		if(mLineHeight <= fontHeight) mLineHeight = fontHeight + 1; 
	 		// Total height is the line pitch times the line count; for example, three lines at 30
	 		// give 90.
	 		mLineTotalHeight = mLineHeight * mFormatedName.size();
	 			 		
	 		// With center alignment the x coordinate is the horizontal midpoint of the content
	 		// width.
	 		mTextLeft = width >> 1;
	 		
	 		if(height > mLineTotalHeight)
	 			mTextTop = (height - mLineTotalHeight) >> 1;
	 		else
	 			mTextTop = 0;
		}
		// Focus color takes precedence over visited, and visited over the normal color.
		if(isOnFocus()){
    		mTextColor = mStyle.active_color;
    	} else if(mVisited){
    		mTextColor = mStyle.visited_color;
    	} else {
    		mTextColor = mStyle.color;
    	}
		paint.setColor(mTextColor); 
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);

     	int baseLineOffset = mFont.getBaseLineOffset();
     	int y = mTextTop;
     	// Each line is drawn at its top plus the baseline offset, and drawing stops once the next
     	// line would start at or below the content height.
     	for(int n = 0; n < mFormatedName.size(); n++){
     		String s = mFormatedName.elementAt(n);
     		canvas.drawText(s, mTextLeft, y + baseLineOffset, paint);
     		y += mLineHeight;
     		if(y >= height) break;     		
     	}		
	}	
}
