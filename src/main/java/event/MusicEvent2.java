package event;

/**
 * The sort style of the music list of one set type changed; type is the set id.
 */
public class MusicEvent2 {
    /**
     * Only lists of this set type need sorting again.
     */
    private final int type;

    public MusicEvent2(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
