package dialog;

import skin.Theme;

import com.prisario.music.entity.Music;

/**
 * Callbacks from the audio controller; listeners must be removed when their view is destroyed.
 */
public interface MusicListener {
    void onMusicChanged(Music currentMusic);

    void onPlayStateChanged();

    void applyTheme(Theme theme);

    void onNightModeChanged(boolean night);

    void onSettingChanged(Object object);

    void onRefresh();

    void onPlayModeChanged(int modFrom);
}
