package com.brivarel.engine.io.core;

import com.brivarel.engine.io.IOTask;

/**
 * 处理数据加解密
 */
public interface IOEncoder {

    /**
     * 对requst的内容进行解密、解压缩
     */
    public boolean decode(IOTask task);

    /**
     * 对request的内容进行加密、压缩
     */
    public boolean encode(IOTask task);

}
