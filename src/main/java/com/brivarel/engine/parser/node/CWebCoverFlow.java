/*
 * Holds a cover-flow node whose children are images, plus a shared default bitmap loaded through
 * IconCache. rebuild publishes the node, requests the default bitmap, starts each child image's
 * download and the background images, then registers the ID. Image results come back through
 * parse, which tells child-image tasks and the default-bitmap task apart by their parameter.
 * Camera, matrices, paints and layout arrays are kept here for CWebCoverFlowDisplay to store and
 * read, and clicks are forwarded to the child at the display's current index.
 */
package com.brivarel.engine.parser.node;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.parser.iconcache.IconCache;
import com.brivarel.engine.parser.iconcache.IconCacheObject;
import com.brivarel.engine.render.control.CWebCoverFlowDisplay;
import com.brivarel.util.L;

import java.util.Vector;

public class CWebCoverFlow extends CWebElement {
	/**
	 * Parameter value that marks the default-bitmap task, both when it is requested and when parse
	 * receives its result.
	 */
	public static final String DEFAULT_BITMAP = "defaultBitmap";
	private static final int PARAM_NULL = 0;
	private static final int PARAM_CWEBIMAGE = 1;
	private static final int PARAM_STRING = 2;
	private static TagHandler mTagHandler = null;
	private Camera mCamera;
	private IconCacheObject mDefaultCache;
	
	private int[][] mChildInfos;
	private Matrix[] mMatrixs;
	private Paint[] mPaints;
	private int[] mDisplayInfos;
	/**
	 * Starts at -1 and changes only through the setters.
	 */
	private int defaultIndex = -1;
	private int scrollPosition;
	private boolean mInited;
	/**
	 * 
	 * @param dom current element's dom
	 */
	public CWebCoverFlow(DOM dom) {
		if (L.DEBUG) {
			L.d("CWebImage", "created");
		}
		setType(37);
		setDOM(dom);
		mInited = false;

	}
	
	/**
	 * When the cache already holds content, the task is completed and its callback run at once
	 * with the default-bitmap parameter; otherwise only the returned cache object is stored.
	 */
	public void downloadDefaultBitmap() {
		Task task = new Task(this, "res://coverflow_default.png", null, DEFAULT_BITMAP);
		task.setPriority(Attribute.HIGH_PRIORITY);
		
		IconCache cache = IconCache.getInstance();
		mDefaultCache = cache.load(task);

		if (mDefaultCache != null) {
			if (mDefaultCache.getContentSize() > 0) {
				// data is available
				task.complete();
				task.setParameter(DEFAULT_BITMAP);
				task.callback(IEvent.PARSER, IEvent.OP_ELEMENTPARSED);
			} 
		}
	}
	
	public IconCacheObject getDefaultCache() {
		return mDefaultCache;
	}
	
	public void download() {
		// Each child is cast to CWebImage, which holds for children added through addChild since
		// it keeps only images.
		if(mChildren != null){
			for (int i = 0; i < mChildren.size(); i++) {
				CWebImage image = (CWebImage)mChildren.elementAt(i);
				image.download(this);
			}
		}
	}
	
	@Override
	public int parse(Task task){
		int paramType = PARAM_NULL;
		int action;

		// A CWebImage parameter marks a child image result and the DEFAULT_BITMAP string marks the
		// default bitmap; any other parameter goes to the base parse.
		Object parameter = task.getParameter();
		if (parameter != null) {
			if (parameter instanceof CWebImage) {
				paramType = PARAM_CWEBIMAGE;
			} else if ((parameter instanceof String) && parameter.equals(DEFAULT_BITMAP)) {
				paramType = PARAM_STRING;
			}
		}
		
		if (paramType > PARAM_NULL) {
			if (L.DEBUG) {
				L.d("CWebCoverFlow", "receive image data from IO");
			}
			
			Object data = task.getData ();
			// Success needs an IconCacheObject with content and returns 9; empty content or any
			// other data fails the task and returns 999.
			if (data instanceof IconCacheObject) {
				IconCacheObject cache = (IconCacheObject)data;
				
				if (cache != null && cache.getContentSize() > 0) {
					task.complete();
					// Sets the DEFAULT_BITMAP parameter again after complete, as
					// downloadDefaultBitmap also does.
					if(paramType == PARAM_STRING){
						task.setParameter(DEFAULT_BITMAP);
					}
					action = 9;
				} else {
					if (L.DEBUG) {
						L.d("CWebCoverFlow", "decode image - failed");
					}
					task.fail (-1, 
							"Image: Failed to Decode Data");
					action = 999;
				}
			} else {
				if (L.DEBUG) {
					L.d("CWebCoverFlow", "received NON-IconCacheObject");
				}
				task.fail (-1, 
						"Image: Failed to Download File");
				action = 999;
			}
		} else {
			action = super.parse(task);
		}
		
		return action;
	}

	@Override
	public boolean addChild(String tag, CWebElement e) {
		// only images are kept
		if (e instanceof CWebImage) {
			add(e);
		}
		
		return false;
	}
	
	public Vector<CWebElement> getChild(){
		return mChildren;
	}

	@Override
	public Object createDisplay() {
		return new CWebCoverFlowDisplay();
	}

	@Override
	public void rebuild () {
		// This does not call super.rebuild; it ends by registering the ID itself.
		publish();
		downloadDefaultBitmap();
		download();
		downloadBackgroundImages();
		registerID();
	}
	
	@Override
	protected Object getValue(Object key1, Object key2) {
		// A null key2 defaults to "id"; any other key returns null.
		if (key2 == null) {
			key2 = "id";
		}
		
		if (key2.equals("id")) {
			return getID();
		}
		
		return null;
	}
	
	@Override
	public boolean onClick() {
		Object info = getDisplay();
		if (info != null) {
			int clickIndex = ((CWebCoverFlowDisplay)info).getCurrentIndex();
			// An index outside the children, or no children at all, raises an exception that is
			// swallowed, so the click then returns false.
			try {
				CWebElement e = mChildren.get(clickIndex);
				return e.onClick();
			} catch(Exception e) {
			}
		}

		return false;
	}
	
	@Override
	public TagHandler getTagHandler () {
		return mTagHandler;
	}
	
	public static TagHandler initTagHandler() {
		if (mTagHandler == null) {
			mTagHandler = new CWebCoverFlowTagHandler();
		}
		
		return mTagHandler;
	}
	
	public int getDefaultIndex() {
		return defaultIndex;
	}

	public int getScrollPosition() {
		return scrollPosition;
	}


	public void setDefaultIndex(int defaultIndex) {
		this.defaultIndex = defaultIndex;
	}


	public void setIndexPosition(int defaultIndex, int scrollPosition) {
		this.defaultIndex = defaultIndex;
		this.scrollPosition = scrollPosition;
	}
	
	/**
	 * Returns the first child image, or null when there are none.
	 */
	public CWebImage getChildNode() {
		if(mChildren != null && mChildren.size() > 0){
				return (CWebImage)mChildren.elementAt(0);
		}
		
		return null;
	}

	public boolean isInited() {
		return mInited;
	}


	public void setInited(boolean mInited) {
		this.mInited = mInited;
	}

	/**
	 * The layout arrays, matrices, paints and camera below are only stored and returned here;
	 * nothing in this class reads them.
	 */
	public int[][] getmChildInfos() {
		return mChildInfos;
	}

	public void setmChildInfos(int[][] mChildInfos) {
		this.mChildInfos = mChildInfos;
	}

	public Matrix[] getmMatrixs() {
		return mMatrixs;
	}

	public void setmMatrixs(Matrix[] mMatrixs) {
		this.mMatrixs = mMatrixs;
	}

	public Paint[] getmPaints() {
		return mPaints;
	}

	public void setmPaints(Paint[] mPaints) {
		this.mPaints = mPaints;
	}

	public Camera getmCamera() {
		return mCamera;
	}

	public void setmCamera(Camera mCamera) {
		this.mCamera = mCamera;
	}

	public int[] getmDisplayInfos() {
		return mDisplayInfos;
	}

	public void setmDisplayInfos(int[] mDisplayInfos) {
		this.mDisplayInfos = mDisplayInfos;
	}

	
}
