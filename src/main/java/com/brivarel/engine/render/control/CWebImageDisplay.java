package com.brivarel.engine.render.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.ImageDOM;
import com.brivarel.engine.parser.iconcache.IconCacheObject;
import com.brivarel.engine.parser.node.CWebImage;
import com.brivarel.engine.render.core.Command;
import com.brivarel.engine.render.core.CommandListener;
import com.brivarel.engine.render.core.Component;
import com.brivarel.platform.Settings;
import com.brivarel.util.Font;
import com.brivarel.util.L;
import com.brivarel.util.StringUtil;

import java.util.Vector;

/**
 * Image display component
 * 
 */
public class CWebImageDisplay extends Component implements CommandListener {

    /**
     * Image display component: draws the cached bitmap when one is held, otherwise the alt text
     * centred in the content box. Bitmaps obtained from mCache must be handed back with
     * releaseImage.
     */
    private Font mFont;
    private Vector<String> mFormatedName; // alt text split into lines
    private int mLineHeight;
    private int mTextTop, mTextLeft, mLineTotalHeight;

    private ImageDOM mDom;
    private IconCacheObject mCache;
    private Bitmap mImage;
    
    
    public CWebImageDisplay() {
        super();
    }

    @Override
    public boolean init() {
        mDom = (ImageDOM) mDocument.getDOM();
        // if clickable, then add command listener
        if (mDom.isClickable()) {
            setCommandListener(this);
        }
        mFont = new Font();
        mFont.set(mStyle);
        mCache = null;
        mImage = null;

        initSize();
        return true;
    }

    @Override
    public void refresh(Object data, Object param) {
        if (L.DEBUG) {
            L.d("CWebImageDisplay", "received refresh event: data = " + data + ", param = " + param);
        }

        if (param == mDocument) {
            if ((data != null) && (data instanceof IconCacheObject)) {
                // event from image cache
                if (L.DEBUG) {
                    L.d("CWebImageDisplay", "received image data: screen = " + getScreen());
                }

                // Just need the image data, affect for this component only.
                mCache = (IconCacheObject) data;
                // Only a change of preferred size needs the layout invalidated; a new bitmap of
                // the same size just needs a repaint.
                if (initSize()) {
                    invalidate();
                }
            }

            // A component already invalid cannot use a plain repaint, so it is forced to repaint.
            if (isValid()) {
                repaint();
            } else {
                forceRepaint();
            }
        } else {
            super.refresh(data, param);
        }
    }

    /**
     * In the initSize() method, prefered width/height is firstly set by the
     * style info: width/height. If width/height are size value, setPrefSize
     * uses them as prefered size. If width/height are percent values, not do
     * any thing.
     * 
     * If prefwidth/prefheight are still SIZE_AUTO (percentage value), it means that
     * width/height are percentage values and need be calculated by outer layout
     * manager.
     * 
     * If alt is supported, we firstly use alt-string to calculate
     * prefwidth/prefheight; After mCache is set, use actual image to fix
     * prefwidth/prefheight.
     * 
     * @return true if the preferred size was changed
     */
    private boolean initSize() {
        boolean changed = false;
        // Percentage sizes leave the preferred size at SIZE_AUTO, which marks a dimension that is
        // not yet known.
        setPrefSize(mStyle.width, mStyle.height);

        int w = getPrefWidth();
        int h = getPrefHeight();
        if ((w == Attribute.SIZE_AUTO) || (h == Attribute.SIZE_AUTO)) {
            Bitmap image = null;
            if (mCache != null) {
                image = mCache.getImage();
            }

            if (image == null) {
                // use alt to validate
                if (L.DEBUG) {
                    L.d("CWebImageDisplay", "no image, use alt to validate, from " + this);
                }

                mFont.bind(getPaint());
                if (w == Attribute.SIZE_AUTO) {
                    // Without an image, an unknown width is taken from the alt text width, capped
                    // at the screen width.
                    w = mFont.stringWidth(mDom.alt);
                    // can not more than screen width
                    int sw = Settings.getScreenWidth();
                    if (w > sw) {
                        w = sw;
                    }
                    changed = true;
                }
                if (h == Attribute.SIZE_AUTO) {
                    h = mFont.getHeight();
                    changed = true;
                }
            } else {
                if (L.DEBUG) {
                    L.d("CWebImageDisplay", "use image to validate, from " + this);
                }

                // With both dimensions unknown, the natural bitmap size is used as is.
                if ((w == Attribute.SIZE_AUTO) && (h == Attribute.SIZE_AUTO)) {
                    w = image.getWidth();
                    h = image.getHeight();
                    changed = true;
                } else {
                    double iw = image.getWidth();
                    double ih = image.getHeight();
                    if (h == Attribute.SIZE_AUTO) {
                        // Keeps the aspect ratio, e.g. width 100 for a 200x50 image gives height
                        // 100*50/200 = 25.
                        h = (int) (w * ih / iw);
                        changed = true;
                    } else if (w == Attribute.SIZE_AUTO) {
                        w = (int) (h * iw / ih);
                        changed = true;
                    }
                }
            }
        }

        // Consider that will return diff. objects, release the old object first.
        if (mCache != null) {
            // The cache may return a different bitmap for the new size, so the old one is released
            // before a new one is requested; otherwise the old bitmap would never be released.
            if (mImage != null) {
                if (L.DEBUG) {
                    L.d("CWebImageDisplay", "release old mImage " + mImage + ", from " + this);
                }
                mCache.releaseImage(mImage);
                mImage = null;
                if (L.DEBUG) {
                    L.d("CWebImageDisplay", "released old mImage, from " + this);
                }
            }

            // A bitmap is fetched only while both this component and its node are really visible;
            // a hidden image keeps mImage null until setRealVisible(true).
            if ((this.isRealVisible() && (((CWebImage) mDocument).isRealVisible()))) {
                if (L.DEBUG) {
                    L.d("CWebImageDisplay", "get mImage (w = " + w + ", h = " + h + ", from " + this);
                }
                // w and h can still be SIZE_AUTO here when only one dimension was unknown and no
                // image exists yet.
                mImage = mCache.getImage(w, h, Attribute.IMAGE_NORMAL_ZOOM, mDom.priority);
                if (L.DEBUG) {
                    L.d("CWebImageDisplay", "set mImage = " + mImage + ", from " + this);
                }
            } else {
                if (L.DEBUG) {
                    L.d("CWebImageDisplay", "image is invisible, ignored getImage, mImage = " + mImage + ", from " + this);
                }
            }
        }

        // The preferred size is overwritten only when a dimension was resolved, so a size given by
        // the style is kept.
        if (changed) {
            setPrefSize(w, h);
        }

        if (L.DEBUG) {
            L.d("CWebImageDisplay", "initSize result: prefwidth = " + getPrefWidth() + ", prefheight = " + getPrefHeight()
                    + ", from " + this);
        }
        return changed;
    }

    @Override
    public void setRealVisible(boolean visible) {
        super.setRealVisible(visible);
        ((CWebImage) mDocument).setRealVisible(visible);
        if (visible) {
            // consider the content of image may be changed by this component's
            // parent or ancestor.
            mDocument.onShow();

            // if currently mImage is null, get again.
            if ((mImage == null) && (mCache != null)) {
                int w = getPrefWidth();
                int h = getPrefHeight();

                // A fetch needs a known size; with a percentage dimension still unresolved it is
                // left to the next initSize.
                if ((w == Attribute.SIZE_AUTO) || (h == Attribute.SIZE_AUTO)) {
                    // now we have no method to determine the size of image.
                    if (L.DEBUG) {
                        L.d("CWebImageDisplay", "setRealVisible: ignored to get mImage (w = " + w + ", h = " + h + ", from "
                                + this);
                    }
                } else {
                    if (L.DEBUG) {
                        L.d("CWebImageDisplay", "setRealVisible: get mImage (w = " + w + ", h = " + h + ", from " + this);
                    }
                    mImage = mCache.getImage(w, h, Attribute.IMAGE_NORMAL_ZOOM, mDom.priority);

                    if (L.DEBUG) {
                        L.d("CWebImageDisplay", "setRealVisible: set mImage = " + mImage + ", from " + this);
                    }
                }
            } else {
                if (L.DEBUG) {
                    L.d("CWebImageDisplay", "setRealVisible: image is visible, but not cached, mImage = " + mImage + ", from "
                            + this);
                }
            }
        } else {
            // release big image if it is invisible
            if ((mCache != null) && (mImage != null) && (mImage.getHeight() >= 300)
                    && (mImage.getWidth() >= 300)) {
                if (L.DEBUG) {
                    L.d("CWebImageDisplay",
                            "setRealVisible: release big mImage (w = " + mImage.getWidth() + ", h = "
                                    + mImage.getHeight() + ", from " + this);
                }

                mCache.releaseImage(mImage);
                mImage = null;

                if (L.DEBUG) {
                    L.d("CWebImageDisplay", "setRealVisible: released big mImage, from " + this);
                }
            }
        }
    }

    @Override
    public void release() {
        // mCache is kept when no bitmap is held.
        if ((mCache != null) && (mImage != null)) {
            mCache.releaseImage(mImage); // make cache system deleted
            mImage = null;
            mCache = null;
        }
        super.release();
    }

    @Override
    public boolean onCommand(Command cmd, Component cmp) {
        return mDocument.onClick();
    }

    @Override
    public boolean onHold(Command cmd, Component cmp) {
        return mDocument.onHold();
    }

    @Override
    public boolean onFocus(Command cmd, Component cmp) {
        return false;
    }

    /**
     * If image is gotten, draw the image, otherwise draw alt string.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // A recycled bitmap cannot be drawn, so the alt text is drawn instead.
        if ((mImage != null) && (!mImage.isRecycled())) {
            canvas.drawBitmap(mImage, 0, 0, paint);
            if (L.DEBUG) {
                L.d("CWebImageDisplay", "draw image: w=" + mImage.getWidth() + ", h=" + mImage.getHeight() + ", from " + this);
            }
        } else {
            if ((mDom.alt != null) && (mDom.alt.length() > 0)) {
                if (L.DEBUG) {
                    L.d("CWebImageDisplay", "draw alt text: " + mDom.alt);
                }

                int w = getContentWidth();
                int h = getContentHeight();

                mFont.bind(paint);

                // The wrapped lines and the layout are computed once and reused on later draws, so
                // a later change of content size does not rewrap them.
                if (mFormatedName == null) {
                    mFormatedName = StringUtil.format(mDom.alt, mFont, w, w);

                    int fontHeight = mFont.getHeight();
                    // A negative line_height is a percentage of the font height.
                    if (mStyle.line_height < 0) {
                        mLineHeight = -mStyle.line_height * fontHeight / 100;
                    } else {
                        mLineHeight = mStyle.line_height;
                    }

                    // The line height is kept at least one pixel above the font height so lines
                    // never overlap.
                    if (mLineHeight <= fontHeight) {
                        mLineHeight = fontHeight + 1;
                    }
                    
                    mLineTotalHeight = mLineHeight * mFormatedName.size();

                    // The text is centred horizontally with Align.CENTER at half the width; it is
                    // centred vertically only when it fits, otherwise it starts at the top.
                    mTextLeft = w >> 1;
                    if (h > mLineTotalHeight) {
                        mTextTop = (h - mLineTotalHeight) >> 1;
                    } else {
                        mTextTop = 0;
                    }
                }

                paint.setColor(mStyle.color);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setAntiAlias(true);
                int baseLineOffset = mFont.getBaseLineOffset();

                int y = mTextTop;
                for (int j = 0; j < mFormatedName.size(); j++) {
                    String content = mFormatedName.elementAt(j);
                    canvas.drawText(content, mTextLeft, y + baseLineOffset, paint);
                    y += mLineHeight;
                    // Lines below the content height are not drawn.
                    if (y >= h) {
                        break;
                    }
                }
            } else {
                if (L.DEBUG) {
                    L.d("CWebImageDisplay", "draw nothing, from " + this);
                }
            }
        }
    }
}
