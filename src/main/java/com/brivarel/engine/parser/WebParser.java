/*
 * Runs parsing work on one background thread held as a singleton. init creates the instance and
 * both tag parsers, initializes ActionParser and IconCache, then starts the thread; getInstance
 * calls init lazily. mainLoop receives each task and dispatches it by element and parameter: a
 * String[] parameter parses a new page through CWebDocument, a Hashtable of tag handlers drives
 * the shared M2Parser over a UTF-8 stream, and a CWebElement parses itself. Each task that is not
 * canceled has its result reported through callback with IEvent.PARSER.
 */
package com.brivarel.engine.parser;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.ITaskManager;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.action.ActionParser;
import com.brivarel.engine.parser.core.M2Parser;
import com.brivarel.engine.parser.core.MParser;
import com.brivarel.engine.parser.core.Tag2Handler;
import com.brivarel.engine.parser.iconcache.IconCache;
import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.util.L;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class WebParser extends com.brivarel.engine.base.Thread implements ITaskManager {

    private static final String mName = "WebParser";
    /**
     * Both parsers are static and created only in init, so getMParser returns null before init
     * runs.
     */
    private static MParser mTagParser;
    private static M2Parser mTagParser2;
    private static WebParser mSingleton = null;

    public static final String PARSER_TYPE_IMAGE = "image/";
    public static final String PARSER_TYPE_VIDEO = "video/";
    public static final String PARSER_TYPE_XML = "application/xml";

    private WebParser() {
        super(mName);
    }

    public static synchronized void init() {
        if (mSingleton == null) {
            mSingleton = new WebParser();
            mTagParser = new MParser();
            mTagParser2 = new M2Parser();
            ActionParser.init();
            IconCache.init();
            mSingleton.start();
        }
    }

    /**
     * mSingleton stays set, so a later init or getInstance reuses this instance instead of
     * creating a new one.
     */
    public static synchronized void exit() {
        if (mSingleton != null) {
            mSingleton.removeAllTasks();
            mSingleton.cancelCurrentTask();
            IconCache.exit();
        }
    }

    public final static synchronized void onResume(Object appHandler) {
        IconCache.resumeAll(appHandler);
    }

    public final static synchronized void onPause() {
        IconCache.onPause();
    }

    /**
     * Lazily creates the singleton; the class lock guards the initialization.
     */
    public final static synchronized WebParser getInstance() {
        if (mSingleton == null) {
            init();
        }
        return mSingleton;
    }

    /**
     * Cancels the current task only if it belongs to the given owner.
     */
    public synchronized void cancelCurrentTask(Object appHandler) {
        // Icon-cache tasks are canceled for every owner, but the current parse task is canceled
        // only when its owner is the same reference as appHandler.
        IconCache.cancelAllTasks();
        Task t = (Task) getCurTask();
        if (t != null) {
            Object o = t.getOwner();
            if (t != null && o == appHandler) {
                t.cancel();
                mTagParser.cancel();
            }
        }
    }

    public synchronized void cancelCurrentTask() {
        Task t = (Task) getCurTask();
        if (t != null) {
            if (t != null) {
                t.cancel();
                mTagParser.cancel();
            }
        }
    }

    public static MParser getMParser() {
        return mTagParser;
    }

    /**
     * Registers each key and handler pair of h on the shared M2Parser before returning it. Keys
     * must be Strings and values Tag2Handlers, or the cast throws ClassCastException. Before init,
     * h is ignored and null is returned.
     */
    public static M2Parser getM2Parser(Hashtable h) {
        if (mTagParser2 != null) {
            Enumeration e = h.keys();
            while (e.hasMoreElements()) {
                Object o = e.nextElement();
                mTagParser2.registerTag((String) o, (Tag2Handler) h.get(o));
            }
        }
        return mTagParser2;
    }

    protected void mainLoop(Object arg) {
        Task t = (Task)arg;
        // A canceled task is skipped entirely and gets no callback.
        if (!t.isCanceled()) {
            if (L.DEBUG) {
                L.d("Parser", "Received Parser Task: element=" + t.getElement() + ", " +
                        "data=" + t.getData() + ", type=" + t.getType() + ", " +
                        "parameter=" + t.getParameter());
            }
            // Calls start only when the task is not already started, so a task that arrives
            // already started is not restarted.
            if (t.getState() != Task.STATE_STARTED) {
                t.start();
            }
            // ret stays 0 when there is no element and the parameter is neither a String[] nor a
            // Hashtable, or when a Hashtable task carries no InputStream data.
            int ret = 0;
            Object o = t.getElement();
            /**
             * new page
             */
            if (o == null) {
                o = t.getParameter();
                if (o != null && (o instanceof String[])) {
                    ret = CWebDocument.parseNewPage(t);
                }
                else if (o != null && (o instanceof Hashtable)) {
                    InputStream in = null;
                    InputStreamReader isr = null;
                    try {
                        o = t.getData();
                        if (o != null && (o instanceof InputStream)) {
                            in = (InputStream) o;
                            // The stream is always decoded as UTF-8, whatever the source declares.
                            isr = new InputStreamReader(in, "utf-8");
                        }
                        if (isr != null) {
                            ret = getM2Parser((Hashtable) t.getParameter()).parseDocument(
                                    isr, null);
                        }
                    } catch (Exception e) {
                        // ignore
                        ret = IEvent.OP_NONE;
                    } finally {
                        try {
                            if (in != null) {
                                // Both the stream and its reader are closed, and any exception
                                // from closing is swallowed.
                                in.close();
                            }
                            if (isr != null) {
                                isr.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (o instanceof CWebElement) {
                ret = ((CWebElement) o).parse(t);
            } else {
                ret = IEvent.OP_NONE;
            }
            t.callback(IEvent.PARSER, ret);
        }
    }
}
