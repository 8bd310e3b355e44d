package com.brivarel.engine.io;

import com.brivarel.application.download.DownloadManager;
import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.ITaskManager;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.io.core.IOProtocol;
import com.brivarel.engine.io.core.IOProtocolFactory;
import com.brivarel.engine.io.httpcache.HttpCache;
import com.brivarel.platform.Settings;
import com.brivarel.util.L;

import java.util.Vector;

/**
 * Class IOManager handles the request form others.
 * <p>
 * It takes an io task sent from other parts of the system, and
 * either handles it directly or sends it to the queue for
 * handling the request at a later time.
 * <p>
 */
public class IOManager implements ITaskManager {
    /** Identifies the Log Tag of the class. */
    private static final String mTag = "IOManager";

    /** Share a IOManager instance. */
    private static IOManager mSingleton = null;

    /** IOTask queue. */
    private static Vector<Object> mIOQueue = null;

    /** The count of Thread for IO worker. */
    private static int mThreadCount = 0;

    /** The container of threads. */
    private static IOThread mThreadList[] = null;

    /**
     * Only created through init().
     */
    private IOManager() {
    }

    /**
     * Init IOManager.
     * @return true if init IOManager successful, otherwise false.
     */
    public static synchronized boolean init() {
        boolean result = false;
        // On a repeat call only the Http cache is initialised again, and the threads are not
        // recreated.
        if (mSingleton != null) {
            // Init Http Cache
            HttpCache.init();
            result = true;
        } else {
            try {
                // Init Data
                mSingleton = new IOManager();
                mIOQueue = new Vector<Object>();
                // Init Http Cache
                HttpCache.init();
                // One IOThread is started per allowed connection, and all of them share mIOQueue.
                mThreadCount = Settings.getMaxIOConnections();
                // Init mThreadList
                mThreadList = new IOThread[mThreadCount];
                for (int i = 0; i < mThreadCount; i++) {
                    mThreadList[i] = new IOThread("IOThread_" + i, mIOQueue);
                }
                result = true;
            } catch(Exception e) { }
        }
        return result;
    }

    /**
     * Exiting the IO Processing Engine
     */
    public static void exit() {
        if (mSingleton != null) {
            // Queued tasks are dropped before running ones are cancelled. Tasks owned by a
            // DownloadManager survive both steps.
            mSingleton.removeAllTasks();
            mSingleton.cancelCurrentTask(null);
            HttpCache.exit();
        }
    }

    /**
     * Notifies the Http cache of a pause.
     */
    public static final synchronized void onPause() {
        HttpCache.onPause();
    }

    /**
     * Get a IOManager instance.
     * @return an IO Manager instance.
     */
    public static final synchronized IOManager getInstance() {
        // Starts up lazily; this can still return null if init() fails.
        if (mSingleton == null && !init()) {
            if (L.ERROR) L.e(mTag, "Failed to init itself");
        }
        return mSingleton;
    }

    /**
     * Posting a task to the manager and let it handle to IOManager
     *
     * @param obj a task to register.
     */
    public void addTask(Task obj) {
        if (obj != null) {
            IOTask task = null;
            if (obj instanceof IOTask) {
                task = (IOTask) obj;
            } else {
                task = new IOTask(obj);
            }
            // start() runs before validation, so tasks that fail are still started and then
            // failed.
            task.start();
            Object data = task.getData();
            if (data == null || !(data instanceof String)) {
                if (L.DEBUG) L.d(mTag, "Unknown Protocol in Task [" + data + "], ignored");
                // 10001 is the single failure code for unknown protocols, invalid protocols and
                // invalid tasks.
                task.fail(10001, "IO: Unknown Protocol");
                doCallBack(task);
            } else {
                if (L.DEBUG) L.d(mTag, "New Task [" + data + "], start");
                // Check if Protocol Exists
                IOProtocol protocol = task.getProtocol();
                if (protocol == null) {
                    protocol = IOProtocolFactory.getHandler((String) data);
                }

                if (protocol == null) {
                    if (L.DEBUG) L.d(mTag, "Invalid Protocol in Task [" + data + "], ignored");
                    task.fail(10001, "IO: Invalid Protocol");
                    doCallBack(task);
                } else {
                    task.setProtocol(protocol);
                    // Validate Protocol Element
                    if (!protocol.validateRequest(task)) {
                        if (L.DEBUG) L.d(mTag, "Invalid Task [" + data + "], ignored");
                        task.fail(10001, "IO: Invalid Task");
                        doCallBack(task);
                    } else {
                        if (!task.isCanceled()) {
                            // Cancelled tasks are dropped here without any callback.
                            dispatch(task);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sending the cancel operation of a task to the IOWorker
     * to cancel.
     */
    public synchronized void cancelCurrentTask(Object owner) {
        for (int i = 0; i < mThreadCount; i++) {
            IOThread thread = mThreadList[i];
            Task task = (Task) thread.getCurTask();
            if (task != null) {
                boolean isCancel = false;
                if (owner != null) {
                    if (task.getOwner() == owner) {
                        isCancel = true;
                    }
                } else {
                    // Passing a null owner cancels every running task except those owned by a
                    // DownloadManager.
                    if (task.getOwner() == null || !(task.getOwner() instanceof DownloadManager)) {
                        isCancel = true;
                    }
                }
                if (isCancel) {
                    task.cancel();
                    thread.cancelCurTask();
                }
            }
        }
    }

    /**
     * Removing all queued tasks not owned by a DownloadManager.
     */
    public void removeAllTasks() {
        if (mIOQueue != null) {
            synchronized (mIOQueue) {
                // Walks backwards so that removing an element does not shift the indexes still to
                // be visited.
                for (int i = mIOQueue.size() - 1; i >= 0; i--) {
                    Task task = (Task) mIOQueue.elementAt(i);
                    if (task.getOwner() == null || !(task.getOwner() instanceof DownloadManager)) {
                        mIOQueue.removeElementAt(i);
                    }
                }
            }
        }
    }

    /**
     * Removing the queued tasks with the given owner from the manager.
     */
    public void removeAllTasks(Object parent) {
        if (parent != null && mIOQueue != null) {
            synchronized (mIOQueue) {
                for (int i = mIOQueue.size() - 1; i >= 0; i--) {
                    Task task = (Task) mIOQueue.elementAt(i);
                    if (task.getOwner() == parent) {
                        mIOQueue.removeElementAt(i);
                    }
                }
            }
        }
    }

    /**
     * Removing the task from the manager.
     */
    public void removeTask(Object object) {
        if (mIOQueue != null && object != null) {
            synchronized (mIOQueue) {
                mIOQueue.removeElement(object);
            }
        }
    }

    private boolean dispatch(IOTask task) {
        boolean result = true;
        IOProtocol protocol = task.getProtocol();

        // RESOURCE, SMS, DIAL, Browser and Download run on the calling thread and call back at
        // once. HTTP and unknown types are queued for an IOThread.
        switch (protocol.getType()) {
            case IOProtocol.RESOURCE:{

                // Checking GET Cache
                HttpCache cache = HttpCache.getInstance();
                // A resource is checked against the cache no matter which request method it uses.
                if (cache.check(task)) {
                    // Get From Cache
                    task.complete();
                    doCallBack(task);
                } else {
                    protocol.handleRequest(task);

                    task.complete();
                    doCallBack(task);
                }
                break;
            }
            case IOProtocol.HTTP: {
                // Checking GET Cache
                if (task.getType().toUpperCase().equals("GET")) {
                    HttpCache cache = HttpCache.getInstance();
                    if (cache.check(task)) {
                        // Get From Cache
                        task.complete();
                        doCallBack(task);
                        break;
                    }
                } else {
                    // Do Nothing
                }
                return post(task);
            }
            case IOProtocol.SMS: {

                protocol.handleRequest(task);

                task.complete();
                doCallBack(task);

                break;
            }
            case IOProtocol.DIAL: {

                protocol.handleRequest(task);

                task.complete();
                doCallBack(task);

                break;
            }
            case IOProtocol.Browser: {

                protocol.handleRequest(task);

                task.complete();
                doCallBack(task);

                break;
            }
            case IOProtocol.Download: {

                protocol.handleRequest(task);

                task.complete();
                doCallBack(task);

                break;
            }
            default: {
                return post(task);
            }
        }
        return result;
    }
    /*
     * Posting a task to the queue and let IOWorker handle it later
     * 
     * @param task, posting IO task to the IOManager
     * 
     * @return TRUE if task is posted successfully
     */
    private boolean post(IOTask task) {
        boolean result = false;
        if (mIOQueue == null) {

        } else {
            synchronized(mIOQueue) {
                mIOQueue.addElement(task);
                // Wakes one waiting IOThread for this task.
                mIOQueue.notify();
                result = true;
            }
        }
        return result;
    }

    /*
     * Helper method for calling back the client when some
     * events happen.
     */
    private void doCallBack(Task task) {
        if (task != null) {
            // OP_COMPLETE is the callback sent once a task is finished.
            task.callback(IEvent.IO, IEvent.OP_COMPLETE);
        }
    }

    /**
     * Clear all the cache records.
     * @return true if clear cache successful
     */
    public boolean clearCache() {
        return HttpProtocol.clearCache();
    }
}
