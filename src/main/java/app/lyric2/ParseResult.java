/*
 * Holds a parse status code and the lyric lines in final fields. The lyrics are null when built
 * with the status-only constructor, which LrcParser uses for failures.
 */
package app.lyric2;

import java.util.List;

import lyric.LyricLine;

public class ParseResult {

    private final int status;
    private final List<LyricLine> lyrics;

    public ParseResult(int status) {
        this.status = status;
        this.lyrics = null;
    }

    public int getStatus() {
        return status;
    }

    public List<LyricLine> getLyrics() {
        return lyrics;
    }

    public ParseResult(int status, List<LyricLine> lyrics) {
        this.status = status;
        this.lyrics = lyrics;
    }
}
