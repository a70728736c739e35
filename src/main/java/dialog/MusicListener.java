/*
 * Callbacks for objects that follow playback state: music, playlist, play state, play mode,
 * progress, settings and theme changes.
 */
package dialog;

import skin.Theme;

import com.prisario.music.entity.Music;

public interface MusicListener {
    void onMusicChanged(Music currentMusic);

    void onPlayListChanged();

    void applyTheme(Theme theme);

    void onPlayingChanged(boolean playing);

    void onSettingChanged(Object object);

    void onPlayModeChanged();

    void onProgressUpdated(int position);
}
