package com.brivarel.engine.io;

import com.brivarel.engine.io.core.IOResponse;
import com.brivarel.engine.io.httpcache.HttpCache;
import com.brivarel.engine.io.httpcache.HttpCacheObject;
import com.brivarel.util.L;

/**
 * Http Cache Protocol, embed://
 * 
 */
public class EmbedProtocol extends HttpProtocol {

    /** Identifies the Log Tag of the class. */
    private static final String TAG = "HttpCacheProtocol";

    public EmbedProtocol() {
    }

    /**
     * Strips the embed:// prefix and handles the request as HTTP
     */
    public IOResponse handleRequest(IOTask task) {
        String url = (String) task.getData();
        url = url.substring("embed://".length());
        task.setData(url);

        // Assign to HttpProtocol for processing
        return super.handleRequest(task);
    }

    /**
     * Calling after request is finish. Used for
     * clean up.
     */
    public void finishRequest(IOTask task) {
        // Cancelled tasks are never cached, so partial data cannot end up in the embed cache.
        if (task != null && !task.isCanceled()) {
            // Add cache for embed resources
            HttpCache localCache = HttpCache.getInstance();
            HttpResponse response = (HttpResponse) task.getResponse();
            if (response != null) {
                HttpCacheObject cacheObject = response.getCacheObject();
                if (cacheObject != null) {
                    // The cache key is the task parameter, not the request URL in the task data.
                    String url = (String) task.getParameter();
                    try {
                        // Both 200 and 206 (partial content) count as successful and are cached.
                        if (response.getCode() == 200 || response.getCode() == 206) {
                            if (cacheObject != null)
                                localCache.addEmbedResource(url, cacheObject);
                        }
                    } catch (Exception x) {
                        if (L.DEBUG) {
                            L.d(TAG, "Failed to save data to Local Cache [" + url + "], " +
                                    "ignored, Exception: " + x.getMessage());
                        }
                    }
                }
            }
        }
    }


}
