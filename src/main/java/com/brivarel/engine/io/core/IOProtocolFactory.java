/*
 * Maps a URL to a fresh IOProtocol by its scheme prefix and returns the handler only after its
 * init succeeds. Callers get null for a null URL, an unknown scheme or a failed init, so they must
 * check the result.
 */
package com.brivarel.engine.io.core;

import com.brivarel.engine.io.BrowserProtocol;
import com.brivarel.engine.io.DownloadProtocol;
import com.brivarel.engine.io.EmbedProtocol;
import com.brivarel.engine.io.HttpProtocol;
import com.brivarel.engine.io.ResourceProtocol;
import com.brivarel.engine.io.SmsProtocol;
import com.brivarel.engine.io.TelProtocol;

/**
 * Picks the protocol for a URL by its scheme. Each call gives a new, initialised handler, because
 * the IO threads run their tasks at the same time.
 */
public class IOProtocolFactory {

    public static IOProtocol getHandler(String url) {
        if (url == null) {
            return null;
        }
        String u = url.toLowerCase();
        IOProtocol protocol;
        if (u.startsWith("http://") || u.startsWith("https://")) {
            protocol = new HttpProtocol();
        } else if (u.startsWith("res://")) {
            protocol = new ResourceProtocol();
        } else if (u.startsWith("sms://")) {
            protocol = new SmsProtocol();
        } else if (u.startsWith("tel://")) {
            protocol = new TelProtocol();
        } else if (u.startsWith("browser://")) {
            protocol = new BrowserProtocol();
        } else if (u.startsWith("download://")) {
            protocol = new DownloadProtocol();
        } else if (u.startsWith("embed://")) {
            protocol = new EmbedProtocol();
        } else {
            return null;
        }
        // When init returns false, the new handler is dropped and the caller gets null, just as
        // for an unknown scheme.
        return protocol.init() ? protocol : null;
    }
}
