package effect;

import android.media.audiofx.AudioEffect;

/**
 * Whether the device offers a loudness enhancer, which the effect groups' boost needs.
 */
public class BoostSupport {
    /**
     * Queried once, when the class loads.
     */
    public static final boolean supported = isSupported();

    private static boolean isSupported() {
        // Any loudness enhancer the device lists is enough.
        for (AudioEffect.Descriptor descriptor : AudioEffect.queryEffects()) {
            if (AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER.equals(descriptor.type)) {
                return true;
            }
        }
        return false;
    }
}
