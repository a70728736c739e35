package com.prisario.music.model.lrc;

import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines LrcView draws. prepare breaks each line into pieces that fit the width, joined by
 * "\n", which the view draws one under the other.
 */
public class LrcLyrics {
    private final List<Long> times = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    boolean prepared;

    public synchronized void setLyrics(LrcLine first) {
        times.clear();
        texts.clear();
        lines.clear();
        for (LrcLine line = first; line != null; line = line.next) {
            times.add(line.time);
            // Null text becomes an empty line, so times and texts keep the same length and index.
            texts.add(line.text == null ? "" : line.text);
        }
        // Until prepare runs, lines are the unwrapped texts.
        lines.addAll(texts);
        prepared = false;
    }

    public synchronized boolean isEmpty() {
        return times.isEmpty();
    }

    public synchronized int getLineCount() {
        return lines.size();
    }

    public synchronized String getLine(int index) {
        return lines.get(index);
    }

    /** -1 without lines; else the last line started at the time, the first line before it. */
    public synchronized int findLineIndex(long time) {
        if (times.isEmpty()) {
            return -1;
        }
        int index = 0;
        // Times are taken as ascending. A time before the first line still gives 0. With times 0,
        // 5000 and 9000, time 6000 gives 1.
        for (int i = 1; i < times.size() && times.get(i) <= time; i++) {
            index = i;
        }
        return index;
    }

    /** Wraps the lines to the width with the paint; nothing happens before the width is known. */
    public synchronized void prepare(TextPaint paint, int width) {
        // Before layout the width is 0. The lines then stay unwrapped and prepared stays false, so
        // a later call wraps them.
        if (width <= 0) {
            return;
        }
        lines.clear();
        for (String text : texts) {
            StringBuilder wrapped = new StringBuilder();
            for (String part : text.split("\n")) {
                int start = 0;
                do {
                    // At least one character goes in each piece, so a width narrower than one
                    // character still moves on.
                    int count = Math.max(1, paint.breakText(part, start, part.length(), true, width, null));
                    if (wrapped.length() > 0) {
                        wrapped.append('\n');
                    }
                    wrapped.append(part, start, Math.min(part.length(), start + count));
                    start += count;
                } while (start < part.length());
            }
            lines.add(wrapped.toString());
        }
        prepared = true;
    }
}
