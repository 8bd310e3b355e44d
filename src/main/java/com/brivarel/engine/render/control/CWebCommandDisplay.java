/*
 * Displays an image element, sized by its alt text until image data arrives through refresh.
 * Bitmaps are taken from an icon cache object at the preferred size. A held bitmap goes back to
 * the cache before a replacement is fetched, when the node is hidden while at least 300 by 300,
 * and on release. Clicks and holds go to the document element only when the DOM reports it
 * clickable.
 */
package com.brivarel.engine.render.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.ImageDOM;
import com.brivarel.engine.parser.iconcache.IconCacheObject;
import com.brivarel.engine.render.core.Command;
import com.brivarel.engine.render.core.CommandListener;
import com.brivarel.engine.render.core.Component;
import com.brivarel.platform.Settings;
import com.brivarel.util.Font;
import com.brivarel.util.L;

public class CWebCommandDisplay extends Component implements CommandListener{
	private ImageDOM 			mDom = null;
	
	/**
	 * mCache arrives through refresh; mImage is the scaled bitmap taken from it, and both stay
	 * null until then.
	 */
	private IconCacheObject 			mCache = null;
	private Bitmap 					mImage = null;
	private Font 						mFont = null;		

	public boolean init(){
		mDom = (ImageDOM)mDocument.getDOM();
		
		if(mDom.isClickable()) setCommandListener(this);
		mFont = new Font();
		mFont.set(mStyle);

		setPrefSize(mStyle.width, mStyle.height);
		// No cache exists yet, so any automatic dimension is sized from the alt text and font.
		initSize();
		
		return true;
	}
	
	public void refresh(Object data, Object param){
		if(L.DEBUG) L.d("CWebCommandDisplay", "received refresh event: data = "+data+", param = "+param);
		// Only refreshes addressed to this node's own document are handled here; data that is not
		// a cache object still causes a repaint.
		if(param == this.mDocument){
			if(data!=null && data instanceof IconCacheObject){
				if(L.DEBUG) L.d("CWebCommandDisplay", "received image data: screen = "+this.getScreen());
				mCache = (IconCacheObject)data;				
 				// initSize recomputes only dimensions still reported as automatic, and only a size
 				// change invalidates layout.
 				boolean sizeChanged = initSize();
				if(sizeChanged){
					invalidate();
				}
			}
			repaint();
		} else {
			super.refresh(data, param);
		}
	}
	
	private boolean initSize(){
		boolean sizeChanged = false;
		
		int prefWidth = this.getPrefWidth();
		int prefHeight = this.getPrefHeight();

		/* SIZE_AUTO marks an automatic size */
		if(prefWidth == Attribute.SIZE_AUTO || prefHeight == Attribute.SIZE_AUTO){
			/* deduce display width or height from original image, if any */
			Bitmap image = null;
			if(mCache!=null){
				image = mCache.getImage();
			}
			
			if(image!=null){
				if(prefWidth == Attribute.SIZE_AUTO){
					prefWidth = image.getWidth();
					sizeChanged = true;
				}
				if(prefHeight == Attribute.SIZE_AUTO){
					prefHeight = image.getHeight();
					sizeChanged = true;
				}
			} else {
				mFont.bind(this.getPaint());
				if(prefWidth == Attribute.SIZE_AUTO){
					prefWidth = mFont.stringWidth(mDom.alt);
					// An alt text that measures zero wide falls back to a width of 18.
					if(prefWidth==0) prefWidth = 18;
					
					int max = Settings.getScreenWidth();
					if(prefWidth > max) prefWidth = max;
					sizeChanged = true;
				}
				if(prefHeight == Attribute.SIZE_AUTO){
					prefHeight = mFont.getHeight();
					sizeChanged = true;
				}
			}
		}
		// The held bitmap is returned first, so each getImage is matched by a releaseImage; a
		// hidden node fetches later in setRealVisible.
		if(mCache!=null){
			if(mImage!=null){
				mCache.releaseImage(mImage);
				mImage = null;
			}
			
			if(this.isRealVisible()){
				mImage = mCache.getImage(prefWidth, prefHeight, Attribute.IMAGE_NORMAL_ZOOM, mDom.priority);
			}
		}
		
		if(sizeChanged){
			this.setPrefSize(prefWidth, prefHeight);
		}
		
		return sizeChanged;
	}
	
	public void setRealVisible(boolean visible){
		super.setRealVisible(visible);
		if(visible){
			/* notify document of it's shown again */
			mDocument.onShow();
			if(mImage == null && mCache!=null){
				int width = getPrefWidth();
				int height = getPrefHeight();
				// The fetch is skipped while a dimension is still automatic, because the cache is
				// asked for a concrete size.
				if(width == Attribute.SIZE_AUTO || height == Attribute.SIZE_AUTO){
					if(L.DEBUG) L.d("CWebCommandDisplay"
							, "setRealVisible: ignored to get mImage (w = "+width+", h = "+height+", from "+this);
				} else {
					mImage = mCache.getImage(width, height, Attribute.IMAGE_NORMAL_ZOOM, mDom.priority);
				}
			}
		} else if(mCache!=null && mImage!=null 
				&& mImage.getHeight() >= 300 && mImage.getWidth() >= 300){
			/* release unused images to save memory */
			mCache.releaseImage(mImage);
			mImage = null;
		}
	}
	
	@Override
	public void release() {
		if(mCache!=null){
			mCache.releaseImage(mImage);
			
			/* avoid the images being abnormally released more than once */
			mImage = null;
			mCache = null;
		}
		super.release();
	}

	public boolean onCommand(Command command, Component source) {
		return mDocument.onClick();
	}

	public boolean onHold(Command command, Component source){
		return mDocument.onHold();
	}

	public boolean onFocus(Command command, Component source){
		return false;
	}
	
	public void onDraw(Canvas canvas){
		Paint paint = this.getPaint();
		// The bitmap is drawn at the origin without scaling, since it was fetched at the preferred
		// size; nothing is drawn until a bitmap is held.
		if(mImage!=null){
	 		canvas.drawBitmap(mImage, 0, 0, paint);
		}
	}	
}
