/*
 * An abstract worker that runs queued tasks one at a time on its own java.lang.Thread. addTask
 * appends a task to the queue and calls notify under the queue's monitor. run() waits on that
 * monitor, takes the head element and passes it to mainLoop outside the lock. kill() raises the
 * exit flag, clears the queue and keeps waking the worker until run() reports mReadyToExit. The
 * queue Vector is the only lock used; its monitor guards every queue access.
 */
package com.brivarel.engine.base;

import com.brivarel.util.L;

import java.util.Vector;

public abstract class Thread implements Runnable
{

    // region constants
    public static final int LOW_PRIORITY = 2;
    public static final int MEDIUM_PRIORITY = 5;
    public static final int HIGH_PRIORITY = 9;

    // endregion

    // region instance variable
    private String mName;
    private boolean mIsExit;
    private boolean mReadyToExit;
    /**
     * When set, addTask silently drops new tasks, but tasks already queued still run.
     */
    private boolean mIsStop;
    private Vector<Object> mTaskQueue;
    /**
     * The element being handled; it is reset to null after each task.
     */
    private Object mCurTask;

    // endregion

    // region constructors
    public Thread(String name)
    {
        this(name, null);
    }

    /**
     * A supplied Vector is used directly, not copied, and its monitor becomes the lock for every
     * queue operation here.
     */
    public Thread(String name, Vector<Object> queue)
    {
        mName = name;
        mIsExit = false;
        mReadyToExit = false;
        mIsStop = false;
        if (queue != null)
        {
            mTaskQueue = queue;
        }
        else
        {
            mTaskQueue = new Vector<Object>();
        }
    }

    @Override
    public void run()
    {
        // Keeps looping until exit is requested and the queue is empty. kill() clears the queue,
        // so exit normally ends the loop.
        while (!mIsExit || !mTaskQueue.isEmpty())
        {
            synchronized (mTaskQueue)
            {
                // After an interrupt, the wait is logged and the conditions are checked again.
                while (!mIsExit && mTaskQueue.isEmpty())
                {
                    try
                    {
                        mTaskQueue.wait();
                    }
                    catch (InterruptedException e)
                    {
                        if (L.ERROR)
                        {
                            L.e("Thread", "[" + mName + "]: Failed to retrieve task", e);
                        }
                    }
                }

                if (!mTaskQueue.isEmpty())
                {
                    // The head is read and removed under the same lock, so addTask or removeTask
                    // cannot change the queue in between.
                    mCurTask = mTaskQueue.elementAt(0);
                    mTaskQueue.removeElementAt(0);
                }
            }

            // mCurTask is null when the wait ended with an empty queue, for example on exit.
            if (mCurTask == null)
            {
                continue;
            }

            // A task taken after kill() is discarded without running.
            if (mIsExit)
            {
                break;
            }

            try
            {
                // mainLoop runs outside the lock so producers can add tasks meanwhile. Any
                // exception is logged and the loop goes on to the next task.
                mainLoop(mCurTask);
            }
            catch (Exception x)
            {
                if (L.ERROR)
                {
                    L.e("Thread", "[" + mName + "]: Failed to handle task", x);
                }
            }

            mCurTask = null;
        }
        // Clears any leftovers before the flag tells kill() that run has finished.
        removeAllTasks();
        mReadyToExit = true;
    }

    // endregion

    // region abstract methods
    protected abstract void mainLoop(Object task);

    // endregion

    // region public methods
    public void kill()
    {
        // Call only after start(): the loop below returns only once run() has set mReadyToExit.
        mIsExit = true;
        removeAllTasks();
        while (true)
        {
            synchronized (mTaskQueue)
            {
                if (mTaskQueue != null)
                {
                    mTaskQueue.notifyAll();
                }
            }
            if (mReadyToExit)
            {
                return;
            }
            // Polls every 50 ms and notifies again each time, in case run() was not yet waiting
            // when the previous notify was sent.
            sleep(50);
        }
    }

    public void sleep(int milSecs)
    {
        if (milSecs > 0)
        {
            try
            {
                java.lang.Thread.sleep(milSecs);
            }
            catch (InterruptedException e)
            {
                if (L.ERROR)
                {
                    L.e("Thread", "[" + mName + "]: Failed to sleep", e);
                }
            }
        }
    }

    /**
     * Blocks only addTask; it does not pause tasks that are already queued.
     */
    public void stop()
    {
        mIsStop = true;
    }

    public void resume()
    {
        mIsStop = false;
    }

    public int numOfTasks()
    {
        synchronized (mTaskQueue)
        {
            return mTaskQueue.size();
        }
    }

    public void addTask(Task task)
    {
        if (task == null)
        {
            if (L.ERROR)
            {
                L.e("Thread", "[" + mName + "]: Cannot add NULL task to the task queque");
            }
            return;
        }
        if (mIsStop)
        {
            return;
        }
        synchronized (mTaskQueue)
        {
            mTaskQueue.addElement(task);
            mTaskQueue.notify();
        }
    }

    public void removeTask(Object task)
    {
        if (task == null)
        {
            return;
        }

        synchronized (mTaskQueue)
        {
            // Vector.removeElement removes only the first equal element.
            if (!mTaskQueue.isEmpty() && mTaskQueue.contains(task))
            {
                mTaskQueue.removeElement(task);
            }
        }
    }

    public void removeAllTasks(Object parent)
    {
        if (parent == null)
            return;

        synchronized (mTaskQueue)
        {
            // Walks backwards so each removal does not shift the indexes still to be visited.
            // Every element must be a Task, and owners are compared by identity.
            for (int i = mTaskQueue.size() - 1; i >= 0; i--)
            {
                Task task = (Task) mTaskQueue.elementAt(i);
                if (task.getOwner() == parent)
                {
                    mTaskQueue.removeElementAt(i);
                }
            }
        }
    }

    public void removeAllTasks()
    {
        synchronized (mTaskQueue)
        {
            if (!mTaskQueue.isEmpty())
            {
                mTaskQueue.removeAllElements();
            }
        }
    }

    public void start()
    {
        start(MEDIUM_PRIORITY);
    }
    public void start(int priority)
    {
        java.lang.Thread thread = new java.lang.Thread(this);
        // Values outside java.lang.Thread's 1 to 10 range fall back to 5; for example, 0 becomes
        // MEDIUM_PRIORITY.
        if (priority > 10 || priority < 1)
        {
            priority =MEDIUM_PRIORITY;
        }
        thread.setPriority(priority);
        thread.start();
    }

    // endregion

    // region getters and setters
    public String getName()
    {
        return mName;
    }

    public boolean isReadyToExit()
    {
        return mReadyToExit;
    }

    public Object getCurTask()
    {
        return mCurTask;
    }
    // endregion

}
