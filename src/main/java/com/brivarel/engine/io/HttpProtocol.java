package com.brivarel.engine.io;

import com.brivarel.application.page.Page;
import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.io.core.IOProtocol;
import com.brivarel.engine.io.core.IOResponse;
import com.brivarel.engine.io.httpcache.HttpCache;
import com.brivarel.engine.io.httpcache.HttpCacheObject;
import com.brivarel.platform.Settings;
import com.brivarel.util.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * HTTP over java.net.HttpURLConnection, so the JVM's proxy settings apply to every request. GET
 * answers are kept in the HttpCache and revalidated with their conditional headers.
 */
public class HttpProtocol extends IOProtocol {

    /** Identifies the Log Tag of the class. */
    private static final String mTag = "HttpProtocol";

    /** The connection of the running request, closed by cancelRequest. */
    private HttpURLConnection mConnection;

    /** The method the answer was requested with, after redirects. */
    private String mMethod;

    /**
     * One session per protocol object; it holds one cookie pair per host name.
     */
    private final HttpSession mSession = new HttpSession();

    public HttpProtocol() {
    }

    @Override
    public boolean init() {
        setType(HTTP);
        return mSession.init();
    }

    /**
     * The data must be a URL; a task made with no method is a GET.
     */
    @Override
    public boolean validateRequest(IOTask task) {
        if (!(task.getData() instanceof String)) {
            return false;
        }
        // Upper-cased so that "get" matches the "GET" comparisons below.
        task.setType(task.getType() == null ? "GET" : task.getType().toUpperCase());
        return true;
    }

    @Override
    public IOResponse handleRequest(IOTask task) {
        HttpResponse response = new HttpResponse(task, null);
        try {
            String url = (String) task.getData();
            String method = task.getType();
            // Only a GET consults the cache. A cached copy adds its conditional headers to the
            // request.
            HttpCacheObject cached = "GET".equals(method) ? HttpCache.getInstance().get(url) : null;
            HttpURLConnection conn;
            int code;
            // Redirects are followed here by hand, because open() turns automatic following off.
            while (true) {
                conn = open(url, method, cached);
                code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                // Stops at any status outside 300..308, at 304 (answered from the cache), or at a
                // 3xx with no Location, which is then handled as an ordinary answer.
                if (code < 300 || code > 308 || code == 304 || location == null) {
                    break;
                }
                conn.disconnect();
                // Checked before counting. With a limit of 3, three redirects are followed and the
                // fourth fails.
                if (task.getRedirect() >= Settings.getMaxNetworkRedirects()) {
                    response.setCode(10001, "Http: Too Many Redirects");
                    return response;
                }
                task.setRedirect(task.getRedirect() + 1);
                url = new URL(new URL(url), location).toString();
                // 307 and 308 keep the method, and a POST's query with it. 301, 302, 303 and the
                // rest go on as GET.
                if (code != 307 && code != 308) {
                    method = "GET";
                }
                task.setData(url);
                task.setType(method);
                reportRedirect(task);
                // The new URL needs its own cache entry, or none.
                cached = "GET".equals(method) ? HttpCache.getInstance().get(url) : null;
            }
            // Kept for finishRequest, which stores only GET answers.
            mMethod = method;
            response = new HttpResponse(task, conn);
            String sid = conn.getHeaderField("Set-Cookie");
            if (sid != null) {
                mSession.set(conn.getURL().getHost(), sid.split(";")[0]);
            }
            byte[] body;
            // The body comes from the cached file. The code is reported as 200 so that
            // handleResponse counts the answer as a success.
            if (code == 304 && cached != null) {
                body = cached.loadFile();
                task.setType(cached.getContentType());
                if (body == null) {
                    response.setCode(10001, "Http: Cached Copy Lost");
                    return response;
                }
                response.setCode(200, "Not Modified");
            } else {
                response.setCode(code, conn.getResponseMessage());
                // Error statuses return without reading the body. retryRequest does not retry
                // them, since their code is not 10001.
                if (code >= 400) {
                    return response;
                }
                String type = conn.getContentType();
                // "text/html; charset=utf-8" becomes "text/html". A missing type becomes
                // application/octet-stream.
                type = type == null ? "application/octet-stream" : type.split(";")[0].trim();
                response.setContentType(type);
                response.setContentLength(conn.getContentLength());
                response.setInputStream(conn.getInputStream());
                task.setContentLength(conn.getContentLength());
                task.setType(type);
                body = download(response);
                if (body == null) {
                    // A code of 10000 or above that is already set is kept.
                    if (response.getCode() < 10000) {
                        response.setCode(10001, task.isCanceled() ? "Http: Canceled" : "Http: Download Failed");
                    }
                    return response;
                }
            }
            // An encoder gets the raw bytes. Without one, the body goes on as a stream.
            if (isEncoderEnabled()) {
                task.setData(body);
                if (!getEncoder().decode(task)) {
                    response.setCode(10001, "Http: Failed to Decode");
                }
            } else {
                task.setData(new ByteArrayInputStream(body));
            }
        } catch (OutOfMemoryError e) {
            response.setCode(10002, "Http: " + e.getMessage());
        } catch (Exception e) {
            if (L.DEBUG) L.d(mTag, "Request failed: " + e);
            response.setCode(10001, "Http: " + e.getMessage());
        } finally {
            // Runs on every path; by now the body is in memory.
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
        return response;
    }

    /**
     * Opens the connection and sends the request: Settings' headers, the user agent, the session
     * of the host and the conditional headers of a cached copy. A POST sends its query as the body.
     */
    private HttpURLConnection open(String url, String method, HttpCacheObject cached) throws Exception {
        // A POST moves its query into the body. A POST URL without '?' sends no body.
        String query = null;
        int q = url.indexOf('?');
        if ("POST".equals(method) && q >= 0) {
            query = url.substring(q + 1);
            url = url.substring(0, q);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
        // Kept so cancelRequest, called from another thread, can disconnect it.
        mConnection = conn;
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(method);
        Settings settings = Settings.getInstance();
        if (settings != null && settings.getHeaders() != null) {
            Hashtable<String, String> headers = settings.getHeaders();
            for (Enumeration<String> e = headers.keys(); e.hasMoreElements();) {
                String key = e.nextElement();
                conn.setRequestProperty(key, String.valueOf(headers.get(key)));
            }
        }
        // Set after Settings' headers, so it replaces any User-Agent among them.
        conn.setRequestProperty("User-Agent", Settings.getUserAgent());
        String sid = mSession.get(conn.getURL().getHost());
        if (sid != null) {
            conn.setRequestProperty("Cookie", sid);
        }
        if (cached != null) {
            cached.setRequestProperties(conn);
        }
        if (query != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        return conn;
    }

    /**
     * Links are not URL-encoded in the markup: their non-ASCII characters and spaces go out
     * percent-encoded as UTF-8.
     */
    private static String encode(String url) throws Exception {
        StringBuilder b = new StringBuilder();
        // Java bytes are signed, so every non-ASCII UTF-8 byte is negative and falls under c <=
        // 0x20. "é" goes out as "%C3%A9" and a space as "%20".
        for (byte c : url.getBytes("UTF-8")) {
            if (c <= 0x20 || c == 0x7f) {
                b.append('%').append(String.format("%02X", c & 0xff));
            } else {
                b.append((char) c);
            }
        }
        return b.toString();
    }

    /**
     * Tells a page the address and method its document was redirected to (Page.handleTaskFromIO
     * reads it only for a task with no element): a task neither complete nor failed, with the
     * parameter IEvent.OP_UPDATEURL.
     */
    private void reportRedirect(IOTask task) {
        if (task.getOwner() instanceof Page && task.getElement() == null) {
            Task note = new Task(task);
            note.setParameter(Integer.valueOf(IEvent.OP_UPDATEURL));
            note.callback(IEvent.IO, IEvent.OP_UPDATEURL);
        }
    }

    /**
     * Reads the whole body into the task's buffer and makes the cache object of a 200 answer.
     *
     * @return the body, or null if the task was canceled
     */
    protected byte[] download(HttpResponse response) throws Exception {
        IOTask task = response.getTask();
        InputStream in = response.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The buffer is on the task while reading, so its size can be followed during the
        // download.
        task.setBuffer(buffer);
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) > -1) {
                // Checked after each read; the bytes just read are dropped.
                if (task.isCanceled()) {
                    return null;
                }
                buffer.write(buf, 0, n);
                task.setCurDataSize(buffer.size());
            }
        } finally {
            in.close();
        }
        byte[] body = buffer.toByteArray();
        // Only a 200 body is cached, never a 206.
        if (response.getCode() == 200) {
            HttpURLConnection conn = response.getConnection();
            HttpCacheObject hco = new HttpCacheObject((String) task.getData());
            hco.setData(body);
            hco.setContentType(response.getContentType());
            long expires = conn.getExpiration();
            hco.setExpireTime(expires);
            hco.parseHttpHeaders(conn);
            response.setCacheObject(hco);
        }
        return body;
    }

    @Override
    public int handleResponse(IOResponse response) {
        if (response == null) {
            return -1;
        }
        int code = response.getCode();
        // A 304 arrives here as 200.
        return (code == 200 || code == 206) ? 0 : -1;
    }

    /**
     * A request that got no answer is sent again, up to Settings' retry count, after its delay.
     */
    @Override
    public boolean retryRequest(IOTask task) {
        IOResponse response = task.getResponse();
        // Only an answer with code 10001 is retried, or a task with no response at all.
        if (response != null && response.getCode() != 10001) {
            return false;
        }
        if (task.getRetry() >= Settings.getMaxNetworkRetries()) {
            return false;
        }
        task.setRetry(task.getRetry() + 1);
        try {
            // Blocks this IO thread for the delay. An interrupt ends the retries.
            Thread.sleep(Settings.getNetworkRetryDelay());
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    /**
     * Keeps a GET answer in the cache.
     */
    @Override
    public void finishRequest(IOTask task) {
        // Canceled tasks and answers not got with GET are never cached.
        if (task != null && !task.isCanceled() && "GET".equals(mMethod)
                && task.getResponse() instanceof HttpResponse) {
            HttpCacheObject hco = ((HttpResponse) task.getResponse()).getCacheObject();
            if (hco != null) {
                HttpCache.getInstance().add(hco.getUrl(), hco);
            }
        }
    }

    @Override
    public void cancelRequest(IOTask task) {
        // The field is read once, since the running request can replace it.
        HttpURLConnection conn = mConnection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public static boolean clearCache() {
        return HttpCache.getInstance().clear();
    }
}
