package app.equalizer;

import com.prisario.music.entity.Effect;

/**
 * Told of an effect picked for an action of its own (a long press in the preset menu).
 */
public interface EffectListener {
    /**
     * Called with the effect that was long-pressed in the preset menu.
     */
    void onEffectSelected(Effect effect);
}
