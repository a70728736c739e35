/*
 * Supplies BaseMusicImageAdapter with cover loading through ImageLoader. Songs load from their
 * Music entry with music options, and song sets load from a cover path that MusicPathUtil derives
 * from the set's path.
 */
package ui.adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import image.ImageLoader;
import app.image.ImageOptions;
import util.MusicPathUtil;

public class MusicImageAdapter extends BaseMusicImageAdapter {
    public MusicImageAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void loadMusicImage(ImageView imageView, Music music) {
        ImageLoader.loadMusic(imageView, music, ImageOptions.forMusic());
    }

    @Override
    protected void loadMusicSetImage(ImageView imageView, MusicSet musicSet) {
        ImageLoader.load(imageView, ImageOptions.forMusicSet(MusicPathUtil.toCoverPath(musicSet.getPath())));
    }
}
