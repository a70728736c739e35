package q9;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads the byte order mark: EF BB BF is UTF-8, FE FF or FF FE is UTF-16 (whose decoder reads
 * the mark itself).
 */
public class UnicodeDetector implements CharsetDetectorProxy.Detector {
    private static final UnicodeDetector INSTANCE = new UnicodeDetector();

    public static UnicodeDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public Charset detect(byte[] data, int length, boolean complete) {
        // & 0xFF turns each signed byte into 0 to 255 so it compares with the hex values. The
        // length checks stop short data from indexing past its end.
        if (length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            return StandardCharsets.UTF_8;
        }
        if (length >= 2) {
            int b0 = data[0] & 0xFF, b1 = data[1] & 0xFF;
            if ((b0 == 0xFE && b1 == 0xFF) || (b0 == 0xFF && b1 == 0xFE)) {
                // Plain UTF_16, not LE or BE, so the decoder takes the order from the mark.
                return StandardCharsets.UTF_16;
            }
        }
        return null;
    }
}
