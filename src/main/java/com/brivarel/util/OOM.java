/*
 * Keeps one static IMemoryHandler set by init and forwards collectMemory to it; before init, or
 * after init(null), collectMemory does nothing.
 */
package com.brivarel.util;

import com.brivarel.engine.base.IMemoryHandler;

/***
 * 处理方式请继承IMemoryHandler接口❤
 */
public class OOM {
    private static IMemoryHandler mReleaser;

    public static void init(IMemoryHandler releaser) {
        mReleaser = releaser;
    }

    public static void collectMemory() {
        if (mReleaser != null) {
            mReleaser.collectMemory();
        }
    }
}
