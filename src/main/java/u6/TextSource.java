/*
 * Serves a lyric kept as a string; each openReader call starts a new reader at the first
 * character, so the text can be read again.
 */
package u6;

import java.io.BufferedReader;
import java.io.StringReader;

import source.LyricSource;

/**
 * A lyric held as text in memory.
 */
public class TextSource implements LyricSource {
    private final String text;

    public TextSource(String text) {
        this.text = text;
    }

    @Override
    public BufferedReader openReader() {
        return new BufferedReader(new StringReader(text));
    }
}
