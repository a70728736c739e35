package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisario.music.entity.MusicSet;

import app.audio.AudioController;

/**
 * Shuffle button floating over a music list. Attached to a list it shows, hides while the list
 * scrolls down and comes back when it scrolls up; a click shuffles and plays the bound set (all
 * music when the list gave none). Attached to no list it stays hidden.
 */
public class CustomFloatingActionButton extends FloatingActionButton implements View.OnClickListener {
    private RecyclerView recyclerView;
    private MusicSet musicSet;
    private boolean showEnabled = true;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A dy of 0 changes nothing.
            if (dy > 0) {
                setShown(false);
            } else if (dy < 0) {
                setShown(true);
            }
        }
    };

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Follows the scrolling of recyclerView and shuffles musicSet; a null list hides the button.
     */
    public void attachTo(RecyclerView recyclerView, MusicSet musicSet) {
        // The listener leaves the old list first, so no list keeps it after a new attach.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        this.musicSet = musicSet;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        // The button shows on attach, still subject to showEnabled.
        setShown(recyclerView != null);
    }

    public void bind(RecyclerView recyclerView, MusicSet musicSet) {
        attachTo(recyclerView, musicSet);
    }

    /**
     * Attaches as attachTo does and hides the button.
     */
    public void hide(RecyclerView recyclerView, MusicSet musicSet) {
        attachTo(recyclerView, musicSet);
        // attachTo may show the button first; it is hidden right after.
        setShown(false);
    }

    /**
     * With showing disabled the button stays hidden.
     */
    public void setShowEnabled(boolean showEnabled) {
        this.showEnabled = showEnabled;
        if (!showEnabled) {
            setShown(false);
        }
    }

    public void setShown(boolean shown) {
        // All three must hold, so a scroll up after setShowEnabled(false) keeps the button hidden.
        if (shown && showEnabled && recyclerView != null) {
            show();
        } else {
            hide();
        }
    }

    public void setNormalColor(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }

    @Override
    public void onClick(View v) {
        // With no set bound, all music plays.
        AudioController.getInstance().playMusicSet(musicSet != null ? musicSet : MusicSet.allMusic(), null);
    }
}
