/*
 * Base fragment for music screens that listens to playback and follows the theme. onViewCreated
 * registers with AudioController, passes the current music straight to onMusicChanged, applies the
 * current theme to rootView, and posts a notice to the host activity. onDestroyView removes the
 * listener again, and the playback callbacks do nothing unless a subclass overrides them.
 */
package dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.audio.AudioController;
import app.fragment.BaseFragment;
import skin.Theme;
import app.theme.ThemeAware;
import theme.ThemeManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

public abstract class BaseMusicFragment extends BaseFragment<BaseActivity> implements MusicListener, ThemeAware {

    /**
     * Hides the given floating button and stops the location view from being shown.
     */
    public void hideFabAndLocation(CustomFloatingActionButton fabButton, RecyclerLocationView locationView) {
        fabButton.hide(null, null);
        locationView.setAllowShown(false);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void applyTheme(Theme theme) {
        ThemeManager.getInstance().applyViewTheme(rootView, theme, this);
    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onPlayListChanged() {

    }


    @Override
    public void onPlayingChanged(boolean playing) {

    }

    @Override
    public void onSettingChanged(Object object) {

    }

    @Override
    public void onPlayModeChanged() {

    }

    @Override
    public void onProgressUpdated(int position) {

    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioController.getInstance().addListener(this);
        // Subclasses receive the current track at once instead of waiting for the next change
        // event.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        applyTheme(ThemeManager.getInstance().getTheme());
        // Posted to rootView's message queue, so the activity is notified only after onViewCreated
        // has returned.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                activity.onFragmentViewCreated();
            }
        });
    }

}
