/*
 * Runs IOManager against a local com.sun.net.httpserver server, and in one test hands the fetched
 * bytes on to WebParser. The handler serves the paths the tests request and appends each request
 * to log. owner puts the tasks it is called back for on done, and the tests take them with a timed
 * poll, so a missing callback fails the test instead of hanging it. Each test gets a new server on
 * its own port.
 */
package com.brivarel.engine.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brivarel.application.page.Page;
import com.brivarel.engine.base.IEventHandler;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.WebParser;
import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebText;
import com.brivarel.platform.Settings;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.util.RMSManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A page fetched by IOManager from a local HTTP server, through to the parser. */
@RunWith(RobolectricTestRunner.class)
public class HttpFetchTest {

    private HttpServer server;
    private final List<String> log = new CopyOnWriteArrayList<String>();
    private final LinkedBlockingQueue<Task> done = new LinkedBlockingQueue<Task>();
    /**
     * Released by the first /flaky or /slow request, so a test can act while the server still
     * holds that request.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    private final IEventHandler owner = new IEventHandler() {
        public void handleTask(int from, Task task, int op) {
            // Only ops 22, 7 and 16 queue the task; other callbacks, such as the 27 a redirected
            // document gets, are not waited on.
            if (op == 22 || op == 7 || op == 16) done.add(task);
        }
    };

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        RMSManager.init();
        Settings.init(app);
        // Port 0 takes any free port, which the tests read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/flaky") || path.equals("/slow")) {
                // /flaky drops the connection in its first body; /slow answers after 2 s
                log.add(path);
                requested.countDown();
                try {
                    // The delay keeps a /slow request open long enough for the test to cancel it.
                    Thread.sleep(path.equals("/slow") ? 2000 : 0);
                } catch (InterruptedException e) {
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                // A length of 0 makes the body chunked, so the client learns the body is complete
                // only when the exchange closes.
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(new byte[100]);
                ex.getResponseBody().flush();
                // Only the first request in a test breaks off after its 100 bytes; the thrown
                // IOException leaves the chunked body unfinished. The retry that follows gets a
                // complete answer.
                if (log.size() == 1) {
                    throw new IOException("connection dropped");
                }
                ex.close();
                return;
            }
            String etag = "\"v1\"";
            int code;
            byte[] body = new byte[0];
            if (path.equals("/old")) {
                ex.getResponseHeaders().set("Location", "/page");
                code = 302;
            } else if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                code = 304;
            } else {
                body = "<mxml><body><p id=\"hi\">Hello&nbsp;shop</p></body></mxml>".getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
                ex.getResponseHeaders().set("ETag", etag);
                ex.getResponseHeaders().set("Last-Modified", "Sat, 01 Dec 2012 10:00:00 GMT");
                code = 200;
            }
            // Each line holds path, code and User-Agent, which the redirect test checks by prefix.
            log.add(path + " " + code + " " + ex.getRequestHeaders().getFirst("User-Agent"));
            ex.sendResponseHeaders(code, code == 200 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String fetchAndParse(String url) throws Exception {
        IOManager.getInstance().addTask(new Task(null, url, null, null, owner));
        // The IO callback's type must come back without the charset parameter that the server
        // sent.
        Task io = done.poll(10, TimeUnit.SECONDS);
        assertTrue(io.getErrCodeMessage(), io.isComplete());
        assertEquals("application/xml", io.getType());
        WebParser.getInstance().addTask(new Task(null, io.getData(), io.getType(), new String[0], owner));
        Task parsed = done.poll(10, TimeUnit.SECONDS);
        assertTrue(parsed.getErrCodeMessage(), parsed.isComplete());
        return ((CWebText) ((CWebDocument) parsed.getData()).findFirstElement("hi")).getContent();
    }

    @Test
    public void pageFollowsRedirectThenRevalidatesWithNotModified() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The fetch follows the 302 to /page, so the log holds /old 302 and then /page 200.
        assertEquals("Hello shop", fetchAndParse(base + "/old"));
        assertEquals("/old 302", log.get(0).substring(0, 8));
        assertTrue(log.get(1), log.get(1).startsWith("/page 200 Brivarel V"));

        // The second fetch sends the earlier ETag and gets a 304 with no body, so the parsed text
        // must come from the earlier response.
        assertEquals("Hello shop", fetchAndParse(base + "/page"));
        assertTrue(log.toString(), log.get(2).startsWith("/page 304"));
    }

    /** A download whose connection drops is tried again at the same address. */
    @Test
    public void retryGoesToTheSameAddress() throws Exception {
        // The task completes only after the retry, and log records exactly two /flaky requests and
        // nothing else.
        IOManager.getInstance().addTask(new Task(null, "download://127.0.0.1:" + server.getAddress().getPort() + "/flaky", null, null, owner));
        Task io = done.poll(10, TimeUnit.SECONDS);
        assertTrue(io.getErrCodeMessage(), io.isComplete());
        assertEquals("[/flaky, /flaky]", log.toString());
    }

    /** A canceled task calls its owner back no more. */
    @Test
    public void canceledTaskIsNotCalledBack() throws Exception {
        IOManager.getInstance().addTask(new Task(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/slow", null, null, owner));
        // The cancel comes only once the server holds the request, so the task is in flight rather
        // than queued.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        IOManager.getInstance().cancelCurrentTask(owner);
        // Nothing may arrive within 4 s, which is longer than the 2 s that /slow takes to answer.
        assertNull(done.poll(4, TimeUnit.SECONDS));
    }

    /** A page hears of a redirect of its document, not of a picture's. */
    @Test
    public void onlyTheDocumentsRedirectIsReported() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<String>();
        Page page = new Page() {
            @Override
            public void handleTask(int from, Task task, int op) {
                // The element is null for the document task and img for the picture's, which gives
                // the prefixes checked below.
                heard.add(task.getElement() + " " + op);
                owner.handleTask(from, task, op);
            }
        };
        String old = "http://127.0.0.1:" + server.getAddress().getPort() + "/old";
        IOManager.getInstance().addTask(new Task(null, old, null, null, page));
        assertTrue(done.poll(10, TimeUnit.SECONDS).isComplete());
        IOManager.getInstance().addTask(new Task("img", old, null, null, page));
        assertTrue(done.poll(10, TimeUnit.SECONDS).isComplete());
        // Both tasks fetch the redirecting address, but only the document task hears 27 before its
        // 22.
        assertEquals("[null 27, null 22, img 22]", heard.toString());
    }

    /** A secure address opens in the browser as it is, and a resource named neither by id nor as a png is called back as a missing one is. */
    @Test
    public void browserAndResourceAddresses() throws Exception {
        // The browser intent is looked for on this activity's shadow below.
        Main main = Robolectric.buildActivity(Main.class).create().get();
        IOManager.getInstance().addTask(new Task(null, "browser://https://shop.example/", null, null, owner));
        assertTrue(done.poll(10, TimeUnit.SECONDS).isComplete());
        assertEquals("https://shop.example/", shadowOf(main).getNextStartedActivity().getDataString());

        IOManager.getInstance().addTask(new Task(null, "res://banner.gif", null, null, owner));
        assertNotNull(done.poll(10, TimeUnit.SECONDS));
    }
}
