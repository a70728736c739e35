package util;

import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

/**
 * EditText helpers.
 */
public abstract class TextInputUtil {

    /**
     * The text as a String, trimmed when trim is set.
     */
    public static String getText(EditText editText, boolean trim) {
        String text = editText.getText().toString();
        // trim drops leading and trailing characters at or below the space character.
        return trim ? text.trim() : text;
    }

    /**
     * Limits the input to maxLength characters.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        // Replaces every filter already set, not just an earlier length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public static void limitLength(EditText editText, int maxLength) {
        setMaxLength(editText, maxLength);
    }

    /**
     * Text in textColor, the hint at half its alpha, the underline and selection in accentColor.
     */
    public static void applyColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        // 128 of 255 is half alpha; the highlight below uses 100, about 39%.
        editText.setHintTextColor(ColorUtils.setAlphaComponent(textColor, 128));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(accentColor, 100));
        // The background tint colours the underline.
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(accentColor));
    }
}
