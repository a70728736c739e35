package effect;

/**
 * The sound effects (equalizer on/off or preset) changed; screens showing the preset re-read it.
 */
public class EffectChangedEvent {
}
