/*
 * Wrappers around ZipUtil compression that handle null input: each method passes the array, and in
 * two overloads a type code, to ZipUtil and returns its result. Null input or an IOException gives
 * null, so the result alone cannot tell a failure from null input.
 */
package com.brivarel.util;

import com.brivarel.util.zip.ZipUtil;

import java.io.IOException;

public class GZip
{

    private static final String tag = "ZipUtil";

    public static byte[] zip(byte[] src)
    {
        byte[] gzipData = null;
        try
        {
            // Only IOException is caught; runtime exceptions from ZipUtil still propagate to the
            // caller.
            gzipData = src == null ? null : ZipUtil.compress(src);
        }
        catch (IOException e)
        {
            if (L.ERROR)
            {
                L.e(tag, e.toString());
            }
        }
        return gzipData;
    }

    public static byte[] zip(byte[] src, int type)
    {
        byte[] gzipData = null;
        try
        {
            // type is passed through unchanged, and its meaning is defined by ZipUtil.
            gzipData = src == null ? null : ZipUtil.compress(src, type);
        }
        catch (IOException e)
        {
            if (L.ERROR)
            {
                L.e(tag, e.toString());
            }
        }
        return gzipData;
    }

    public static byte[] unZip(byte[] src)
    {
        byte[] ungzipData = null;
        try
        {
            ungzipData = src == null ? null : ZipUtil.decompress(src);
        }
        catch (IOException e)
        {
            if (L.ERROR)
            {
                L.e(tag, e.toString());
            }
        }
        return ungzipData;
    }

    public static byte[] unZip(byte[] src, int type)
    {
        byte[] ungzipData = null;
        try
        {
            ungzipData = src == null ? null : ZipUtil.decompress(src, type);
        }
        catch (IOException e)
        {
            if (L.ERROR)
            {
                L.e(tag, e.toString());
            }
        }
        return ungzipData;
    }
}
