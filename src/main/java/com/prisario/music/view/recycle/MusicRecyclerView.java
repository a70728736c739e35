/*
 * Adds nothing to RecyclerView; having only the two-argument constructor, it is built through
 * layout inflation.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of the music lists.
 */
public class MusicRecyclerView extends RecyclerView {

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
