/*
 * Holds what an HTTP protocol learns about one request. The constructor ties the response to its
 * IOTask through IOResponse.setTask and keeps the connection. The body stream, content type,
 * length and cache object are filled in later through the setters; until then they are null, and
 * the length is -1.
 */
package com.brivarel.engine.io;

import com.brivarel.engine.io.core.IOResponse;
import com.brivarel.engine.io.httpcache.HttpCacheObject;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The response of one HTTP request: the open connection with its body, content type and length,
 * and the cache object made from a 200 answer.
 */
public class HttpResponse extends IOResponse {

    private HttpURLConnection mConnection;
    private String mContentType;
    private InputStream mInputStream;
    /**
     * -1 means no length has been set, while 0 is a real, empty length.
     */
    private int mContentLength = -1;
    private HttpCacheObject mCacheObject;

    public HttpResponse(IOTask task, HttpURLConnection connection) {
        setTask(task);
        mConnection = connection;
    }

    public HttpURLConnection getConnection() {
        return mConnection;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String type) {
        mContentType = type;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public void setInputStream(InputStream in) {
        mInputStream = in;
    }

    public int getContentLength() {
        return mContentLength;
    }

    public void setContentLength(int length) {
        mContentLength = length;
    }

    /**
     * Records a failure under code 10001 with the given text, replacing any code set before, such
     * as an HTTP status.
     */
    public void setErrMessage(String message) {
        setCode(10001, message);
    }

    public HttpCacheObject getCacheObject() {
        return mCacheObject;
    }

    public void setCacheObject(HttpCacheObject cacheObject) {
        mCacheObject = cacheObject;
    }
}
