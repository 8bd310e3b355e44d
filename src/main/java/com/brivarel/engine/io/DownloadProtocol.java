package com.brivarel.engine.io;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.io.core.IOResponse;
import com.brivarel.platform.Settings;
import com.brivarel.util.File;
import com.brivarel.util.L;
import com.brivarel.util.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * DownloadProtocol download file from http:// through HTTP. 
 */
public class DownloadProtocol extends HttpProtocol {
    /** Identifies the Log Tag of the class. */
    private static final String mTag = "DownloadProtocol";

    /** The apk file Type. */
    private static final String TYPE_APK = "application/vnd.android.package-archive";

    // ============================================
    // Var definition for Generating a File Name
    // ============================================
    /** The mLastFileName name of the Last Downloaded File. */
    private static String mLastFileName = "";

    /** The mFileNameOffset of the File Number (N=0,1,2,...). i.e. xxxxxN.apk. */
    private static int mFileNameOffset = 0;

    /** The directory name of the downloaded File. */
    private static String mDirName = Settings.getFileUrl();

    /**
     * overloaded the handleRequest method.
     *
     * @param task for the current download task.
     *
     * @return a IOResponse for the user.
     */
    public IOResponse handleRequest(IOTask task) {
        String url = (String) task.getData();
        url = url.substring("download://".length());
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;
        task.setData(url);
        task.setMonitor(true);
        return super.handleRequest(task);
    }

    /**
     * Override the download() method to write the data to a file
     * instead of memory, and to report download progress.
     * <p>
     * It reads data from the InputStream and opens a file for
     * writing.
     * <p>
     * It also can report download progress to its caller
     * or owner (specified by the owner field in IOTask)
     * <p>
     * Reading stops once the downloaded size reaches the Content Length.
     *
     * @param response for the answer.
     *
     * @return the read buffer, or null if canceled or the file could not be opened.
     *
     * @exception Exception for any exceptions.
     */
    protected byte[] download(HttpResponse response) throws Exception {
        OutputStream bout=null;
        IOTask task = response.getTask();
        String contentType = response.getContentType();
        byte[] buf = null;
        if (task != null) {
            try {
                InputStream in = response.getInputStream();
                int length = response.getContentLength();

                // ================================
                // Getting FileConnection Storage
                // ================================
                Object fc = openFileConnection(task, contentType);
                if (fc != null) {
                    task.setFileHandler(fc);

                    // Flushing happens only after more than 4096 bytes are pending. Subtracting
                    // 4096 rather than zeroing keeps any excess counted for the next flush.
                    int flushSize = 4096;
                    int readSize = 0;
                    buf = new byte[4096];
                    bout = File.openOutputStream(fc);
                    // Starts from the size already stored on the task, so a reused task keeps
                    // counting from its earlier total.
                    int downloaded = task.getCurDataSize();
                    int unflushed = 0;
                    while ((readSize = in.read(buf)) > -1) {
                        // A length of -1 means the size is unknown and reading goes on to end of
                        // stream. Otherwise reading stops once the known length is reached.
                        if (( length == -1 ) || ( downloaded < length )) {
                            // ===============================
                            // Operating File and Monitoring
                            // ===============================

                            // Check if the task has been canceled
                            if (task.isCanceled()) {
                                // A cancelled download returns null, which tells the caller it was
                                // cancelled apart from a normal finish.
                                buf = null;
                                break;
                            }

                            bout.write(buf,0, readSize);
                            downloaded += readSize;
                            unflushed += readSize;
                            task.setCurDataSize(downloaded);

                            if (task.isMonitored() && task.getOwner() != null) {
                                int percent = calcPercent(task, length);
                                doCallBack(task, percent, 1);
                            }

                            if (task.getFileHandler() != null && unflushed > flushSize) {
                                bout.flush();
                                unflushed -= flushSize;
                            }
                        } else {
                            break;
                        }
                    }

                    // Only one read that overshoots the length gets through the check above, so
                    // this logs that overshoot and nothing more.
                    if (length > -1 && task.getCurDataSize() > length) {
                        if (L.WARN) {
                            L.w(mTag, "Got more Bytes than Content-Length, " +
                                    "while loading " + task.getData() + ", " +
                                    "[Content-Length=" + length + ", " +
                                    "Downloaded=" + downloaded + "]");
                        }
                    }
                } else {
                    response.setErrMessage("Failed to Open File for Downloading");
                }
            } finally {
                try {
                    // bout is still null when no file could be opened, so close() throws here and
                    // that exception is swallowed on purpose.
                    bout.close();
                } catch(Exception e) {

                }
            }
        }
        return buf;
    }

    /**
     * Make the connection use the somewhere other than memory.
     *
     * @param task for the task
     * @param contentType for the application type
     *
     * @return a connection for writing the file.
     */
    private Object openFileConnection(IOTask task, String contentType) {
        Object conn = task.getFileHandler();
        String url = (String) task.getData();
        Object fc = null;
        if (conn == null) {
            String fname;
            // APK files get a generated name; anything else takes its file name from the URL. A
            // null contentType would throw here.
            if (contentType.equals(TYPE_APK)) {
                fname = generateDownloadFileName(url);
            } else {
                fname = StringUtil.getUrlFile(url);
            }
            if (mDirName != null && !fname.startsWith(mDirName))
                fname = mDirName + fname;
            File.createDir(mDirName);
            fc = File.openFile(fname, false);
            if (fc != null) {
                // OP_UPDATEURL hands the opened file name to the task owner on a separate Task object.
                doCallBack(new Task(task.getElement(),
                        File.getFileName(fc), null, null, task.getOwner()),
                        null, IEvent.OP_UPDATEURL);
            }
        } else {
            // A file handler already set on the task is reused, and no new file is created.
            fc = conn;
        }

        return fc;
    }

    /**
     * Calculating Downloading Progress
     *
     * @param task for the determines the amount of data in the task buffer.
     * @param total for calculating downloading percent.
     *
     * @return the downloading percent.
     */
    private int calcPercent(IOTask task, int total) {
        int count = task.getCurDataSize();

        // With an unknown total the percentage has to be estimated. Past 2,048,000 bytes the total
        // is taken as count + 300000; for example 3,000,000 bytes read gives 3,000,000 /
        // 3,300,000, about 90%. Below that threshold the total stays negative and the result is 0.
        if (total < 0) {
            if (!task.isComplete()) {
                if (count > (2048 * 1000))
                    total = count + 300000;
            } else {
                total = count;
            }
        }

        int percent = 0;
        if (count > 0 && total != 0) {
            // count * 100 overflows an int once count passes about 21 MB.
            percent = (count * 100) / total;
        }

        // Capped because the count can run past the reported length.
        if (percent > 100) percent = 100;
        return percent;
    }

    /**
     * Generate the name of downloaded apk file. The name is used to
     * store the file.
     *
     * @param url for the file.
     *
     * @return the download file name.
     */
    private String generateDownloadFileName(String url) {
        // The URL hash plus the current time, masked to 40 bits, gives a hex name of at most 10
        // digits.
        long h = url.hashCode() + System.currentTimeMillis();
        h = h & 0xFFFFFFFFFFL;
        String fname = Long.toHexString(h);
        // If the same name comes up twice in a row, a counter is added to keep the names apart.
        // The counter is static and not synchronized.
        if (fname.equals(mLastFileName)) {
            fname = fname + mFileNameOffset;
            mFileNameOffset++;
        } else {
            mLastFileName = fname;
            mFileNameOffset = 0;
        }
        fname = mDirName + fname + ".apk";
        return fname;
    }


    /*
     * Helper method for calling back the client when some
     * events happen.
     */
    private void doCallBack(Task task, Object param, int event) {
        if (task != null) {
            task.setParameter(param);
            task.callback(IEvent.IO, event);
        }
    }
}
