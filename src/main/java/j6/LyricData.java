package j6;

/**
 * Lyric text handed over in memory (LyricUtils.loadFromText); content is null when there was
 * none.
 */
public class LyricData {
    public Object content;
}
