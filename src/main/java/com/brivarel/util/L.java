/*
 * Every output method passes two checks in turn, its level flag and then allowed(tag, level). Only
 * then does it hand the text to the matching android.util.Log call, with String.valueOf turning a
 * null message into "null".
 */
package com.brivarel.util;

import android.util.Log;

import java.util.Hashtable;

/**
 * The log switch over android.util.Log. Callers test the flags before building a message; each
 * method checks them again. turnOn(true) lets through only the tags registered with enable(tag,
 * level), at that level or above (1 debug, 2 info, 3 warn, 4 error).
 */
public class L
{
    /**
     * By default only warnings and errors are on, with no tag filter.
     */
    public static boolean DEBUG = false;
    public static boolean INFO = false;
    public static boolean WARN = true;
    public static boolean ERROR = true;

    private static boolean mFiltered = false;
    private static final Hashtable<String, Integer> mTags = new Hashtable<String, Integer>();

    public static void turnOff()
    {
        // Only the flags change; the filter setting and the registered tags stay as they are.
        DEBUG = INFO = WARN = ERROR = false;
    }

    public static void turnOn(boolean filtered)
    {
        DEBUG = INFO = WARN = ERROR = true;
        mFiltered = filtered;
    }

    public static void enable(String tag, int level)
    {
        // Registering a tag again replaces its earlier level.
        mTags.put(tag, level);
    }

    private static boolean allowed(String tag, int level)
    {
        if (!mFiltered)
        {
            return true;
        }
        // While filtering, an unregistered tag or a null tag is dropped, and the null check keeps
        // Hashtable.get from throwing. For example, enable("IO", 3) lets w and e through for "IO"
        // but not d or i.
        Integer min = tag == null ? null : mTags.get(tag);
        return min != null && level >= min;
    }

    public static void d(String tag, String msg)
    {
        if (DEBUG && allowed(tag, 1)) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg)
    {
        if (INFO && allowed(tag, 2)) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg)
    {
        if (WARN && allowed(tag, 3)) Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t)
    {
        if (WARN && allowed(tag, 3)) Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg)
    {
        if (ERROR && allowed(tag, 4)) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t)
    {
        if (ERROR && allowed(tag, 4)) Log.e(tag, String.valueOf(msg), t);
    }
}
