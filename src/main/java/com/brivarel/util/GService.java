/*
 * Starts or stops an Android service, chosen by class, through an explicit Intent built from the
 * given Context. Both helpers do nothing when the context is null, and both fall back to
 * GService.class when the class is null.
 */
package com.brivarel.util;

import android.content.Context;
import android.content.Intent;

/**
 * 使用Service来启动/停止当前应用
 * 
 */
public class GService
{
    private static final String tag = "GService";
    protected Context mContext;

    /**
     * 启动指定Service
     * 
     * @param ctx
     * @param cls
     *            Service子类
     */
    public static void startService(Context ctx, Class cls)
    {
        if (null != ctx)
        {
            if (null == cls)
            {
                cls = GService.class;
            }
            if (L.INFO) L.i(tag, "GService Start");
            Intent intent = new Intent(ctx, cls);
            // Calling startService on a service that is already running delivers another start
            // request rather than creating a second instance.
            ctx.startService(intent);
        }
    }

    /**
     * 停止Service
     * 
     * @param ctx
     * @param cls
     *            必须与startService的cls相同
     */
    public static void stopService(Context ctx, Class cls)
    {
        if (null != ctx)
        {
            if (null == cls)
            {
                cls = GService.class;
            }
            if (L.INFO) L.i(tag, "GService Stop");
            Intent intent = new Intent(ctx, cls);
            ctx.stopService(intent);
        }
    }

}
