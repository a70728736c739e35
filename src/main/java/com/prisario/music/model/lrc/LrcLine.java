package com.prisario.music.model.lrc;

import java.util.List;

import lyric.LyricLine;

/**
 * A lyric line of LrcView and, through next, the lines after it: the first line stands for the
 * whole lyric.
 */
public class LrcLine {
    final long time;
    final String text;
    LrcLine next;

    public LrcLine(long time, String text) {
        this.time = time;
        this.text = text;
    }

    /** The chain of the lines, null when there are none. */
    public static LrcLine from(List<LyricLine> lines) {
        // The lines keep the list order. An empty list gives null, which LrcLyrics takes as no
        // lines at all.
        LrcLine head = null;
        LrcLine last = null;
        for (LyricLine line : lines) {
            LrcLine item = new LrcLine(line.getTime(), line.getText());
            if (last == null) {
                head = item;
            } else {
                last.next = item;
            }
            last = item;
        }
        return head;
    }
}
