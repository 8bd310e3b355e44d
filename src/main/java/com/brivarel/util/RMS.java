/*
 * Keeps numbered byte records as private app files, each named by a settings prefix plus its index
 * and opened through the Main activity instance. A write replaces a file's content, an append adds
 * to it, and a read returns the whole file. Writing a null record deletes the file. Failures come
 * back as false or null, never as exceptions.
 */
package com.brivarel.util;

import android.app.Activity;
import android.content.Context;

import com.brivarel.platform.Settings;
import com.brivarel.shop3135.entry.Main;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class RMS {

    private static final String mTag = "RMS";
    /**
     * Read once when the class loads, so record 3 lives in the file prefix + "3".
     */
    private static String RMSNAME;

    static {
        RMSNAME = Settings.getRmsNamePrefix();
    }

    public static boolean writeStore(int index, byte[] record) {
        if (index < 0) {
            return false;
        }
        // A cleared record takes its file with it, so the next load finds none.
        if (record == null) {
            Activity app = Main.getInstance();
            // Returns false when no Main instance exists or when there was no file to delete.
            return app != null && app.deleteFile(RMSNAME + index);
        }

        return writeStore(index, record, 0, record.length);
    }

    public static synchronized boolean writeStore(int index, byte[] record,
            int offset, int numBytes) {
        // For example, an empty record gives offset 0 and numBytes 0, so nothing is written and
        // false is returned.
        if (index < 0 || record == null || offset >= numBytes) {
            return false;
        }

        if (L.DEBUG) {
            L.d(mTag, "RECORD [" + index + "]: save data " + record.length
                    + " bytes");
        }
        FileOutputStream fos = null;
        try {
            Activity app = Main.getInstance();
            // MODE_PRIVATE truncates any existing file, so the record is replaced rather than
            // extended.
            fos = app.openFileOutput(RMSNAME + index, Context.MODE_PRIVATE);
            fos.write(record, offset, numBytes);
            fos.flush();
            return true;
        } catch (Exception e) {
            if (L.ERROR) {
                L.e(mTag, "RECORD [" + index + "]: exception in writing data", e);
            }
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static synchronized byte[] readRecord(int index) {
        if (index < 0) {
            return null;
        }

        byte[] buf = null;
        FileInputStream fis = null;
        try {
            Activity app = Main.getInstance();
            fis = app.openFileInput(RMSNAME + index);
            // The buffer is sized by available() and filled by one read call whose returned count
            // is not checked.
            int len = fis.available();
            buf = new byte[len];
            fis.read(buf);
            if (L.DEBUG) {
                L.d(mTag, "RECORD [" + index + "]: read data " + buf.length
                        + " bytes");
            }
        } catch (Exception e) {
            // A missing file or any read error yields null, which callers treat as an absent
            // record.
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return buf;
    }

    /**
     * Copies the whole stored record into buf at offset; a missing record or one too long (10
     * bytes into an 8-byte buf at 0) throws inside arraycopy, which is swallowed and copies
     * nothing.
     */
    public static void readRecord(int index, byte[] buf, int offset) {
        if (index < 0 || buf == null || offset >= buf.length) {
            return;
        }

        byte[] data = readRecord(index);
        try {
            System.arraycopy(data, 0, buf, offset, data.length);
        } catch (Exception e) {
        }
    }

    public static synchronized boolean appendStore(int index, byte[] record) {
        if (index < 0 || record == null) {
            return false;
        }

        // An empty array gives offset 0 and len 0, which the next method rejects with false.
        return appendStore(index, record, 0, record.length);
    }

    public static synchronized boolean appendStore(int index, byte[] record,
            int offset, int len) {
        if (index < 0 || record == null || offset >= len) {
            return false;
        }

        if (L.DEBUG) {
            L.d(mTag, "RECORD [" + index + "]: append data " + len + " bytes");
        }

        FileOutputStream fos = null;
        try {
            Activity app = Main.getInstance();
            fos = app
                    .openFileOutput(RMSNAME + index, Context.MODE_APPEND);
            fos.write(record, offset, len);
            fos.flush();
            return true;
        } catch (Exception e) {
            if (L.ERROR) {
                L.e(mTag, "RECORD [" + index + "]: exception in appending data",
                        e);
            }
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
