package app.core;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.util.ActivityLauncher;

/**
 * Helper for right-to-left text direction alignment in RTL locales.
 */
public abstract class RtlTextHelper {

    /**
     * Sets start-aligned, right-to-left text on the given TextViews
     * when their context is right-to-left. Skipped otherwise.
     *
     * @param textViews the TextViews to align
     */
    public static void applyRtlAlignment(TextView... textViews) {
        for (TextView textView : textViews) {
            // The check is per view, so views whose context is not right-to-left keep their
            // alignment.
            if (ActivityLauncher.isRtl(textView.getContext())) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                textView.setTextDirection(View.TEXT_DIRECTION_RTL);
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }
    }

    public static void apply(TextView... textViews) {
        applyRtlAlignment(textViews);
    }
}
