package util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and readers, ignoring failures on close.
 */
public class IoUtil {

    /**
     * Null is accepted and ignored, so this fits finally blocks where the stream may never have
     * opened.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do once the stream is being discarded
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }
}
