package com.prisario.appwall.util;

import android.content.Context;

import com.eliferun.music.R;

import java.util.Locale;

/**
 * Texts of the gift wall.
 */
public class GiftTextFormatter {
    /** A download count in short form, for example "12.3K downloads" or "4M downloads". */
    public static String format(Context context, int count) {
        String number;
        // For example 12345 gives 12.345, shown as "12.3K"; 4000000 gives "4M".
        if (count >= 1000000) {
            number = shorten(count / 1000000f) + "M";
        } else if (count >= 1000) {
            number = shorten(count / 1000f) + "K";
        } else {
            number = String.valueOf(count);
        }
        return context.getString(R.string.gift_download_count, number);
    }

    private static String shorten(float value) {
        // At 100 or more, and for whole values, the decimals are cut rather than rounded: 999999
        // gives "999K" and 1000 gives "1K". Locale.US keeps the point as the decimal sign.
        return value >= 100 || value == (int) value ? String.valueOf((int) value) : String.format(Locale.US, "%.1f", value);
    }
}
