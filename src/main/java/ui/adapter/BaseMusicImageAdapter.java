/*
 * Routes the two cover hooks of BaseMusicAdapter to loadMusicImage and loadMusicSetImage, so a
 * subclass supplies image loading under these names and the base class's cover calls reach it
 * unchanged.
 */
package ui.adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * BaseMusicAdapter whose covers are loaded by loadMusicImage and loadMusicSetImage.
 */
public abstract class BaseMusicImageAdapter extends BaseMusicAdapter {

    public BaseMusicImageAdapter(BaseActivity activity) {
        super(activity);
    }

    protected abstract void loadMusicImage(ImageView imageView, Music music);

    protected abstract void loadMusicSetImage(ImageView imageView, MusicSet musicSet);

    /**
     * Forwards with the same arguments; no default cover is chosen here.
     */
    @Override
    protected void loadMusicCover(ImageView imageView, Music music) {
        loadMusicImage(imageView, music);
    }

    @Override
    protected void loadMusicSetCover(ImageView imageView, MusicSet musicSet) {
        loadMusicSetImage(imageView, musicSet);
    }
}
