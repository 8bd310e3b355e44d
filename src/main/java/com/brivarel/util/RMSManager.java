package com.brivarel.util;

/**
 * RMS redundant I/O accessor.<br>
 * Attention, remember to call save() before platform exit.
 * 
 * @see RMS
 */
public class RMSManager {
    public static final int INDEX_CACHE = 1;
    public static final int INDEX_CACHE_BACKUP = 2;
    /**
     * Indexes run from 1 to MAX_INDEX and map to slot index - 1 in memory.
     */
    public static final int INDEX_AUTOSAVE = 3;
    public static final int INDEX_NETWORK_SETTING = 4;
    public static final int INDEX_FAVORITES = 5;
    public static final int INDEX_HISTORY = 6;
    public static final int INDEX_USERINFO = 7;
    public static final int INDEX_CAPTURE = 8;
    public static final int INDEX_CAPTURE_BACKUP = 9;

    private static final int MAX_INDEX = 10;

    private static RMSManager mInstance = null;

    /**
     * In-memory copy of each record with a dirty flag per slot; mChanges counts set calls not yet
     * saved.
     */
    private static Object[] mRMSDataArray;
    private static boolean[] mRMSStatusArray;
    private static Object mLock;
    private static int mChanges;
    private static final boolean CHANGED = true;
    private static final boolean UNCHANGED = false;

    private RMSManager() {
    }

    public synchronized static RMSManager getInstance() {
        if (mInstance == null) {
            init();
        }
        return mInstance;
    }

    public synchronized static boolean init() {
        if (mInstance == null) {
            mInstance = new RMSManager();
            mLock = new Object();
            mRMSDataArray = new Object[MAX_INDEX];
            mRMSStatusArray = new boolean[MAX_INDEX];
            mChanges = 0;
            // load all rms records to memory
            for (int i = INDEX_CACHE; i <= MAX_INDEX; i++) {
                // Records are accessed by using a recordId value which is an
                // integer index that starts at one
                mRMSDataArray[i - 1] = RMS.readRecord(i - 1);
            }
        }
        return true;
    }

    public synchronized static void exit() {
        save();
        mInstance = null;
    }

    /**
     * Only marks the slot dirty; nothing reaches the file until save is called. Calls before init
     * fail on the null lock.
     */
    public static void set(int index, byte[] record) {
        if (index > MAX_INDEX || index < INDEX_CACHE) {
            return;
        }

        synchronized (mLock) {
            mRMSDataArray[index - 1] = record;
            mRMSStatusArray[index - 1] = CHANGED;
            // Repeated sets of one slot raise the count each time, but save lowers it once per
            // dirty slot, so the count can stay above zero after a save.
            mChanges++;
        }
    }

    public static byte[] get(int index) {
        if (index > MAX_INDEX || index < INDEX_CACHE) {
            return null;
        }

        byte[] data = (byte[]) mRMSDataArray[index - 1];
        return data;
    }

    /**
     * A cleared slot is saved as null, for which writeStore deletes the slot's file.
     */
    public static void clear(int index) {
        set(index, null);
    }

    public static int save() {
        if (mChanges > 0) {
            synchronized (mLock) {
                // save changes to rms
                for (int i = 0; i < mRMSStatusArray.length; i++) {
                    if (mRMSStatusArray[i]) { // changed
                        // Writes to file i, which matches the i - 1 mapping used on load.
                        RMS.writeStore(i, (byte[]) mRMSDataArray[i]);
                        // Note that even if the save fails, the status is
                        // cleared.
                        mRMSStatusArray[i] = UNCHANGED;
                        mChanges--;
                    }
                }
            }
        }
        return 0;
    }

    public static int save(int index) {
        if (index > MAX_INDEX || index < INDEX_CACHE) {
            // -3 marks an out-of-range index; every other path returns 0 whether or not the write
            // succeeded.
            return -3;
        }

        synchronized (mLock) {
            // check stale data in memory
            index -= 1;
            if (!mRMSStatusArray[index]) {
                return 0;
            }
            // save changes to rms
            RMS.writeStore(index, (byte[]) mRMSDataArray[index]);
            mRMSStatusArray[index] = UNCHANGED;
            mChanges--;
        }
        return 0;
    }
}
