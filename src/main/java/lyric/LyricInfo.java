package lyric;

/**
 * What a lyric view tells about the lyric it shows: the status of its loading (0 timed lines,
 * 5 text without time tags, other values no lyric).
 */
public interface LyricInfo {
    int getStatus();
}
