package params;

/**
 * Playback speed and pitch, 1.0 each for normal playback.
 */
public class PlaybackParams {
    private final float speed;
    private final float pitch;

    /**
     * Values are kept as given; no range is checked here.
     */
    public PlaybackParams(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }

    public float getSpeed() {
        return speed;
    }

    public float getPitch() {
        return pitch;
    }
}
