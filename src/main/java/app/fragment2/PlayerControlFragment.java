/*
 * Fills the inherited control layout with this variant's icons and actions and refreshes it when
 * the track changes. Previous, next and play/pause get their images, the favorite button toggles
 * the current track's favorite state, and the right button opens the play queue dialog.
 * onMusicUpdated sets the favorite button's selected state and loads the album image for the
 * track.
 */
package app.fragment2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import app.audio.AudioController;
import app.core.ElasticAnimator;
import app.dialog.QueueListDialog;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import image.ImageLoader;
import app.image.ImageOptions;

public class PlayerControlFragment extends MusicControlFragment {

    public static PlayerControlFragment newInstance() {
        PlayerControlFragment playFragment = new PlayerControlFragment();
        // Gives the fragment an empty arguments bundle rather than none.
        playFragment.setArguments(new Bundle());
        return playFragment;
    }

    @Override
    protected void onSetupLayout() {
        previousButton.setImageResource(R.drawable.vector_main_play_previous);
        nextButton.setImageResource(R.drawable.vector_main_play_next);
        playPauseButton.setImageResource(R.drawable.main_control_play_pause_selector);
        favoriteButton.setTag("favoriteIcon");
        favoriteButton.setImageResource(R.drawable.vector_bottom_favorite_selector);
        favoriteButton.setOnClickListener(view -> {
            // The bounce animation plays only when toggleFavorite returns true.
            if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                ElasticAnimator.getInstance().animate(view);
            }
        });
        rightButton.setImageResource(R.drawable.vector_play_queue_menu);
        rightButton.setOnClickListener(view -> {
            QueueListDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
        });
    }

    @Override
    protected void onMusicUpdated(Music music) {
        favoriteButton.setSelected(music.isFavorite());
        ImageLoader.loadMusicImage(albumImage, music, ImageOptions.create(Color.WHITE, false));
    }
}
