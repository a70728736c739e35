/*
 * Builds LyricResult objects in two ways. From text, a file path or bytes, each is wrapped in a
 * matching source and parsed by a new LrcParser, whose status and lyrics are stored on the result;
 * otherwise an empty-source result carries only a state. buildHighlightedText reads a result's
 * source back as text and colours its time tags.
 */
package app.lyric;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import j6.LyricData;

import util.AppConfig;
import util.AppContext;
import util.IoUtil;
import util.MusicPathUtil;
import com.lb.library.NetworkUtil;

import app.lyric2.LrcParser;
import app.lyric2.ParseResult;

import u5.LyricResult;

import u6.BytesSource;
import u6.EmptySource;
import u6.PathSource;
import u6.TextSource;

public abstract class LyricUtils {

    public static LyricResult createWithState(int state) {
        LyricResult result = new LyricResult(new EmptySource());
        result.setResult(state, null);
        return result;
    }

    /**
     * 给歌词文中的时间标签加上颜色
     *
     * @param color 时间标签颜色
     * @return 加色后的富文本，读取失败时返回 null
     */
    public static CharSequence buildHighlightedText(LyricResult result, int color) {
        BufferedReader reader = null;
        try {
            reader = result.getSource().openReader();
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Long lines are cut to 512 characters plus " ..."; every line, the last one
                // included, ends with a newline.
                if (line.length() > 512) {
                    line = line.substring(0, 512) + " ...";
                }
                builder.append(line).append("\n");
            }
            String lyricText = builder.toString();
            SpannableStringBuilder styledText = new SpannableStringBuilder(lyricText);

            // Matches tags such as "[1:05]" or "[01:23.45]": one to three minute digits, exactly
            // two second digits and an optional fraction of one to three digits; "[01:5]" is not
            // matched.
            Matcher matcher = Pattern.compile("\\[\\d{1,3}:\\d{2}(\\.\\d{1,3})?]").matcher(lyricText);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                styledText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return styledText;
        } catch (IOException e) {
            AppConfig.logError("IOUtil", e);
        } finally {
            IoUtil.closeQuietly(reader);
        }
        // Only reached after an IOException; the reader is closed in every case.
        return null;
    }

    public static LyricResult loadFromText(LyricData data) {
        if (TextUtils.isEmpty((CharSequence) data.content)) {
            // Null or empty content yields state 3 when a network is connected and state 2
            // otherwise, without parsing.
            return NetworkUtil.isConnected(AppContext.getInstance().getContext()) ? createWithState(3)
                    : createWithState(2);
        }
        LyricResult lyricResult = new LyricResult(new TextSource((String) data.content));
        ParseResult parseResult = new LrcParser().parse(lyricResult.getSource());
        lyricResult.setResult(parseResult.getStatus(), parseResult.getLyrics());
        return lyricResult;
    }

    public static LyricResult loadFromPath(String path) {
        if (!MusicPathUtil.isFileExists(path)) {
            // A missing file yields state 3 without parsing.
            return createWithState(3);
        }
        LyricResult lyricResult = new LyricResult(new PathSource(path));
        ParseResult parseResult = new LrcParser().parse(lyricResult.getSource());
        lyricResult.setResult(parseResult.getStatus(), parseResult.getLyrics());
        return lyricResult;
    }

    public static LyricResult loadFromBytes(byte[] data, String charset) {
        LyricResult lyricResult = new LyricResult(new BytesSource(data, charset));
        ParseResult parseResult = new LrcParser().parse(lyricResult.getSource());
        lyricResult.setResult(parseResult.getStatus(), parseResult.getLyrics());
        return lyricResult;
    }

}
