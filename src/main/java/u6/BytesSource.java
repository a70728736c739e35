package u6;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import source.LyricSource;

/**
 * A lyric held as bytes in memory, read with the given charset.
 */
public class BytesSource implements LyricSource {
    private final byte[] data;
    private final String charset;

    public BytesSource(byte[] data, String charset) {
        this.data = data;
        this.charset = charset;
    }

    @Override
    public BufferedReader openReader() throws IOException {
        // Each call starts a new reader at the first byte, so the lyric can be read again; an
        // unknown charset name fails here.
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), charset));
    }
}
