package com.brivarel.engine.base;

import com.brivarel.engine.parser.attribute.Attribute;

/**
 * A Task is the message passed between IO, parser and render: the element it is about, its data,
 * a type (the request method before IO, the MIME type after it), a parameter, the owner that gets
 * the callbacks, a priority and its state.
 */
public class Task
{
    /** States: new, complete, failed and started (4, which WebParser does not start again). */
    public static final int STATE_NEW = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_FAILED = 2;
    /**
     * Not a bit flag. isComplete and isFailed never match it.
     */
    public static final int STATE_STARTED = 4;

    /** The low priority; only the high and medium priorities rank higher. */
    public static final int DEFAULT_PRIORITY = Attribute.LOW_PRIORITY;

    private Object mElement;
    private Object mData;
    private String mType;
    private Object mParameter;
    private Object mOwner;
    /**
     * A new task has low priority, state new, error code 0, and is not canceled.
     */
    private int mPriority = DEFAULT_PRIORITY;
    private int mState = STATE_NEW;
    private int mErrCode;
    private String mErrMessage;
    private boolean mIsCanceled;

    public Task()
    {
    }

    /**
     * Copies every field, so a wrapper such as IOTask carries the same task.
     */
    public Task(Task task)
    {
        // A null source leaves these defaults.
        if (task != null)
        {
            mElement = task.mElement;
            mData = task.mData;
            mType = task.mType;
            mParameter = task.mParameter;
            mOwner = task.mOwner;
            mPriority = task.mPriority;
            mState = task.mState;
            mErrCode = task.mErrCode;
            mErrMessage = task.mErrMessage;
            mIsCanceled = task.mIsCanceled;
        }
    }

    public Task(Object element)
    {
        this(element, null, null, null, null);
    }

    public Task(Object element, Object data)
    {
        this(element, data, null, null, null);
    }

    public Task(Object element, Object data, Object parameter)
    {
        this(element, data, null, parameter, null);
    }

    public Task(Object element, Object data, String type, Object parameter)
    {
        this(element, data, type, parameter, null);
    }

    public Task(Object element, Object data, String type, Object parameter, Object owner)
    {
        mElement = element;
        mData = data;
        mType = type;
        mParameter = parameter;
        mOwner = owner;
    }

    /**
     * Sends the task to its owner, when the owner handles tasks.
     *
     * @param initiator IEvent.IO, PARSER or RENDER
     * @param op the operation code
     */
    public void callback(int initiator, int op)
    {
        // A null owner, or one that is no IEventHandler, gets nothing, and the call ends without
        // error.
        if (mOwner instanceof IEventHandler)
        {
            ((IEventHandler) mOwner).handleTask(initiator, this, op);
        }
    }

    public void start()
    {
        mState = STATE_STARTED;
    }

    public void complete()
    {
        mState = STATE_COMPLETE;
    }

    /**
     * The code and message are what getErrCodeMessage reports.
     */
    public void fail(int code, String message)
    {
        mState = STATE_FAILED;
        mErrCode = code;
        mErrMessage = message;
    }

    /**
     * Only sets the flag; the state is left as it is.
     */
    public void cancel()
    {
        mIsCanceled = true;
    }

    /**
     * Back to a new task with no error; element, data, type, parameter and owner stay.
     */
    public void reset()
    {
        // The canceled flag is not cleared.
        mState = STATE_NEW;
        mErrCode = 0;
        mErrMessage = null;
    }

    public boolean isCanceled()
    {
        return mIsCanceled;
    }

    public boolean isComplete()
    {
        return mState == STATE_COMPLETE;
    }

    public boolean isFailed()
    {
        return mState == STATE_FAILED;
    }

    public String getErrCodeMessage()
    {
        // With no error this gives "0: null".
        return mErrCode + ": " + mErrMessage;
    }

    public Object getElement()
    {
        return mElement;
    }

    public void setElement(Object element)
    {
        mElement = element;
    }

    public Object getData()
    {
        return mData;
    }

    public void setData(Object data)
    {
        mData = data;
    }

    public String getType()
    {
        return mType;
    }

    public void setType(String type)
    {
        mType = type;
    }

    public Object getParameter()
    {
        return mParameter;
    }

    public void setParameter(Object parameter)
    {
        mParameter = parameter;
    }

    public Object getOwner()
    {
        return mOwner;
    }

    public void setOwner(Object owner)
    {
        mOwner = owner;
    }

    public int getPriority()
    {
        return mPriority;
    }

    public void setPriority(int priority)
    {
        mPriority = priority;
    }

    public int getState()
    {
        return mState;
    }

    public void setState(int state)
    {
        // Any int is taken. Only 1 and 2 answer isComplete and isFailed.
        mState = state;
    }

    public String toString()
    {
        return "Task[element=" + mElement + ", data=" + mData + ", type=" + mType + ", state=" + mState + "]";
    }
}
