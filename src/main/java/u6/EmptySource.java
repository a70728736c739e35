package u6;

import java.io.BufferedReader;
import java.io.StringReader;

import source.LyricSource;

/**
 * The source of a result that has only a state: no text.
 */
public class EmptySource implements LyricSource {
    @Override
    public BufferedReader openReader() {
        // The reader holds no lines: its first readLine returns null.
        return new BufferedReader(new StringReader(""));
    }
}
