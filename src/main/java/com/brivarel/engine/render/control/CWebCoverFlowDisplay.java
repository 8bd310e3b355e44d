/*
 * Shows child images as a horizontal cover flow. Each image has a fixed base x offset, and one
 * shared scroll position shifts all of them; updateChildInfo turns the resulting screen x into
 * visibility, tilt, depth and fade through a per-image camera matrix, and picks the image nearest
 * the centre as current. Layout is computed on the first init and stored in the CWebCoverFlow
 * node, and later instances reload it from there. Gestures and taps start animations through
 * scroll and submit; the framework then calls step once per frame and onComplete at the end.
 * Images arrive later through refresh, and release hands them back to their caches.
 */
package com.brivarel.engine.render.control;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brivarel.engine.base.UserInput;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.CoverFlowDOM;
import com.brivarel.engine.parser.iconcache.IconCacheObject;
import com.brivarel.engine.parser.node.CWebCoverFlow;
import com.brivarel.engine.parser.node.CWebImage;
import com.brivarel.engine.render.core.Animation;
import com.brivarel.engine.render.core.Command;
import com.brivarel.engine.render.core.CommandListener;
import com.brivarel.engine.render.core.Component;
import com.brivarel.util.L;

public class CWebCoverFlowDisplay extends Animation implements CommandListener {

    /**
     * When true, transformImageBitmap fades images by their distance from the centre; a DOM alpha
     * of 1 clears it, and saveInit stores it as 1 or 0 at displayinfo index 10.
     */
    private boolean mAlphaMode = true;
	
	/**
	 * Pixels per frame for flick, tap and programmatic scrolls; it also caps the step a single pan
	 * event may take.
	 */
	private static final int FLICK_STEP_SIZE = 30;
    /**
     * Slower pixels-per-frame rate used when a pan is released and the nearest image is centred.
     */
    private static final int SCROLL_STEP_SIZE = 10;
    /**
     * Frame period handed to submit together with the computed frame count.
     */
    private static final int ANIMATION_PERIOD = 20;
    
    private CWebCoverFlow mCoverFlow;
    
    //控件属性
    private int mChildW;// 子控件宽
    private int mChildH;// 子控件高
    private int mChildTop;// 子控件Y坐标
    private int mChildNumber;// 子控件个数
    //控件信息
    private int mChildInfos[][];// [index][0:是否显示;1:X坐标;2:倾角;3:初始x坐标;4:加载状态(0:正在加载，1:加载失败)]
    //控件属性
    private int mCoverCenterX; //中心X
    /**
     * Total strip length: (n-1) spacings of childW*18/50 plus one full child; with childW 100 and
     * 5 children, 36*4+100 = 244.
     */
    private int mContentLength;
    private int mCoverFlowWidth;
    /**
     * Reflection setting passed to getReflectedImage for both the loaded images and the
     * placeholder.
     */
    private int mReflection;
    private int mShowNavigationBar; // 0-none 1-inset 2-Outset
    private int mMaxRotationAngle = 50;// 最大倾角，大于此倾角后不再进行绘图的变换
    //绘图相关
    private Camera mCamera;
    private Matrix mMatrixs[];//图片长宽倒影的变换
    private Paint mPaints[]; // 画笔
    private Bitmap mBitmaps[];
    /**
     * Parallel to mBitmaps and indexed like the child list; refresh fills an entry when that
     * child's image is ready.
     */
    private IconCacheObject mCaches[] = null;
    
    private Bitmap mDefaultBitmap;// 加载中图片
    private IconCacheObject mDefaultCache;
    
    /**
     * onDraw draws nothing until this is set by loadInit or initChildInfos.
     */
    private boolean ready;// 是否已初始化
    
    private int mTextX;// 描述文字X坐标
    // Navigation
    private static final int mDefNavCircleOffset = 20;
    private static final int mDefNavToBorder = 19;
    private static final int mDefNavRadius = 5;
    
    // 描述文字
    private static final String picDownloading = "加载中...";
    private static final String picDownFailed = "加载失败";

    private int mCurrentIndex;// 中间子控件的索引
    /**
     * Current index at the last completed animation; a flick compares it with mCurrentIndex to
     * decide between stepping one child and only realigning.
     */
    private int mLastIndex;

    //滚动
    private boolean mIsScrolling = false;
    /**
     * True makes step add to mScrollPosition, moving the strip right towards lower indices; false
     * subtracts.
     */
    private boolean mScrollDirection = true;
    private int mScrollDistance = 0; // 滚动剩余距离
    private int mScrollStepSize;// 滚动步长
    private int mDefaultIndex;//默认选中图片的index
    /**
     * Added to every base offset (mChildInfos[i][3]) to get each image's screen x.
     */
    private int mScrollPosition = 0;// 滚动位置,初始化为0
    
    //触屏记录点
    private int touchedX,touchedY;

    /**
     * Held by step while positions are recomputed and by onDraw while it iterates, so a frame
     * never mixes old and new positions.
     */
    private Object lock = new Object();

    @Override
    public boolean init() {
        mCoverFlow = (CWebCoverFlow) getDocument();
        setPrefSize(mStyle.width, mStyle.height);
        // 加入焦点列表
        if (mCoverFlow.getChild() == null) {
            return true;
        }
        setFocusable(true);
        setCommandListener(this);
        /**************************************************************
         * 检查控件是否已经初始化: 已经初始化，直接导入数据 没有初始化，则初始化，初始化结束保存数据
         **************************************************************/
        if (mCoverFlow.isInited()) {
            loadInit();
            this.ready = true;
        } else {
            doInit();
            saveInit();
            mCoverFlow.setInited(true);
        }
        // Bitmap and cache arrays are per instance, so every display starts showing placeholders
        // until refresh supplies images.
        mBitmaps = new Bitmap[mChildNumber];
        mCaches = new IconCacheObject[mChildNumber];

        return true;
    }

    /***
     * 导入数据
     */
    private void loadInit() {
        // Index order here must match the array built in saveInit.
        int displayinfo[] = mCoverFlow.getmDisplayInfos();
        mChildH = displayinfo[0];
        mChildW = displayinfo[1];
        mChildTop = displayinfo[2];
        mChildNumber = displayinfo[3];
        mCoverCenterX = displayinfo[4];
        mContentLength = displayinfo[5];
        mCoverFlowWidth = displayinfo[6];
        mReflection = displayinfo[7];
        mTextX = displayinfo[8];
        mShowNavigationBar = displayinfo[9];
        mAlphaMode = displayinfo[10] == 1;
        mChildInfos = mCoverFlow.getmChildInfos();
        mMatrixs = mCoverFlow.getmMatrixs();
        mPaints = mCoverFlow.getmPaints();
        mCamera = mCoverFlow.getmCamera();
        mCurrentIndex = mCoverFlow.getDefaultIndex();
        mScrollPosition = mCoverFlow.getScrollPosition();
    }

    /***
     * 保存初始化的相关数据
     * 
     */
    private void saveInit() {
        // Element order here is the contract read back by loadInit.
        int []displayinfo = {mChildH,mChildW,mChildTop,mChildNumber,mCoverCenterX,
        		mContentLength,mCoverFlowWidth, mReflection, mTextX, mShowNavigationBar, mAlphaMode ? 1 : 0};
        mCoverFlow.setmDisplayInfos(displayinfo);
        mCoverFlow.setmChildInfos(mChildInfos);
        mCoverFlow.setmMatrixs(mMatrixs);
        mCoverFlow.setmPaints(mPaints);
        mCoverFlow.setmCamera(mCamera);
    }

    /*****
     * 初始化
     */
    private void doInit() {
        // The preferred width is used as the viewport width, and its half is the point images are
        // centred on.
        mChildNumber = mCoverFlow.getChild().size();
        mCoverFlowWidth = this.getPrefWidth();
        mCoverCenterX = this.getPrefWidth() / 2;
        mChildInfos = new int[mChildNumber][5];
        mMatrixs = new Matrix[mChildNumber];
        mPaints = new Paint[mChildNumber];
        initMatrixsAndPaints();
        mCurrentIndex = 0;
        mCamera = new Camera();
        this.ready = false;
        CoverFlowDOM dom = (CoverFlowDOM) mDocument.getDOM();
        mShowNavigationBar = dom.navigation;//0为不显示
        mDefaultIndex = dom.selected;//默认选中项,没有设置居中
        mReflection = dom.reflection;
        // A DOM alpha of 1 turns the distance-based fading off.
        if(dom.alpha == 1) mAlphaMode = false;
        //取出子节点信息
        CWebImage childImageNode = mCoverFlow.getChildNode();
        // Without a child template node, sizes and offsets stay zero and ready stays false, so
        // nothing is drawn.
        if (childImageNode != null) {
            initChildInfos(childImageNode);
            updateChildInfo();
        }
    }

    private void initMatrixsAndPaints() {
        // mMatrixs and mPaints both have mChildNumber entries, so one length covers both arrays.
        int len = mMatrixs.length;
        for (int i = 0; i < len; i++) {
            mMatrixs[i] = new Matrix();
            mPaints[i] = new Paint();
            mPaints[i].setColor(0xFFFFFFFF);
            mPaints[i].setAntiAlias(true);
        }
    }
    
	public int getCurrentIndex() {
		return mCurrentIndex;
	}
    
    @Override
	public void refresh(Object data, Object param) {
    	// An image result is matched to its slot through the child list. A cache object stores the
    	// image and builds its reflected bitmap; anything else sets status 1 so drawPic shows the
    	// failure text. Every branch ends by recomputing positions and repainting.
    	if (param instanceof CWebImage) {
            int index = mCoverFlow.getChild().indexOf(param);
            if (data != null && data instanceof IconCacheObject) {
            	mCaches[index] = (IconCacheObject) data;
            	initSize(index, (CWebImage) param);
            } else {
            	mChildInfos[index][4] = 1;
            }
        } else if (param != null && param.equals("defaultBitmap")) {
        	// The "defaultBitmap" key loads the placeholder drawn under the status text while a
        	// child has no bitmap.
        	mDefaultCache = mCoverFlow.getDefaultCache();
        	if (mDefaultCache != null) {
        		mDefaultBitmap = mDefaultCache.getReflectedImage(mChildW, mChildH, mReflection);
        	}
        }   
    	updateChildInfo();
		repaint();
	}

	private int initSize(int index, CWebImage img) {
		// Builds the reflected bitmap at the child size; the return value is fixed at 0.
		mBitmaps[index] = mCaches[index].getReflectedImage(mChildW, mChildH, mReflection);
        return 0;
    }
	
    private int getValidateWidth(int desWidth) {
        // SIZE_AUTO and values below -100 become -1. A value from -100 to -1 is read as a
        // percentage of the preferred width, so -50 with width 300 gives 150. This only works when
        // that width is itself usable.
        if (desWidth == Attribute.SIZE_AUTO
                || desWidth < -100) {
            desWidth = -1;
        } else if (desWidth < 0) {
            if (getPrefWidth() < 0 || getPrefWidth() == Attribute.SIZE_AUTO) {
                desWidth = -1;
            } else {
                desWidth = ((-desWidth) * getPrefWidth()) / 100;
            }
        }
        return desWidth;
    }

    private int getValidateHeight(int desHeight) {
        // Same rule as getValidateWidth, applied to the preferred height; -25 with height 400
        // gives 100.
        if (desHeight == Attribute.SIZE_AUTO
                || desHeight < -100) {
            desHeight = -1;
        } else if (desHeight < 0) {
            if (getPrefHeight() < 0
                    || getPrefHeight() == Attribute.SIZE_AUTO) {
                desHeight = -1;
            } else {
                desHeight = (-desHeight) * getPrefHeight() / 100;
            }
        }
        return desHeight;
    }
    private void initChildInfos(CWebImage img) {
        mChildW = img.getStyle().width;
        mChildH = img.getStyle().height;
        mChildW = getValidateWidth(mChildW);
        mChildH = getValidateHeight(mChildH);
        //设置未获取图片时的背景提示文字水平位置
        mTextX = (int) ((mChildW - mPaints[0].measureText(picDownFailed)) / 2f);
        mContentLength = mChildW*18/50*(mChildNumber-1) + mChildW;// 计算有多长
        mChildTop = (getPrefHeight() - mChildH) / 2;// 计算顶部距离
        
        // Base offsets accumulate one spacing per index; with childW 100 the spacing is 36, giving
        // 0, 36, 72 and so on.
        mChildInfos[0][3] = 0;
        ready = true;
        for (int i = 1; i < mChildNumber; i++)
        	mChildInfos[i][3] = mChildInfos[i - 1][3]+mChildW*18/50;
        // -1 centres the strip (6 children give (6-1)/2 = 2); an out-of-range value keeps index 0.
        if (mDefaultIndex == -1) {//默认居中
        	mCurrentIndex = (mChildNumber-1)/2;
        }else if(mDefaultIndex >= 0 && mDefaultIndex < mChildNumber){
        	mCurrentIndex = mDefaultIndex;
        }
        // Jumps without animation so the chosen child's centre sits on mCoverCenterX.
        scrollToChild(mCurrentIndex, true);
    }
	
    /**手势事件*/
    @Override
    public boolean onGesture(int gestureType, int data) {
        switch (gestureType) {
        case UserInput.GESTURE_VFLICK:
        case UserInput.GESTURE_HFLICK:
        	if (L.DEBUG) {
        		L.d("CWebSliderDisplay","HFLICK");
        	}
        	// Flicks are ignored while an animation is running.
        	if (mIsScrolling) return true;
        	// If nothing has moved since the last animation, the flick steps one child in the last
        	// pan direction (true means the previous index). At either end scrollToChild returns
        	// false and the nearest image is centred instead.
        	if (mLastIndex == mCurrentIndex) {
            	int index = mScrollDirection ? mCurrentIndex-1 : mCurrentIndex+1; 
            	if (!scrollToChild(index, false)) {
            		AlignFlickWithChild(mScrollDirection);
            	}
            } else {
            	AlignFlickWithChild(mScrollDirection);
            }
            return true;
        case UserInput.GESTURE_HPAN:
        	if (L.DEBUG) {
        		L.d("CWebSliderDisplay","HPAN");
        	}
        	if (mIsScrolling) return true;
            // Negative pan data sets direction true, so the position grows by the pan amount.
            if (data < 0) {
                mScrollDirection = true;
                mScrollStepSize = -data;
            } else {
                mScrollDirection = false;
                mScrollStepSize = data;
            }
            // The remaining distance equals one step, so the single direct step() call moves the
            // strip at once without submitting an animation.
            if (mScrollStepSize > FLICK_STEP_SIZE) {
                mScrollStepSize = FLICK_STEP_SIZE;
            }
            this.mScrollDistance = mScrollStepSize;
            if (step()) {
            	repaint();
            }
            return true;
        case UserInput.GESTURE_PAN_RELEASE:
        	if (L.DEBUG) {
        		L.d("CWebSliderDisplay","PAN_RELEASE");
        	}
            // On release the image nearest the centre is brought to it at the slower
            // SCROLL_STEP_SIZE.
            AlignChildWithBorder(mScrollDirection);
            return true;
        }
        return super.onGesture(gestureType, data);
    }
    /******
     * 更新childInfo
     */
    private void updateChildInfo() {
        for (int i = 0; i < mChildNumber; i++) {
            mChildInfos[i][1] = mChildInfos[i][3] + mScrollPosition;
            // An image is hidden if it lies wholly left of 0 or starts beyond the layout width.
            if(mChildInfos[i][1]+mChildW<0 || mChildInfos[i][1]>this.getLayoutWidth()){
            	mChildInfos[i][0] = 0;
            }else{
            	mChildInfos[i][0] = 1;
            }
            final int Xnew = mChildInfos[i][1] + mChildW / 2;// 计算图片中心位置
            int degree = 0;
            int Xpercent=0;
            if (Xnew != mCoverCenterX) {
                // Xpercent is the image centre's offset as a percent of mCoverCenterX, and the
                // tilt is -Xpercent³/2000 clamped to the maximum. For example, 20 gives -4, while
                // 50 gives -62, which is clamped to -50. The long cast keeps the cube from
                // overflowing int.
                Xpercent = 100 * (Xnew - mCoverCenterX) / mCoverCenterX;
                degree = (int) ((long) Xpercent * 500 * Xpercent * Xpercent / 1000000);
                degree = -degree;
                if (Math.abs(degree) > mMaxRotationAngle) {
                    degree = (degree < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
                }
            }
            transformImageBitmap(i, degree, Math.abs(Xpercent));
        }
        // getMinDest also updates mCurrentIndex, so the current index follows the scroll.
        getMinDest();// 位置变换之后，各个有效参数也相应随之改变
    }
    /**** 根据倾角变换子项目 */
    private void transformImageBitmap(int index, int degree, int percent) {
        // Save current camera status
        mCamera.save();
        // Retrieve corresponding transitional matrix
        final Matrix imageMatrix = mMatrixs[index];
        // updateChildInfo clamps the degree, so this branch runs on every call from it. Depth is 7
        // per degree, so 50 degrees push the image back by 350.
        int rotation = Math.abs(degree);
        mCamera.translate(0, 0, 0);
        // only zoom and fade while rotation is within mMaxRotationAngle
        if (rotation <= mMaxRotationAngle) {
        	float zValue = rotation*7;
            // Move camera inward <-> degree[0, mMaxRotationAngle]
            mCamera.translate(0, 0, zValue);
            // if open mAlphaMode
            if (mAlphaMode) {
                // Alpha drops by half of the percent offset: 0 keeps 255, and 100 gives 128.
                mPaints[index].setAlpha(255 - (percent * 255 / (100 * 2)));
            }
        }
        // Slot 2 records the absolute tilt.
        mChildInfos[index][2] = rotation;
        mCamera.rotateY(degree);
        mCamera.getMatrix(imageMatrix);
        // The pre- and post-translation make the rotation pivot on the image centre rather than
        // its top-left corner.
        imageMatrix.preTranslate(-(mChildW / 2), -(mChildH / 2));
        imageMatrix.postTranslate((mChildW / 2), (mChildH / 2));
        // Pairs with save(), so camera moves do not build up from one image to the next.
        mCamera.restore();
    }

    @Override
    public void onDraw(Canvas canvas) {
    	// Images left of the current one are drawn in ascending order, then those to its right
    	// from the last one down. The current image is painted last, on top, and each side's
    	// nearer neighbours cover the farther ones.
    	if (mCurrentIndex < 0 || mCurrentIndex >= mChildNumber) return;
    	if (!ready) return;
    	synchronized (lock) {
			int i = 0;
			for (; i < mCurrentIndex; i++) {
				drawPic(canvas, i);
			}
			for (i = mChildNumber - 1; i >= mCurrentIndex; i--) {
				drawPic(canvas, i);
			}
		}
    }
    
    private void drawPic(Canvas canvas, int index) {
		canvas.save();
		
		int startLeft = mChildInfos[index][1];
		int startTop = mChildTop;
		// The canvas moves to the child's slot, so the matrix only applies the tilt and depth
		// around the box.
		canvas.translate(startLeft, startTop);

		if (mBitmaps[index] != null) {
			canvas.drawBitmap(mBitmaps[index], mMatrixs[index], mPaints[index]);
		} else {
			if (mDefaultBitmap != null)
				canvas.drawBitmap(mDefaultBitmap, mMatrixs[index],
						mPaints[index]);
			// With no bitmap, the placeholder is drawn and the status text goes over it at the
			// vertical middle.
			if (mChildInfos[index][4] == 1)		/** 1 - fail to load  */
				canvas.drawText(picDownFailed, mTextX, mChildH / 2, mPaints[index]);
			else	/** 0 - loading */
				canvas.drawText(picDownloading, mTextX, mChildH / 2, mPaints[index]);
		}
		
		canvas.restore();
	}

    /******
     * 获得最靠近中间的图片，更新当前索引并返回其到中心的距离
     */
    private int getMinDest() {
        // 99999 acts as a larger-than-any distance, and ties keep the lower index. The signed
        // result is positive when the nearest image's centre lies right of centre.
        int minDest = 99999;
        int currentIndex = mCurrentIndex;
        int tempDest;
        for (int i = 0; i < mChildNumber; i++) {
            tempDest=mChildInfos[i][1] + mChildW / 2 - mCoverCenterX;
            if (Math.abs(tempDest) < Math.abs(minDest)) {
                minDest = tempDest;
                currentIndex = i;
            }
        }
        mCurrentIndex = currentIndex;
        return minDest;
    }
    
    private boolean scrollToChild(int index, boolean immediately) {
        if (index < 0 || index >= mChildNumber) return false;
        if (immediately) {
        	// Places the child's left edge at centre minus half a child, then stores index and
        	// position in the node.
        	mScrollPosition = mCoverCenterX - (mChildW / 2) - mChildInfos[index][3];
            mCoverFlow.setIndexPosition(mCurrentIndex, mScrollPosition);
        } else {
            int destpoint = mCoverCenterX - (mChildW / 2) - mChildInfos[index][3];
            // A negative difference means the target position is larger, so direction true (add)
            // is passed; for example, current 0 and target 50 give -50, which moves the strip
            // right by 50.
            int newPosition = mScrollPosition - destpoint;
            if (newPosition != 0)
            	scroll(Math.abs(newPosition), FLICK_STEP_SIZE, newPosition<0);
        }
        return true;
    }

    /*****
     * 拖动释放后，确认最接近中间的图片 效果-> 让该图片居中
     */
    private void AlignChildWithBorder(boolean direction) {
        int newPosition = getMinDest();
        // A positive result means the image lies right of centre, so direction false lowers the
        // position by that distance.
        if (newPosition != 0) {
        	scroll(Math.abs(newPosition), SCROLL_STEP_SIZE, newPosition<0);
        }
    }

    /*****
     * 快速轻滑屏幕后，确认最靠近中间的图片 效果-> 让该图片居中
     */
    private void AlignFlickWithChild(boolean direction) {
        int newPosition = getMinDest();
        if (newPosition != 0) {
        	scroll(Math.abs(newPosition), FLICK_STEP_SIZE, newPosition<0);
        }
    }

    /**
     * Converts the distance into frames and submits the animation; a zero distance clears the
     * running state instead.
     */
    private void scroll(int prefDistance, int stepSize, boolean direction) {
        this.mScrollDirection = direction;
        this.mScrollStepSize = stepSize;
        int scrollDistance = prefDistance;
        if (scrollDistance > 0) {
            int nFrames = calculateFrames(scrollDistance,
                    this.mScrollStepSize);
            if (nFrames > 0) {
                mIsScrolling = true;
                this.mScrollDistance = prefDistance;
                submit(ANIMATION_PERIOD, nFrames);
            }
        } else {
            mIsScrolling = false;
            this.mScrollDistance = 0;
        }
    }

    private int calculateFrames(int distance, int stepsize) {
        int nFrames = 0;
        if (stepsize > 0) {
            // Ceiling division: 95 px at 30 per frame gives 3 frames plus 1 for the remainder, so
            // 4. A step size of 0 gives 0 frames.
            nFrames = distance / stepsize;
            if (distance - nFrames * stepsize > 0)
                nFrames++;
        }
        return nFrames;
    }

    @Override
    public boolean isRunning() {
        return mIsScrolling;
    }

    @Override
    public void onComplete() {
        mLastIndex = mCurrentIndex;
        mIsScrolling = false;
        mScrollStepSize = 0;
        mScrollDistance = 0;
    }

    @Override
    public boolean step() {
        final int currentPosition = mScrollPosition;
        // The last step is shortened to the remaining distance, and a zero step reports no
        // movement.
        int stepSize = mScrollDistance >= mScrollStepSize?mScrollStepSize:mScrollDistance;
        if (stepSize == 0)
            return false;
        boolean hasScrolled = false;
        int position = currentPosition;
        if (mScrollDirection)
            position += stepSize;
        else
            position -= stepSize;
        // Clamps the scroll range. The largest position is coverWidth - 2/3 childW (width 300 with
        // childW 90 gives 240), and the smallest keeps half a child of the strip's end visible.
        if (position > mCoverFlowWidth - mChildW * 2 / 3) {
            position = mCoverFlowWidth - mChildW * 2 / 3;
        } else if (position < -(mContentLength - mChildW / 2)) {
            position = -(mContentLength - mChildW / 2);
        }
        if (position != currentPosition) {
            mScrollPosition = position;
            hasScrolled = true;
        }
        // The remaining distance shrinks by the requested step even when the clamp blocked
        // movement, so the animation still ends.
        mScrollDistance -= stepSize;
        if (mScrollDistance == 0)
            mIsScrolling = false;
        // Positions and the current index are recomputed under the lock and stored in the node for
        // later instances.
        synchronized (lock) {
        	updateChildInfo();
        	mCoverFlow.setIndexPosition(mCurrentIndex, mScrollPosition);
		}        
        return hasScrolled;
    }

    @Override
    public void onDrawBox(Canvas canvas) {
        // Draws one navigation dot per child, spaced 20 px apart, with the current one in orange.
        if (mShowNavigationBar == 0 || mChildNumber < 1) {
            return;
        }
        boolean isInset = (mShowNavigationBar == 1);
        int width = this.getLayoutWidth();
        int y = 0;
        // Inset mode puts the dots near the bottom of the content over a translucent strip; outset
        // mode puts them in the bottom padding.
        if (isInset) {
            y = this.getContentHeight() - ((mDefNavToBorder));
        } else {
            y = mStyle.border_top_width + mStyle.padding_top
            + getContentHeight() + (mStyle.padding_bottom >> 1);
        }
        if (y < mDefNavRadius) {
            return;
        }
        // Centres the dots: with width 320 and 5 children, (320 - 80) >> 1 = 120 for the first
        // dot. When the row does not fit, nothing is drawn.
        int left = width - (mDefNavCircleOffset * (mChildNumber - 1));
        if (left <= 0) {
            return;
        }
        left = left >> 1;
        Paint rectPaint = getPaint();
        rectPaint.setColor(0x77FFFFFF);
        int x = this.mStyle.border_left_width + this.mStyle.padding_left;
        Rect r = new Rect(x, y - mDefNavRadius - 1, getContentWidth() - (x << 1), getContentHeight());
        if (isInset) {
            canvas.drawRect(r, rectPaint);
        }
        for (int i = 0; i < mChildNumber; i++) {
            int color = (i == mCurrentIndex) ? 0xFFFF7F00
                    : 0xFFF3F3F3;
            rectPaint.setColor(color);
            canvas.drawCircle(left, y, mDefNavRadius, rectPaint);
            left += mDefNavCircleOffset;
        }
        // Sets the paint's colour back to white after the dots are drawn.
        rectPaint.setColor(0xFFFFFFFF);
    }
	@Override
	public void markTouchedXY(int realTouchedX, int realTouchedY) {
		// Stores the touch point that onCommand uses to choose between scrolling and clicking.
		touchedX = realTouchedX;
		touchedY = realTouchedY;
	}
	@Override
	public boolean onCommand(Command command, Component listener) {
		// Taps in the left quarter scroll to the previous child and taps in the right quarter to
		// the next one; the middle half goes to the document's onClick. On an area 0–400, x < 100
		// goes back and x > 300 goes forward.
		Rect area = getRealPosition();
        if (touchedX < area.left + (area.right - area.left)/4) {//scroll left
            scrollToChild(mCurrentIndex-1, false);
        } else if (touchedX > area.right - (area.right - area.left)/4) {//scroll right
        	scrollToChild(mCurrentIndex+1, false);
        } else {//click event
        	return mDocument.onClick(); 
        }
        return true;
	}
	@Override
	public boolean onHold(Command command, Component listener) {
		return false;
	}
	@Override
	public boolean onFocus(Command command, Component listener) {
		return false;
	}
	
	@Override
	public void release() {
		// Each loaded bitmap goes back to the cache that made it, then the placeholder does too,
		// before the base release runs.
		if (mCaches != null) {
			for (int i = 0; i < mCaches.length; i++) {
				if (mCaches[i] != null) {
					mCaches[i].releaseImage(mBitmaps[i]);
					mCaches[i] = null;
					mBitmaps[i] = null;
				}
			}
		}
		mCaches = null;
		mBitmaps = null;
		if (mDefaultCache != null) {
			mDefaultCache.releaseImage(mDefaultBitmap);
			mDefaultCache = null;
			mDefaultBitmap = null;
		}
		super.release();
	}
}
