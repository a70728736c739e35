/*
 * Scans at most the first 1024 bytes for a declared encoding. It returns that charset when Java
 * knows the name. A missing or unknown name gives null, so the proxy goes on to its next detector.
 */
package q9;

import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a charset the text declares itself, as an XML encoding="..." or an HTML charset=...;
 * verbose logs what it found.
 */
public class ParsingDetector implements CharsetDetectorProxy.Detector {
    private static final Pattern DECLARATION =
            Pattern.compile("(?i)(?:encoding|charset)\\s*=\\s*[\"']?([A-Za-z0-9._:\\-]+)");

    private final boolean verbose;

    public ParsingDetector(boolean verbose) {
        this.verbose = verbose;
    }

    @Override
    public Charset detect(byte[] data, int length, boolean complete) {
        // ISO-8859-1 maps each byte to exactly one char, so any bytes decode and an ASCII
        // declaration reads as written.
        Matcher matcher = DECLARATION.matcher(new String(data, 0, Math.min(length, 1024), StandardCharsets.ISO_8859_1));
        if (matcher.find()) {
            String name = matcher.group(1);
            if (verbose) {
                Log.i("ParsingDetector", "declared charset: " + name);
            }
            try {
                // A name that is illegal or unsupported makes forName throw, which is caught
                // below.
                return Charset.forName(name);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
