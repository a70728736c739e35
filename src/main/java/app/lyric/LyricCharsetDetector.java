/*
 * Guesses the charset name of a lyric file through a shared detector proxy, which a static block
 * fills with four detectors, and falls back to "UTF-8".
 */
package app.lyric;

import java.net.URL;
import java.nio.charset.Charset;

import q9.AsciiDetector;
import q9.ChardetDetector;
import q9.CharsetDetectorProxy;
import q9.ParsingDetector;
import q9.UnicodeDetector;

public abstract class LyricCharsetDetector {

    private static final CharsetDetectorProxy detector = CharsetDetectorProxy.getInstance();

    static {
        detector.add(ChardetDetector.getInstance());
        detector.add(AsciiDetector.getInstance());
        detector.add(new ParsingDetector(false));
        detector.add(UnicodeDetector.getInstance());
    }

    public static String detectCharset(String filePath) {
        try {
            // The path is turned into a file URL; if detection returns null or throws, the stack
            // trace is printed and "UTF-8" is returned.
            Charset charset = detector.detectCharset(new URL("file://" + filePath));
            if (charset != null)
                return charset.name();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UTF-8";
    }

}
