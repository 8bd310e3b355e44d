package com.brivarel.engine.io.core;

import com.brivarel.engine.io.IOTask;

/**
 * The answer of a protocol to one IO task: the task and a result code with its message. Code 0 is
 * OK, 10001 a failure and 10002 out of memory; HTTP responses carry the status code.
 */
public class IOResponse {

    private IOTask mTask;
    /**
     * 0 until set, so a response given no code counts as OK.
     */
    private int mCode = 0;
    private String mMessage;

    public IOResponse() {
    }

    public void setTask(IOTask task) {
        mTask = task;
    }

    public IOTask getTask() {
        return mTask;
    }

    public void setCode(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
