package com.prisario.music.activity;

/**
 * Where a list was scrolled: the first visible row and the offset of its top.
 */
public class ScrollState {
    /**
     * The index of the first visible row.
     */
    public final int position;
    /**
     * The offset of that row's top edge.
     */
    public final int offset;

    public ScrollState(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }
}
