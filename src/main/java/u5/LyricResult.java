package u5;

import java.util.Collections;
import java.util.List;

import lyric.LyricInfo;
import lyric.LyricLine;
import source.LyricSource;

/**
 * A loaded lyric: its source (to read the text again) and the parse outcome. States: 0 timed
 * lines, 5 text without time tags (both have lines), 2 no network, 3 no lyric found or not
 * readable, 4 empty file.
 */
public class LyricResult implements LyricInfo {
    private final LyricSource source;
    private int state;
    private List<LyricLine> lines = Collections.emptyList();

    public LyricResult(LyricSource source) {
        this.source = source;
    }

    public LyricSource getSource() {
        return source;
    }

    public void setResult(int state, List<LyricLine> lines) {
        this.state = state;
        // A null list is stored as the empty list, so getLines, hasLines and findIndex never see
        // null.
        this.lines = lines == null ? Collections.<LyricLine>emptyList() : lines;
    }

    public int getState() {
        return state;
    }

    /**
     * getType and getStatus are other names for the same state.
     */
    public int getType() {
        return getState();
    }

    @Override
    public int getStatus() {
        return getState();
    }

    /** The parsed lines, sorted by time; empty when there is no lyric. */
    public List<LyricLine> getLines() {
        return lines;
    }

    public boolean hasLines() {
        return !lines.isEmpty();
    }

    /**
     * Index of the line playing at the time: the last line that starts at or before it, -1
     * before the first line.
     */
    public int findIndex(long time) {
        int index = -1;
        // The loop stops at the first line starting after the time, which relies on the lines
        // being sorted; with lines at 0, 5000 and 9000, time 6000 gives 1.
        for (int i = 0; i < lines.size() && lines.get(i).getTime() <= time; i++) {
            index = i;
        }
        return index;
    }

    /** Text of the line playing at the time, null when none plays. */
    public String getTextAt(long time) {
        int index = findIndex(time);
        return index < 0 ? null : lines.get(index).getText();
    }
}
