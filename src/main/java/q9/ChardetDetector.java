package q9;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Tells multi-byte text apart: bytes that decode cleanly as UTF-8 are UTF-8, else bytes that
 * decode cleanly as GBK are GBK. Pure ASCII and data with zero bytes (UTF-16) are left to the
 * other detectors.
 */
public class ChardetDetector implements CharsetDetectorProxy.Detector {
    private static final ChardetDetector INSTANCE = new ChardetDetector();

    public static ChardetDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public Charset detect(byte[] data, int length, boolean complete) {
        boolean high = false;
        for (int i = 0; i < length; i++) {
            // Any zero byte hands the data to the other detectors.
            if (data[i] == 0) {
                return null;
            }
            // A negative byte is 0x80 or above. Without one, the data is plain ASCII and left to
            // AsciiDetector.
            high |= data[i] < 0;
        }
        if (!high) {
            return null;
        }
        // UTF-8 is tried first, so it wins whenever both charsets decode cleanly.
        if (decodes(StandardCharsets.UTF_8, data, length, complete)) {
            return StandardCharsets.UTF_8;
        }
        Charset gbk = Charset.forName("GBK");
        return decodes(gbk, data, length, complete) ? gbk : null;
    }

    private static boolean decodes(Charset charset, byte[] data, int length, boolean complete) {
        CharsetDecoder decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        // length + 1 chars is enough: each byte yields at most one char in UTF-8 and GBK, so the
        // decode never stops on a full buffer.
        CharBuffer out = CharBuffer.allocate(length + 1);
        // With complete true, a sequence cut at the very end counts as malformed.
        CoderResult result = decoder.decode(ByteBuffer.wrap(data, 0, length), out, complete);
        // A sequence cut at the end of incomplete data is not an error (underflow).
        return !result.isError();
    }
}
