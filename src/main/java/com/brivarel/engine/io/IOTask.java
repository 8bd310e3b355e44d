package com.brivarel.engine.io;

import com.brivarel.engine.base.Task;
import com.brivarel.engine.io.core.IOProtocol;
import com.brivarel.engine.io.core.IOResponse;

import java.io.ByteArrayOutputStream;

/**
 * A IOTask is a message sent to the IO Manager, carrying the
 * protocol handler, transfer state and response of one IO request.
 * <p>
 */
public class IOTask extends Task {
    // ====================
    // Variables
    // ====================
    protected IOProtocol mProtocol;
    /** If data amount is too big and may cause OOM */
    private boolean mIsExpensive = false;
    /** data buffer */
    private ByteArrayOutputStream mBuffer = null;

    /** Retry Count */
    private int mRetry;
    /** Redirect Count */
    private int mRedirect;
    /** result size */
    private int mContentLength;
    /** Already received Data Size */
    private int mDataCurrentSize;

    /** indicate the task is monitored by someone. */
    private boolean mIsMonitored = false;

    /** Operating a storage such as an output stream or fileconnection. */
    private Object mFileHandler = null;

    /** The content is encoded. */
    private boolean mIsEncoded;

    /** Represents a compression method. */
    private int mCompressType;

    /** Carry response */
    protected IOResponse mResponse;

    /**
     * Construct and initializing IO Task
     * 
     * @param task, base task
     */
    public IOTask(Task task) {
        super(task);
    }

    /**
     * Overloaded Reset Method
     *
     * @see Task#reset()
     */
    public void reset() {
        // The buffer, file handler, response, flags and compress type go too, so a reused task
        // starts as a new one.
        mBuffer = null;
        mFileHandler = null;
        mResponse = null;
        mIsExpensive = false;
        mIsMonitored = false;
        mIsEncoded = false;
        mCompressType = 0;
        mRetry = 0;
        mRedirect = 0;
        mDataCurrentSize = 0;
        mContentLength = 0;
        mProtocol = null;
        super.reset();
    }

    /**
     * Set task protocol.
     * @param protocol IOProtocol protocol handler
     */
    public void setProtocol(IOProtocol protocol) {
        mProtocol = protocol;
    }

    /**
     * Get task protocol.
     * @return IOProtocol protocol handler
     */
    public IOProtocol getProtocol() {
        return mProtocol;
    }

    /**
     * Return whether task output is expensive
     * @return boolean true if expensive else false
     */
    public boolean isExpensive() {
        return mIsExpensive;
    }

    /**
     * Setting task data is expensive
     * @param expensive boolean task out is expensive
     */
    public void setExpensive(boolean expensive) {
        mIsExpensive =  expensive;
    }

    /**
     * Get task data buffer.
     *
     * @return ByteArrayOutputStream task data buffer 
     */
    public ByteArrayOutputStream getBuffer() {
        return mBuffer;
    }

    /**
     * Set task data buffer.
     * @param buffer ByteArrayOutputStream buffer to setting
     */
    public void setBuffer(ByteArrayOutputStream buffer) {
        mBuffer = buffer;
    }

    /**
     * Get task retry count.
     * @return int the retry count
     */
    public int getRetry() {
        return mRetry;
    }

    /**
     * Set task retry count.
     * @param retry int the retry count
     */
    public void setRetry(int retry) {
        mRetry = retry;
    }

    /**
     * Get task redirect count.
     * @return int the redirect count 
     */
    public int getRedirect() {
        return mRedirect;
    }

    /**
     * Set task redirect count.
     */
    public void setRedirect(int redirect) {
        mRedirect = redirect;
    }

    /**
     * Get task content length.
     *
     * @return int the content length  
     */
    public int getContentLength() {
        return mContentLength;
    }

    /**
     * Set task data length.
     *
     * @param dataLength int task data length to change
     */
    public void setContentLength(int dataLength) {
        mContentLength = dataLength;
    }

    /**
     * Get task current data size.
     *
     * @return int the current data size
     */
    public int getCurDataSize() {
        return mDataCurrentSize;
    }

    /**
     * Change task current data size.
     *
     * @param size new task
     */
    public void setCurDataSize(int size) {
        // DownloadProtocol reads this value as the starting byte count, so it must be reset before
        // the task is reused for a different file.
        mDataCurrentSize = size;
    }

    /**
     * Return the task monitor flag
     *
     * @return boolean the monitor state
     */
    public boolean isMonitored() {
        return mIsMonitored;
    }

    /**set task monitor flag.
     *
     * @param isMonitored set task monitor flag
     */
    public void setMonitor(boolean isMonitored) {
        mIsMonitored = isMonitored;
    }

    /**
     * change task file handler
     *
     * @param handler Object new file handler
     */ 
    public void setFileHandler(Object handler) {
        // Once set, DownloadProtocol writes to this handler and opens no new file.
        mFileHandler = handler;
    }

    /**
     * Return task file handler
     *
     * @return Object the file handler
     */ 
    public Object getFileHandler() {
        return mFileHandler;
    }

    /**
     * Change task response data
     *
     * @param response IOResponse new response data
     */ 
    public void setResponse(IOResponse response) {
        mResponse = response;
    }

    /**
     * Return Task response data
     *
     * @return a IOResponse response data
     */ 
    public IOResponse getResponse() {
        return mResponse;
    }

    /**
     * Change task Encoded flag
     *
     * @param encoded boolean new encoded flag
     */ 
    public void setEncoded(boolean encoded) {
        mIsEncoded = encoded;
    }

    /**
     * Return the task Encoded flag
     *
     * @return boolean if encoded return true, else return false
     */ 
    public boolean isEncoded() {
        return mIsEncoded;
    }

    /**
     * Return the task compress Type
     *
     * @return int the compress type
     */ 
    public int getCompressType() {
        return mCompressType;
    }

    /**
     * Change task compress type
     *
     * @param type int new compress type 
     */
    public void setCompressType(int type) {
        mCompressType = type;
    }

}
