/*
 * Shared constant codes: status results returned by File's methods, dialog result and dialog type
 * codes, alignment keywords and layer ids.
 */
package com.brivarel.util;

/**
 * 常量定义
 * 
 */
public class C
{
    public static final String EMPTY_STRING = ""; // 字符串常量
    public static final String HTTP_GET = "GET";
    // 下载音频视频的文件类型标识
    public static final String DOWNLOADVIDEO = "downloadVideo";
    public static final int ANIMATION_NONE = 0;
    public static final int ANIMATION_ZOOMOUT = 1;
    public static final int KEYEVENT_DEALED = 1;
    public static final int KEYEVENT_UNDEALED = 0;
    // 交互弹出框返回值
    public static final int CONFIRM = 1;
    public static final int CANCEL = -2;
    public static final int FAIL = -1;
    /**
     * File's methods return OK (0) on success and FAIL (-1) otherwise; CANCEL and INVALID are also
     * negative, so a sign test alone cannot tell them apart from FAIL.
     */
    public static final int OK = 0;
    public static final int INVALID = -3;
    
    // dialog
    public static final int MESSAGE = 0;
    public static final int DOWNLOAD = 2;
    public static final int DOWNLOADUPDATE = 3;
    public static final int PAGELOAD = 4;
    public static final int PAGELOADUPDATE = 5;
    /**
     * SETTING has the value -1, the same as FAIL, so the two are told apart only by where they are
     * used.
     */
    public static final int SETTING = -1;
    
    public static final String ALIGN_BOTTOM = "bottom";
    public static final String ALIGN_TOP = "top";
    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_RIGHT = "right";
    public static final String ALIGN_CENTER = "center";

    /**
     * LAYER_INVALID sits far below the real layer ids 0 to 3, so it cannot collide with them.
     */
    public static final int LAYER_INVALID = -999;
    public static final int LAYER_NONE = 0;
    public static final int LAYER_PAGE = 1;
    public static final int LAYER_EMERGENCY = 2;
    public static final int LAYER_SYSTEM = 3;

}
