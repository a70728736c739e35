package audio;

import equalizer.EffectManager;
import math.MathUtil;

/**
 * Band levels shown on the equalizer's sliders: from -1500 to 1500 millibels, five or ten bands.
 */
public class EqualizerUtil {
    private static final int MIN_LEVEL = -1500;
    private static final int MAX_LEVEL = 1500;
    /** Each of the five shown bands stands for two of the ten (31-62 Hz, 125-250 Hz, ...). */
    private static final String[] FIVE_BANDS = {"60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz"};
    private static final String[] TEN_BANDS = {"31Hz", "62Hz", "125Hz", "250Hz", "500Hz", "1kHz",
            "2kHz", "4kHz", "8kHz", "16kHz"};

    /** 10 in ten-band mode, else 5. */
    public static int getBandCount() {
        // Any band mode other than 1 counts as five bands.
        return EffectManager.getInstance().getEqualizer().getConfig().getBandMode() == 1 ? 10 : 5;
    }

    public static String getBandLabel(int position) {
        // position must be below getBandCount(); a higher one throws
        // ArrayIndexOutOfBoundsException.
        return (getBandCount() == 10 ? TEN_BANDS : FIVE_BANDS)[position];
    }

    /** A slider position (0 to 1) as a level in millibels. */
    public static int ratioToLevel(float ratio) {
        // Rounded to whole millibels, and meant for ratios from 0 to 1.
        return Math.round(MathUtil.fromFraction(MIN_LEVEL, MAX_LEVEL, ratio));
    }

    /** A level in millibels as a slider position (0 to 1). */
    public static float toFraction(int level) {
        return MathUtil.toFraction(MIN_LEVEL, MAX_LEVEL, level);
    }
}
