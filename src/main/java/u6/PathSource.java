package u6;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import app.lyric.LyricCharsetDetector;
import source.LyricSource;

/**
 * A lyric file, read in the charset detected from its bytes; a leading byte order mark is
 * skipped so the first line parses like the others.
 */
public class PathSource implements LyricSource {
    private final String path;

    public PathSource(String path) {
        this.path = path;
    }

    @Override
    public BufferedReader openReader() throws IOException {
        String charset = LyricCharsetDetector.detectCharset(path);
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset));
        // The mark lets the first character be put back when it is not a byte order mark; an empty
        // file reads -1 and is reset too.
        reader.mark(1);
        if (reader.read() != '\uFEFF') {
            reader.reset();
        }
        return reader;
    }
}
