/*
 * Draws a horizontal rule in the style's colour as a solid, double, dotted or dashed line. init
 * reads the rule's DOM and sizes it, filling an auto width with the screen width and an auto
 * height from the line type. onDraw derives the stroke width from the content height on first use
 * and keeps it.
 */
package com.brivarel.engine.render.control;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.HrDOM;
import com.brivarel.engine.render.core.Component;
import com.brivarel.platform.Settings;

/**
 * 分隔行
 */
public class CWebHrDisplay extends Component {

    /**
     * NO_STYLE marks a stroke width that is not yet known; it is set from the height on the first
     * draw and then kept.
     */
    private int strokeWidth = Attribute.NO_STYLE;
    private HrDOM mDom = null;

    private int mHrColor;

    public boolean init() {
        mDom = (HrDOM) mDocument.getDOM();

        mHrColor = mStyle.color;
        initSize();
        return true;
    }

    protected void initSize() {
        setPrefSize(mStyle.width, mStyle.height);
        // SIZE_AUTO in a preferred size means the size is worked out here: full screen width, and a
        // height that depends on the line type.
        if (getPrefWidth() == Attribute.SIZE_AUTO) {
            int screenWidth = Settings.getScreenWidth();
            setPrefWidth(screenWidth);
        }
        if (getPrefHeight() == Attribute.SIZE_AUTO) {

            // Auto height is 2 pixels for solid, 6 for double, and 4 for dotted, dashed and any
            // other type.
            int tmpHeight = 2;
            if (mDom.hrType != Attribute.HR_TYPE_SOLID) {
                if (mDom.hrType == Attribute.HR_TYPE_DOUBLE) {
                    tmpHeight = 6;
                } else {
                    tmpHeight = 4;
                }
            }

            setPrefHeight(tmpHeight);
        }
    }

    /**
     * Updates are ignored, so colour, size and stroke stay as set by init and the first draw.
     */
    public void refresh(Object data, Object param) {

    }

    public void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(mHrColor);

        int width = getContentWidth();

        if (strokeWidth == Attribute.NO_STYLE) {

            strokeWidth = getContentHeight();

            // A double rule gives each line a third of the height: height 6 gives stroke 2, with
            // lines at y 0 and 6.
            if (mDom.hrType == Attribute.HR_TYPE_DOUBLE) {
                strokeWidth = strokeWidth / 3;
            }

        }

        switch (mDom.hrType) {
            case Attribute.HR_TYPE_SOLID: {

                paint.setStrokeWidth(strokeWidth);
                canvas.drawLine(0, 0, width, 0, paint);

                break;
            }
            case Attribute.HR_TYPE_DOUBLE: {

                paint.setStrokeWidth(strokeWidth);
                canvas.drawLine(0, 0, width, 0, paint);
                canvas.drawLine(0, 3 * strokeWidth, width, 3 * strokeWidth, paint);

                break;
            }

            case Attribute.HR_TYPE_DOTTED: {
                // Dots have a radius of half the stroke and are spaced twice the stroke apart;
                // width 320 with stroke 4 gives 40 dots centred at x 2, 10, 18 and on.
                int mDefNavRadius = strokeWidth >> 1;
                int dottedX = strokeWidth << 1;
                int dottedY = mDefNavRadius;
                paint.setStrokeWidth(strokeWidth);
                for (int i = 0; i < width / dottedX; i++) {
                    canvas.drawCircle(dottedX * i + mDefNavRadius, dottedY, mDefNavRadius, paint);
                }
                break;

            }
            case Attribute.HR_TYPE_DASHED: {

                paint.setStyle(Paint.Style.STROKE);

                paint.setStrokeWidth(strokeWidth);
                Path mPath = new Path();
                mPath.lineTo(width, 0);
                // Dashes are 5 pixels on and 5 off, starting 1 pixel into the pattern.
                paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
                canvas.drawPath(mPath, paint);
                mPath.close();
                // The effect is cleared and the fill style restored, so later drawing with this
                // Paint is neither dashed nor stroked.
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
                break;
            }
        }
    }
}
