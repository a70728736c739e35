/*
 * Holds five independent change flags, set once in the constructor and read through one getter
 * each; fields are final, so an event never changes after it is made, and several flags may be
 * true together.
 */
package event;

/**
 * A lyric display setting changed; each flag tells whether its setting is part of the change.
 */
public class LyricConfigEvent {
    private final boolean textSizeChanged;
    private final boolean textColorChanged;
    private final boolean autoScrollChanged;
    private final boolean alignChanged;
    private final boolean styleChanged;

    /**
     * The five arguments are all booleans in a fixed order, so a call site that swaps two still
     * compiles but reports the wrong setting as changed.
     */
    public LyricConfigEvent(boolean textSizeChanged, boolean textColorChanged, boolean autoScrollChanged,
                            boolean alignChanged, boolean styleChanged) {
        this.textSizeChanged = textSizeChanged;
        this.textColorChanged = textColorChanged;
        this.autoScrollChanged = autoScrollChanged;
        this.alignChanged = alignChanged;
        this.styleChanged = styleChanged;
    }

    public boolean isTextSizeChanged() {
        return textSizeChanged;
    }

    public boolean isTextColorChanged() {
        return textColorChanged;
    }

    public boolean isAutoScrollChanged() {
        return autoScrollChanged;
    }

    public boolean isAlignChanged() {
        return alignChanged;
    }

    public boolean isStyleChanged() {
        return styleChanged;
    }
}
