package com.brivarel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps from the assets and the image work of the render engine. Paths are relative to assets/.
 * Out-of-memory errors reach the callers, which free memory and try again.
 */
public class ImageUtil
{
    /**
     * init must run before any asset call.
     */
    private static Context mContext;

    public static void init(Context context)
    {
        mContext = context;
    }

    /** An asset opened as a stream, or null when it is missing. */
    public static InputStream getBitmapInputStream(String path)
    {
        try
        {
            return mContext.getAssets().open(path);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /** An asset decoded, or null when it is missing or no image. */
    public static Bitmap getBitmap(String path)
    {
        InputStream in = getBitmapInputStream(path);
        if (in == null)
        {
            return null;
        }
        try
        {
            return BitmapFactory.decodeStream(in);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Decodes an image, halving it until its pixels take no more than limit bytes.
     */
    public static Bitmap decode(InputStream in, int limit)
    {
        byte[] data = File.readFile(in);
        if (data == null)
        {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        // The product is in long, so large images do not overflow int. At 2000x1500 with a limit
        // of 4,000,000: sample 1 needs 12,000,000 bytes, sample 2 needs 3,000,000, so sample 2.
        while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) * 4 > limit)
        {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /** A scaled copy; the source stays as it is. */
    public static Bitmap resize(Bitmap src, int w, int h)
    {
        if (w == src.getWidth() && h == src.getHeight())
        {
            // The same size still gives a mutable copy, never src, so either can be recycled.
            return src.copy(src.getConfig(), true);
        }
        // Sizes under 1 are raised to 1, since createScaledBitmap rejects them.
        return Bitmap.createScaledBitmap(src, Math.max(w, 1), Math.max(h, 1), true);
    }

    /**
     * The image with its mirror below it, a 1/reflection part of its height fading out.
     */
    public static Bitmap createReflectedImage(Bitmap src, int reflection)
    {
        int w = src.getWidth();
        int h = src.getHeight();
        // h = 300 with reflection 3 gives rh = 100. A reflection of 0 or less counts as 1, the
        // full height.
        int rh = Math.max(h / Math.max(reflection, 1), 1);
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        Bitmap mirror = Bitmap.createBitmap(src, 0, h - rh, w, rh, flip, false);
        // ARGB_8888 keeps the alpha the fade needs.
        Bitmap out = Bitmap.createBitmap(w, h + rh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(mirror, 0, h, null);
        mirror.recycle();
        Paint fade = new Paint();
        // DST_IN scales the mirror's alpha by the gradient: partly opaque at the seam, transparent
        // at the bottom.
        fade.setShader(new LinearGradient(0, h, 0, h + rh, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, h, w, h + rh, fade);
        return out;
    }

    /** The image repeated side by side to fill w x h. */
    public static Bitmap createRepeatX(Bitmap src, int w, int h)
    {
        // A w or h of 0 or less gives a blank 1x1 bitmap. The last tile is clipped at the edge.
        Bitmap out = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        for (int x = 0; x < w; x += src.getWidth())
        {
            canvas.drawBitmap(src, x, 0, null);
        }
        return out;
    }

    /** The image repeated one below the other to fill w x h. */
    public static Bitmap createRepeatY(Bitmap src, int w, int h)
    {
        Bitmap out = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        for (int y = 0; y < h; y += src.getHeight())
        {
            canvas.drawBitmap(src, 0, y, null);
        }
        return out;
    }
}
