/*
 * Parses LRC text into LyricLine entries sorted by time. Metadata tags are skipped and an offset
 * tag is remembered. Lines opening with time tags become one entry per tag; other lines are
 * appended to the last timed entry, or gathered as untimed text before any timed entry exists. The
 * untimed text is then added at time -1, the offset is subtracted, entries are sorted, and entries
 * with equal times are merged. The status is 0 when some time is positive, 5 when none is, 4 for
 * empty input, and 3 when reading fails.
 */
package app.lyric2;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import text.NumberParser;

import util.AppConfig;
import util.MusicUtil;
import util.IoUtil;

import lyric.LyricLine;

import source.LyricSource;

public class LrcParser implements LyricParser {
    /**
     * Returns the index of ch in [start, min(max, length)), or -1. A max of -1, as when ']' is
     * missing, gives an empty range.
     */
    private int indexOfChar(char ch, String s, int start, int max) {
        max = Math.min(max, s.length());
        for (int i = start; i < max; i++) {
            if (ch == s.charAt(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Quick pre-check: '[' then a digit, at least as long as "[00:00". The full parse makes the
     * final decision.
     */
    private boolean isTimeTag(String s) {
        return s.length() >= 7 /*[00:00*/ &&
                s.charAt(0) == '[' &&
                NumberParser.digitValue(s.charAt(1)) != -1;
    }

    /**
     * Matches these tags anywhere in the line, not only at its start.
     */
    private boolean isMetaTag(String s) {
        return s.contains("[ti:") ||
                s.contains("[ar:") ||
                s.contains("[al:") ||
                s.contains("[by:");
    }

    private boolean isOffsetTag(String s) {
        return s.startsWith("[offset:");
    }

    /**
     * Parses leading tags such as "[00:12.34][01:05.6]text" into one entry per tag, all sharing
     * the text after the last tag. Returns false when no tag produced a time. out is cleared first
     * so the caller can reuse one list.
     */
    private boolean parseTimedLines(List<LyricLine> out, String s) {
        out.clear();
        int max = s.length();
        int i = 0;
        try {
            while (i < max && '[' == s.charAt(i)) {
                int j = indexOfChar(']', s, i, max);
                int colonIndex = indexOfChar(':', s, i, j);
                int dotIndex = indexOfChar('.', s, i, j);
                // A tag without a colon adds no entry, but it is still stepped over.
                if (colonIndex == -1) {
                    //无效
                } else if (dotIndex == -1) {
                    // For example, "[02:07]" gives 2*60000 + 7*1000 = 127000 ms.
                    int minute = NumberParser.parseInt(s.substring(i + 1, colonIndex));
                    int second = NumberParser.parseInt(s.substring(colonIndex + 1, j));
                    if (minute >= 0 && second >= 0) {
                        out.add(new LyricLine(minute * 1000L * 60 + second * 1000L));
                    }
                } else {
                    String minutePart = s.substring(i + 1, colonIndex);
                    String secondPart = s.substring(colonIndex + 1, dotIndex);
                    String millisecondPart = s.substring(dotIndex + 1, j);
                    int minute = NumberParser.parseInt(minutePart);
                    int second = NumberParser.parseInt(secondPart);
                    int millisecond = NumberParser.parseInt(millisecondPart);
                    if (minute >= 0 && second >= 0 && millisecond >= 0) {
                        long time = minute * 1000L * 60 + second * 1000L;
                        // The fraction is scaled by its digit count: "[01:02.5]" gives 62500,
                        // ".34" adds 340 and ".345" adds 345. Four or more digits add nothing.
                        if (millisecondPart.length() == 1) {
                            time += millisecond * 100L;
                        } else if (millisecondPart.length() == 2) {
                            time += millisecond * 10L;
                        } else if (millisecondPart.length() == 3) {
                            time += millisecond;
                        }
                        out.add(new LyricLine(time));
                    }
                }
                // Moves past ']'. If none was found, j is -1, so only one character is skipped and
                // the loop ends unless that character is '['.
                i = Math.max(i + 1, j + 1);
            }
        } catch (Exception e) {
            AppConfig.logException(getClass().getSimpleName(), e);
        }
        if (!out.isEmpty()) {
            // The text after the tags is empty when the line ends in a tag.
            String info = i < max ? s.substring(i) : "";
            for (LyricLine line : out) {
                line.setText(info);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the number between "[offset:" and ']', or -1 when there is no closing bracket.
     */
    private int parseOffset(String s) {
        int max = s.length();
        int j = indexOfChar(']', s, "[offset:".length(), max);
        if (j >= 0) {
            String offset = s.substring("[offset:".length(), j);
            return NumberParser.parseInt(offset);
        }
        return -1;
    }

    @Override
    public ParseResult parse(LyricSource source) {
        BufferedReader reader = null;
        try {
            // The reader is closed in finally; any failure yields status 3 with no list.
            reader = source.openReader();
            return parseReader(reader);
        } catch (Exception e) {
            AppConfig.logException(getClass().getSimpleName(), e);
        } finally {
            IoUtil.close(reader);
        }
        return new ParseResult(3);
    }

    public ParseResult parseReader(BufferedReader reader) throws IOException {
        int defaultStatus = 0;
        List<LyricLine> lateDecodedLyricList = new ArrayList<>();
        List<LyricLine> links = new ArrayList<>();
        StringBuilder rawLyric = new StringBuilder();
        int offset = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            if (line.length() > 512) {
                // Lines over 512 characters are cut to 512 and marked with " ...".
                line = line.substring(0, 512) + " ...";
            }
            if (isMetaTag(line)) {
                continue;
            }
            if (isOffsetTag(line)) {
                // A later offset tag replaces an earlier one.
                offset = parseOffset(line);
                continue;
            }
            // links is the scratch list refilled by parseTimedLines; its entries are copied out
            // before the next call clears it.
            if (isTimeTag(line) && parseTimedLines(links, line)) {
                lateDecodedLyricList.addAll(links);
            } else if (!lateDecodedLyricList.isEmpty()) {
                // A line without a time tag continues the most recent timed entry on a new line.
                LyricLine lrcEntry = lateDecodedLyricList.get(lateDecodedLyricList.size() - 1);
                String info = lrcEntry.getText();
                lrcEntry.setText(info + "\n" + line);
            } else {
                rawLyric.append(line).append("\n");
            }
        }

        if (lateDecodedLyricList.isEmpty() && TextUtils.isEmpty(rawLyric.toString())) {
            return new ParseResult(4);
        }

        // Untimed text is kept as an entry at -1 so it sorts first; this text may be empty.
        lateDecodedLyricList.add(new LyricLine(-1, rawLyric.toString()));
        // A -1 offset, including parseOffset's missing-bracket result, changes nothing. Otherwise
        // the offset is subtracted, so an offset of 500 moves 62500 to 62000; the -1 entry shifts
        // too.
        if (offset != 0 && offset != -1) {
            for (LyricLine lrcEntry : lateDecodedLyricList) {
                lrcEntry.setTime(lrcEntry.getTime() - offset);
            }
        }

        // Ascending time order, with the difference cast to int.
        Collections.sort(lateDecodedLyricList, (l1, l2) -> (int) (l1.getTime() - l2.getTime()));
        // links is reused from here as the output list.
        links.clear();
        LyricLine last = null;
        long maxTimestamp = 0;
        for (LyricLine lrcEntry : lateDecodedLyricList) {
            if (maxTimestamp < lrcEntry.getTime()) {
                maxTimestamp = lrcEntry.getTime();
            }
            // Entries with equal times merge into one, their texts joined by newlines.
            if (last != null && last.getTime() == lrcEntry.getTime()) {
                last.setText(last.getText() + "\n" + lrcEntry.getText());
            } else {
                // If the output holds only one entry and its text is blank, such as empty untimed
                // text at -1, that entry is dropped when the next distinct time arrives.
                if (links.size() == 1 && MusicUtil.isBlank(links.get(0).getText())) {
                    links.clear();
                }
                links.add(lrcEntry);
                last = lrcEntry;
            }
        }
        // Status 5 when no time is above 0; a plain-text file, for example, gives a single entry
        // at -1.
        return new ParseResult(maxTimestamp > 0 ? defaultStatus : 5, links);
    }
}
