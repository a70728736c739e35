package q9;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks its detectors in the order they were added about the first bytes of a file; the first
 * charset one of them names is the answer, null when none knows.
 */
public class CharsetDetectorProxy {
    /** Bytes read for the detection; lyric files are mostly far smaller. */
    static final int MAX_LENGTH = 64 * 1024;

    private static final CharsetDetectorProxy INSTANCE = new CharsetDetectorProxy();

    /**
     * One way to tell a charset from bytes. complete is false when the data was cut at
     * MAX_LENGTH, so a character may be cut at its end.
     */
    public interface Detector {
        Charset detect(byte[] data, int length, boolean complete);
    }

    private final List<Detector> detectors = new ArrayList<>();

    public static CharsetDetectorProxy getInstance() {
        return INSTANCE;
    }

    public void add(Detector detector) {
        detectors.add(detector);
    }

    public Charset detectCharset(URL url) throws IOException {
        // One 64 KiB (65536-byte) buffer per call, filled until full or until the stream ends.
        byte[] data = new byte[MAX_LENGTH];
        int length = 0;
        boolean complete = false;
        try (InputStream in = url.openStream()) {
            // read may return fewer bytes than asked for, so it loops until the buffer is full or
            // read gives -1.
            while (length < data.length) {
                int n = in.read(data, length, data.length - length);
                if (n < 0) {
                    // complete is set only when end of stream is seen. A file of exactly 65536
                    // bytes fills the buffer first and stays incomplete.
                    complete = true;
                    break;
                }
                length += n;
            }
        }
        // Detectors are asked in the order they were added.
        for (Detector detector : detectors) {
            Charset charset = detector.detect(data, length, complete);
            if (charset != null) {
                return charset;
            }
        }
        // Also null when no detector was ever added.
        return null;
    }
}
