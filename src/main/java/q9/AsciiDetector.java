/*
 * A singleton detector that names US-ASCII when every inspected byte lies from 1 to 127; with
 * length 0 it also names US-ASCII.
 */
package q9;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text of 7-bit bytes only (no zero bytes) is US-ASCII.
 */
public class AsciiDetector implements CharsetDetectorProxy.Detector {
    private static final AsciiDetector INSTANCE = new AsciiDetector();

    public static AsciiDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public Charset detect(byte[] data, int length, boolean complete) {
        for (int i = 0; i < length; i++) {
            // Java bytes are signed, so 0x80 to 0xFF read as negative here.
            if (data[i] <= 0) {
                return null;
            }
        }
        return StandardCharsets.US_ASCII;
    }
}
