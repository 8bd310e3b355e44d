package com.brivarel.engine.io;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Header access on an open connection, whose handle is passed as an Object (an HttpURLConnection).
 */
public class NetConnection {

    /**
     * Holds no state; one instance serves every connection.
     */
    private static final NetConnection mSingleton = new NetConnection();

    private NetConnection() {
    }

    public static NetConnection getInstance() {
        return mSingleton;
    }

    /**
     * Any handle other than an HttpURLConnection throws ClassCastException.
     */
    public void setRequestProperty(Object conn, String key, String value) throws IOException {
        ((HttpURLConnection) conn).setRequestProperty(key, value);
    }

    public String getHeaderField(Object conn, String key) throws IOException {
        return ((HttpURLConnection) conn).getHeaderField(key);
    }
}
