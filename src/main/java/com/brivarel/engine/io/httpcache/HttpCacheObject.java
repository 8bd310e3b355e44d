/*
 * Represents one cached HTTP response as metadata (URL, ETag and Last-Modified validators, expiry,
 * content type and length, encoding and compression flags) plus a body file on disk. The URL
 * constructor derives a unique file name under the cache root directory; the body goes in through
 * setData and saveFile and comes back through loadFile. Metadata is serialized by generateSaveInfo
 * into mSaveInfo, which save writes out; load reads the same fields in the same order and rebuilds
 * mSaveInfo. setRequestProperties and parseHttpHeaders move the validators between this object and
 * a connection through NetConnection.
 */
package com.brivarel.engine.io.httpcache;

import com.brivarel.engine.io.NetConnection;
import com.brivarel.platform.Settings;
import com.brivarel.util.File;
import com.brivarel.util.L;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpCacheObject {

    private static final String mTag = "HttpCacheObject";

    private String mURL;
    private String mContentType;
    private int mContentLength = 0;
    private boolean mEncoded;
    private int mCompressType;
    private String mFileName;
    private byte[] mData;
    private String mETAG;
    private String mLastModified;
    private long mExpireTime;

    /**
     * Static, so shared by every instance: they remember the last generated hex name and a suffix
     * counter, letting names that collide back to back still differ.
     */
    private static String mLastFileName = "";
    private static int mFileNameOffset = 0;
    private static String mDirName = Settings.getCacheRootDir();

    /**
     * Serialized metadata from generateSaveInfo. It stays null until that call succeeds, and it is
     * not refreshed when setters change fields later.
     */
    private byte[] mSaveInfo;

    public HttpCacheObject() {
    }

    public HttpCacheObject(String url) {
        mURL = url;
        mFileName = generateCacheFileName(url);
    }

    /**
     * Adds the current millisecond time to the URL hash and keeps the low 40 bits, which gives at
     * most 10 hex digits. Example: if time plus hash is 0x105, the name is "105" and the path is
     * mDirName + "105.dat"; the next identical result gives "1050.dat", then "1051.dat". The
     * directory string is joined directly, with no separator added.
     */
    private String generateCacheFileName(String url) {
        long uniqueID = System.currentTimeMillis();
        uniqueID += url.hashCode();
        uniqueID = uniqueID & 0xffffffffffL;
        String fName = Long.toHexString(uniqueID);
        // The suffix is appended before the counter is incremented, so the first repeat gets 0.
        // Any different name resets the counter.
        if (fName.equals(mLastFileName)) {
            // switch to next
            fName += mFileNameOffset;
            mFileNameOffset ++;
        } else {
            mLastFileName = fName;
            mFileNameOffset = 0;
        }
        return mDirName + fName + ".dat";
    }

    /**
     * conditional request - add request properties
     */
    public void setRequestProperties(Object c) throws IOException {
        // Conditional headers are sent only when both validators are present. After load or
        // generateSaveInfo, absent values are stored as a single space rather than null, so this
        // check passes for them.
        if (mLastModified != null && mETAG != null) {
            NetConnection net = NetConnection.getInstance();
            net.setRequestProperty(c, "If-Modified-Since", mLastModified);
            net.setRequestProperty(c, "If-None-Match", mETAG);
        }
    }

    /**
     * E-Tag, Last-Modified
     */
    public void parseHttpHeaders(Object c) throws IOException {
        NetConnection net = NetConnection.getInstance();
        // Replaces the stored validators with the values from this response's headers.
        mLastModified = net.getHeaderField(c, "Last-Modified");
        mETAG = net.getHeaderField(c, "Etag");
    }

    public boolean isExpired() {
        // The local clock is shifted by the configured time gap before comparing. An expire time
        // that was never set (0) reads as expired whenever the adjusted time is non-negative.
        long lPresentTime = System.currentTimeMillis() + Settings.getTimeGap();
        if (lPresentTime >= mExpireTime) {
            return true;
        } else {
            return false;
        }
    }

    public void setExpireTime (long v) {
        mExpireTime = v;
    }

    /**
     * Reads fields in exactly the order generateSaveInfo writes them, so the two must change
     * together. Any read failure, such as a truncated stream, returns false and leaves the fields
     * read so far assigned. On success, mSaveInfo is rebuilt so that save can write the entry
     * back.
     */
    public boolean load(DataInputStream dis) {
        try {
            mURL = dis.readUTF();
            mETAG = dis.readUTF();
            mLastModified = dis.readUTF();
            mExpireTime = dis.readLong();
            mFileName = dis.readUTF();
            mContentType = dis.readUTF();
            mContentLength = dis.readInt();
            mEncoded = dis.readBoolean();
            mCompressType = dis.readInt();
            generateSaveInfo();
        } catch (Exception e) {
            if (L.WARN) {
                L.w(mTag, "failed to load HttpCacheObject" + e.toString());
            }
            return false;
        }
        return true;
    }

    /**
     * Writes the cached mSaveInfo bytes rather than the current fields. If mSaveInfo is null,
     * nothing is written and true is still returned.
     */
    public boolean save(DataOutputStream dos) {
        if (mSaveInfo != null) {
            try {
                dos.write(mSaveInfo, 0, mSaveInfo.length);
            } catch (Exception e) {
                if (L.ERROR) {
                    L.e(mTag, "failed to save data", e);
                }
                return false;
            }
        }
        return true;
    }

    public void generateSaveInfo() {
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            String strSpace = " ";
            // writeUTF throws on null, so each null string is replaced with a single space. The
            // field itself is changed, not just the written value.
            if (mURL == null) {
                mURL = strSpace;
            }
            dos.writeUTF(mURL);
            if (mETAG == null) {
                mETAG = strSpace;
            }
            dos.writeUTF(mETAG);
            if (mLastModified == null) {
                mLastModified = strSpace;
            }
            dos.writeUTF(mLastModified);
            dos.writeLong(mExpireTime);
            if (mFileName == null) {
                mFileName = strSpace;
            }
            dos.writeUTF(mFileName);
            if (mContentType == null) {
                mContentType = strSpace;
            }
            dos.writeUTF(mContentType);
            dos.writeInt(mContentLength);
            dos.writeBoolean(mEncoded);
            dos.writeInt(mCompressType);
            // A string longer than writeUTF's 65535-byte encoded limit throws, and the catch then
            // leaves mSaveInfo null.
            mSaveInfo = bos.toByteArray();
        } catch (Exception e) {
            if (L.ERROR) {
                L.e(mTag, "failed to generate SAVE INFO", e);
            }
            mSaveInfo = null;
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e2) {
                    // ignore
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e2) {
                    // ignore
                }
            }
        }
    }

    /**
     * Returns the whole file, or null if the file cannot be opened, if reading throws, or if the
     * byte count differs from mContentLength. Closing the stream again in finally is harmless
     * after the earlier close.
     */
    public byte[] loadFile() {
        InputStream is = null;
        Object f = null;
        byte[] bData = null;
        f = File.openFile(mFileName);
        if (f != null) {
            try {
                is = File.openInputStream(f);
                bData = File.readFile(is);
                is.close();
                if (bData != null) {
                    // Rejects partial files: with mContentLength 1024 and a 1000-byte file, the
                    // result is null.
                    if (bData.length != mContentLength) {
                        bData = null;
                    }
                }
            } catch (Exception e) {
                // ignore the exception
                bData = null;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e3) {
                    // do nothing
                } finally {
                    if (f != null) {
                        try {
                            File.closeFile(f);
                        } catch (Exception e4) {
                            // do nothing
                        }
                    }
                }
            }
        } else {
            bData = null;
        }
        return bData;
    }

    /**
     * Writes mData to the cache file. It returns false if the open or the write fails; failures
     * while closing are ignored.
     */
    public boolean saveFile() {
        OutputStream os = null;
        boolean flag = true;
        Object f = null;
        f = File.openFile(mFileName);
        if (f != null) {
            try {
                os = File.openOutputStream(f);
                File.writeFile(os, mData);
            } catch (Exception e) {
                // ignore the exception
                flag = false;
                if (L.ERROR) {
                    L.e(mTag, "exception in saving FILE", e);
                }
            } finally {
                // The body is released whether or not the write succeeded, so a second saveFile
                // without a new setData writes null.
                mData = null;
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e3) {
                    // do nothing
                } finally {
                    if (f != null) {
                        try {
                            File.closeFile(f);
                        } catch (Exception e4) {
                            // do nothing
                        }
                    }
                }
            }
        } else {
            flag = false;
        }
        return flag;
    }

    public boolean deleteFile() {
        // Only -1 from File.deleteFile counts as failure; every other value is success.
        int i = File.deleteFile(mFileName);
        if (i != -1) {
            return true;
        } else {
            return false;
        }
    }

    public String getUrl() {
        return mURL;
    }

    public void setUrl(String str) {
        mURL = str;
    }

    /**
     * Keeps mContentLength equal to the body length so that loadFile's length check matches the
     * saved file.
     */
    public void setData(byte[] data) {
        mData = data;
        if (data == null) {
            mContentLength = 0;
        } else {
            mContentLength = mData.length;
        }
    }

    public byte[] getData() {
        return mData;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String str) {
        mFileName = str;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String str) {
        mContentType = str;
    }

    public int getContentLength() {
        return mContentLength;
    }

    public void setContentLength(int length) {
        mContentLength = length;
    }

    public boolean isEncoded() {
        return mEncoded;
    }

    public void setEncoded(boolean encoded) {
        mEncoded = encoded;
    }

    public int getCompressType() {
        return mCompressType;
    }

    public void setCompressType(int compressType) {
        mCompressType = compressType;
    }

    public String toString() {
        String strInfo = "";
        strInfo += "HttpCacheObject: ContentType = " + mContentType + ", URL = " + mURL + ", " +
            "ContentLength = " + mContentLength + ", Encoded = " + mEncoded + ", CompressType = " + mCompressType +
            ", FileName = " + mFileName + ", ETAG = " + mETAG + ", LastModified = " + mLastModified +
            ", ExpireTime = " + mExpireTime;
        return strInfo;
    }

    /**
     * Drops the body and the serialized metadata. After this, save writes nothing until
     * generateSaveInfo runs again.
     */
    public void close() {
        if (mData != null) {
            mData = null;
        }
        if (mSaveInfo != null) {
            mSaveInfo = null;
        }
    }
}
