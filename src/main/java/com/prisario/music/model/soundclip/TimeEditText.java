package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

/**
 * A field for a time of the form "mm:ss.ss". The typed time is taken when the field loses focus
 * or the keyboard's done key is pressed: clamped between the minimum and maximum time, it goes to
 * the listener.
 */
public class TimeEditText extends AppCompatEditText {
    public interface Listener {
        void onInputTimeChanged(TimeEditText editText, String text, int milliseconds);
    }

    private Listener listener;
    private int minTime;
    private int maxTime = Integer.MAX_VALUE;

    public TimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setSingleLine(true);
        setOnEditorActionListener((v, actionId, event) -> {
            commitInput();
            // Returning false keeps the default done handling, which hides the keyboard. Done
            // followed by focus loss can send the same time to the listener twice.
            return false;
        });
    }

    /** 61230 gives "01:01.23". */
    public static String formatTime(int milliseconds) {
        // Truncated to hundredths: 61239 also gives "01:01.23". Minutes are not capped, so 3600000
        // gives "60:00.00".
        int hundredths = milliseconds / 10;
        return String.format(Locale.US, "%02d:%02d.%02d", hundredths / 6000, hundredths / 100 % 60, hundredths % 100);
    }

    /** "mm:ss.ss", "mm:ss" or plain seconds; -1 when the text is no time. */
    public static int parseTime(String text) {
        try {
            String[] parts = text.trim().split(":");
            // Only the first and last parts count. Empty text throws and gives -1. Example:
            // "01:01.23" gives 61230, "75.5" gives 75500.
            double seconds = Double.parseDouble(parts[parts.length - 1]);
            int minutes = parts.length > 1 ? Integer.parseInt(parts[0]) : 0;
            // Rounded so 61.23 seconds gives 61230, not 61229 from floating point.
            return (int) Math.round((minutes * 60 + seconds) * 1000);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public void setOnInputTimeChangedListener(Listener listener) {
        this.listener = listener;
    }

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    /** Takes the typed time; text that is no time counts as the minimum. */
    public void commitInput() {
        String text = getText() == null ? "" : getText().toString();
        int time = parseTime(text);
        // Any negative result, including -1 for bad text, becomes minTime, and the time is then
        // clamped to minTime..maxTime.
        time = Math.max(minTime, Math.min(maxTime, time < 0 ? minTime : time));
        if (listener != null) {
            listener.onInputTimeChanged(this, text, time);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Committed only when focus is lost, not when it is gained.
        if (!focused) {
            commitInput();
        }
    }
}
