/*
 * Draws one of two fixed modes chosen at construction. With isAnim set, it shows a looping
 * nine-frame loading animation with a label. Otherwise it shows a failure icon with a three-part
 * message whose middle word is highlighted, and it is focusable and clickable, passing clicks to
 * the document. The Animation base calls step at ANIMATION_PERIOD while the task submitted by
 * setRealVisible(true) runs, and isRunning reports the mIsRunning flag that hiding clears. release
 * recycles every bitmap this component loaded.
 */
package com.brivarel.engine.render.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brivarel.engine.render.core.Animation;
import com.brivarel.engine.render.core.Command;
import com.brivarel.engine.render.core.CommandListener;
import com.brivarel.engine.render.core.Component;
import com.brivarel.util.ImageUtil;
import com.brivarel.util.L;
import com.brivarel.util.OOM;

public class CWebRingAnimDisplay extends Animation implements CommandListener {

    /**
     * Delay handed to submit when the animation starts.
     */
    private static final int ANIMATION_PERIOD = 100; /* ms */

    private Bitmap[] mImageFrames;
    private Bitmap mFailedImage;
    private String mFailedString1;
    private String mFailedString2;
    private String mFailedString3;
    private String loadingString;

    private int mFailedX;
    private int mloadingX;
    private int mFailedX1;
    private int mFailedX2;
    private int mFailedX3;
    private boolean isAnim;

    private int mCurrentFrame;
    private boolean mIsRunning = false;
    private Paint paint;

    public CWebRingAnimDisplay(boolean isAnim) {
        super();
        this.isAnim = isAnim;
    }

    @Override
    public boolean init() {
        setPrefSize(mStyle.width, mStyle.height);
        paint = getPaint();
        // Text size, colour and alignment are set once on the shared paint. onDraw changes only
        // the colour and restores it.
        paint.setTextSize(22f);
        paint.setAntiAlias(true);
        paint.setColor(0xff333333);
        paint.setTextAlign(Paint.Align.LEFT);
        if (isAnim) {
            // load the loading animation frames
            mImageFrames = new Bitmap[9];
            for (int i = 0; i < mImageFrames.length; i++) {
                try {
                    // Frames come from lazyload/f01.png to f09.png. A frame that runs out of
                    // memory stays null, and onDraw then draws nothing at all, label included,
                    // while that frame is current.
                    mImageFrames[i] = ImageUtil
                    .getBitmap("lazyload/f0" + (i + 1) + ".png");
                } catch (OutOfMemoryError e) {
                    OOM.collectMemory();
                    mImageFrames[i] = null;
                }
            }
            loadingString = "加载中...";
            // The second pass swaps each frame for a 40x40 copy and recycles the loaded bitmap in
            // finally. An OutOfMemoryError here ends init with false, and the frames after it stay
            // unscaled.
            for (int i = 0; i < mImageFrames.length; i++) {
                Bitmap tmpImage = null;
                try {
                    tmpImage = mImageFrames[i];
                    if (tmpImage != null) {
                        mImageFrames[i] = ImageUtil.resize(tmpImage, 40, 40);
                    }
                } catch (OutOfMemoryError e) {
                    OOM.collectMemory();
                    mImageFrames[i] = null;
                    return false;
                } finally {
                    if (tmpImage != null) {
                        tmpImage.recycle();
                    }
                }
            }
            // Centres the frame and the label together, with 55 reserving room for the 40-wide
            // frame plus a gap; onDraw puts the label at mloadingX + 55. For example, a width of
            // 300 and a label width of 75 give (300 - 130) / 2 = 85.
            mloadingX = (int) (getPrefWidth() - (55 + paint.measureText(loadingString))) / 2;
        } else {
            try {
                mFailedImage = ImageUtil
                        .getBitmap("lazyload/failed.png");
            } catch (OutOfMemoryError e) {
                OOM.collectMemory();
                mFailedImage = null;
                return false;
            }
            mFailedString1 = "加载失败! 点击";
            mFailedString2 = "这里";
            mFailedString3 = "重新加载...";
            // Centres the icon, a 15 px gap and the joined message; each later x starts where the
            // previous part's measured width ends. For example, a width of 400, an icon width of
            // 20 and a text width of 200 give mFailedX = (400 - 235) / 2 = 82 and mFailedX1 = 117.
            mFailedX = (int) (getPrefWidth() - (mFailedImage.getWidth() + 15 + paint
                    .measureText(mFailedString1 + mFailedString2 + mFailedString3))) / 2;
            mFailedX1 = mFailedX + 15 + mFailedImage.getWidth();
            mFailedX2 = (int) (mFailedX1 + paint.measureText(mFailedString1));
            mFailedX3 = (int) (mFailedX2 + paint.measureText(mFailedString2));
            // Only the failure mode can take focus and react to commands.
            this.setFocusable(true);
            setCommandListener(this);
        }
        return true;
    }

    @Override
    public void setRealVisible(boolean visible) {
        super.setRealVisible(visible);

        if (visible) {
            // The flag keeps a second task from being submitted when the component is shown again
            // while already running.
            if (!mIsRunning) {
                mIsRunning = true;
                submit(ANIMATION_PERIOD, -1);
            }
        } else {
            // Hiding only clears the flag, so isRunning reports false from then on.
            mIsRunning = false;
        }
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public void onComplete() {
        // nothing to do
    }

    @Override
    public boolean step() {
        if (isAnim) {
            // Advances the frame and wraps from 8 back to 0. In failure mode the frame never
            // changes, and both modes return true.
            mCurrentFrame = (mCurrentFrame < mImageFrames.length - 1) ? mCurrentFrame + 1
                    : 0;
        }
        return true;
    }

    @Override
    public void refresh(Object data, Object param) {
        repaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isAnim) {
            if (mImageFrames[mCurrentFrame] != null) {
                canvas.drawBitmap(mImageFrames[mCurrentFrame], mloadingX, 5, null);
                canvas.drawText(loadingString, mloadingX + 55, 35, paint);
                if (L.DEBUG) {
                    L.d("CWebRingAnimDisplay", "draw image: w="
                            + mImageFrames[mCurrentFrame].getWidth() + ", h="
                            + mImageFrames[mCurrentFrame].getHeight());
                }
            }
        } else {
            if (mFailedImage != null) {
                canvas.drawBitmap(mFailedImage, mFailedX, 11, null);
            }
            canvas.drawText(mFailedString1, mFailedX1, 35, paint);
            // The middle word is drawn in orange, then the colour is set back to the grey from
            // init, so the next draw starts the same way.
            paint.setColor(0xffff6600);
            canvas.drawText(mFailedString2, mFailedX2, 35, paint);
            paint.setColor(0xff333333);
            canvas.drawText(mFailedString3, mFailedX3, 35, paint);
        }
    }

    @Override
    public boolean onCommand(Command cmd, Component cmp) {
        return mDocument.onClick();
    }

    @Override
    public boolean onHold(Command cmd, Component cmp) {
        return false;
    }

    @Override
    public boolean onFocus(Command cmd, Component cmp) {
        return false;
    }

    @Override
    public void release() {
        // Any exception, including one from super.release(), is caught and only logged when
        // L.DEBUG is set.
        try {
            if (mImageFrames != null) {
                for (int i = 0; i < mImageFrames.length; i++) {
                    if (mImageFrames[i] != null) {
                        mImageFrames[i].recycle();
                        mImageFrames[i] = null;
                    }
                }
                mImageFrames = null;
            }
            if (mFailedImage != null) {
                mFailedImage.recycle();
                mFailedImage = null;
            }
            super.release();
        } catch (Exception e) {
            if (L.DEBUG) {
                L.d("CWebRingAnimDisplay",
                        "Exception in release CWebRingAnimDisplay");
            }
        }
    }

}
