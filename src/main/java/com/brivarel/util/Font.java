/*
 * Turns a parsed Style into an Android Typeface and applies it to a Paint, which then measures
 * text width and, through cached FontMetrics, line height and baseline. Calls must come in the
 * order set, bind, then measure: bind does nothing until set has received a non-null style, and
 * stringWidth needs a bound Paint.
 */
package com.brivarel.util;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.style.Style;

public class Font
{
    public static final int FONT_SIZE_HUGE = 40;
    public static final int FONT_SIZE_LARGE = 25;
    public static final int FONT_SIZE_NORMAL = 18;
    public static final int FONT_SIZE_SMALL = 15;
    
    /**
     * Cached by bind and null until then, which makes getHeight and getBaseLineOffset return 0.
     */
    Paint.FontMetrics fm;

    private Paint mPaint;

    private Typeface mFont;

    private Style mStyle;

    /**
     * Any family code other than FONT_FAMILY_SANS_SERIF falls back to serif. The style value
     * becomes the Typeface style.
     */
    public void set(Style style)
    {

        // A null style leaves the previous font and style in place.
        if (style != null)
        {
            mStyle = style;
            switch (style.font_family)
            {
                case Attribute.FONT_FAMILY_SANS_SERIF: // sans-serif
                    mFont = Typeface.create(Typeface.SANS_SERIF, style.font_style);
                    break;
                case Attribute.FONT_FAMILY_SERIF: // serif
                    mFont = Typeface.create(Typeface.SERIF, style.font_style);
                    break;
                default:
                    mFont = Typeface.create(Typeface.SERIF, style.font_style);
                    break;
            }
        }
    }

    /**
     * 把字体关联到画笔
     * 
     * @param paint
     */
    public void bind(Paint paint)
    {
        if (mFont == null)
            return;
        if (paint == null)
            return;
        mPaint = paint;
        mPaint.setTypeface(mFont);
        // Fake bold follows the typeface's own bold flag.
        mPaint.setFakeBoldText(mFont.isBold());
        // mStyle is always set together with mFont, so it is non-null once the mFont check above
        // has passed.
        mPaint.setTextSize(mStyle.font_size);
        mPaint.setUnderlineText(mStyle.text_decoration == Attribute.TEXT_DECORATION_UNDERLINE);
        fm = mPaint.getFontMetrics();
    }

    /**
     * 返回当前字体下该文本的宽度
     * 
     * @param words
     *            文本内容
     * @return 宽度(像素)
     */
    public int stringWidth(String words)
    {
        int w = 0;
        // Null or empty text gives 0 without using mPaint; any other text requires bind to have
        // run with a non-null paint.
        if (words != null && words.length() > 0)
            w = (int) mPaint.measureText(words);
        return w;
    }

    /**
     * 返回当前字体的高度
     * 
     * @return
     */
    public int getHeight()
    {
        if (fm == null)
        {
            return 0;
        }
        else
        {
            // ascent is negative, so ascent -14.2 and descent 3.6 give ceil(17.8) = 18.
            return (int) Math.ceil(fm.descent - fm.ascent);
        }
    }

    /**
     * 获得文字顶端到基准线的距离
     * @return
     */
    public int getBaseLineOffset()
    {
        if (fm == null)
        { 
            return 0; 
        }
        else
        { 
            // With ascent -14.2 this gives 14, because the cast truncates toward zero.
            return (int) (0 - fm.ascent);
        }  
    }
}
