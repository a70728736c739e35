package source;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Where a lyric's text comes from; every call opens a new reader from the start.
 */
public interface LyricSource {
    /**
     * Each call gives a fresh reader positioned at the first line; the caller closes it.
     */
    BufferedReader openReader() throws IOException;
}
