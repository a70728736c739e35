package com.lb.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream as text in charset (UTF-8 when null); the stream is closed.
 */
public class StreamUtil {

    public static String readString(InputStream in, String charset) throws IOException {
        // Taking in into the try block closes the caller's stream on every path, including a
        // failed read.
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            // Stops at -1, the end of the stream; read gives 0 only for an empty buffer, and this
            // one holds 8192 bytes.
            for (int n = input.read(buffer); n > 0; n = input.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // An unsupported charset name throws UnsupportedEncodingException, an IOException.
            return out.toString(charset == null ? "UTF-8" : charset);
        }
    }
}
