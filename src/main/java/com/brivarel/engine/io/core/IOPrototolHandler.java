/*
 * Contract for protocol code that sends a task and parses the resulting response.
 */
package com.brivarel.engine.io.core;

import com.brivarel.engine.base.Task;

public interface IOPrototolHandler {

    /**
     * 发起实际的请求
     */
    public IOResponse handleRequest(Task task);

    /**
     * 协议数据解析
     */
    public boolean handleResponse(IOResponse rsp);


}
