package app.lyric2;

import source.LyricSource;

/**
 * Turns a lyric source into a ParseResult holding a status and lines.
 */
public interface LyricParser {
    ParseResult parse(LyricSource source);
}
