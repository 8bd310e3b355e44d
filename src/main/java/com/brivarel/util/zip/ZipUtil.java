/*
 * Compresses byte arrays and decompresses them again, all in memory. The type picks the stream:
 * NONE returns a copy of the input, ZLIB uses the deflate streams, and any other value uses gzip.
 * The one-argument forms pass GZIP. Data must be decompressed with the type it was compressed
 * with, since a gzip reader rejects zlib data with an IOException.
 */
package com.brivarel.util.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Compression through java.util.zip. The type is the compress type that cache entries record:
 * NONE (0) keeps the bytes, ZLIB (2) is deflate with a zlib header, anything else gzip.
 */
public class ZipUtil {

    public static final int NONE = 0;
    public static final int GZIP = 1;
    public static final int ZLIB = 2;

    public static byte[] compress(byte[] src) throws IOException {
        return compress(src, GZIP);
    }

    public static byte[] compress(byte[] src, int type) throws IOException {
        if (type == NONE) {
            // A copy, so the caller can change the result without touching src.
            return src.clone();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        OutputStream out = type == ZLIB ? new DeflaterOutputStream(bos) : new GZIPOutputStream(bos);
        out.write(src);
        // Closing finishes the stream and writes its trailer; reading bos before this would give
        // cut-off data.
        out.close();
        return bos.toByteArray();
    }

    public static byte[] decompress(byte[] src) throws IOException {
        return decompress(src, GZIP);
    }

    public static byte[] decompress(byte[] src, int type) throws IOException {
        if (type == NONE) {
            return src.clone();
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(src);
        InputStream in = type == ZLIB ? new InflaterInputStream(bis) : new GZIPInputStream(bis);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // The loop ends when read returns -1 at the end of the stream; empty compressed input
        // gives an empty array.
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }
}
