package com.brivarel.engine.io;

import java.util.Hashtable;

/**
 * Managing Sessions for different Host / Domain
 * 
 */
public class HttpSession {

    /** Session Storage */
    private static Hashtable<String, String> storage = null;

    /**
     * The storage table is static, so every HttpSession shares it. init() must run before get() or
     * set(), or those calls throw NullPointerException.
     */
    public boolean init() {
        boolean result = false;
        try {

            // Hashtable
            if (storage == null) storage = new Hashtable<String, String>();

            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Retrieving Session ID related to host
     */
    public String get(String host) {
        String result = null;
        // A null or empty host returns null and the table is never touched.
        if (host == null || host.length() == 0) {
            // Do Nothing
        } else {
            result = storage.get(host);
        }
        return result;
    }

    /**
     * Storing Session ID to host
     */
    public void set(String host, String sid) {
        // Empty values are ignored, so an existing session is never cleared through set().
        if (host == null || host.length() == 0) {
            // Do Nothing
        } else if (sid == null || sid.length() == 0) {
            // Do Nothing
        } else {
            storage.put(host, sid);
        }
    }
}
