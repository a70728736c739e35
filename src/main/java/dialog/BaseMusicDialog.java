/*
 * Shared behaviour for music bottom-sheet dialogs: a fixed dim amount and close-on-outside-touch,
 * a background and translucency taken from the current ThemeManager theme, and no-op MusicListener
 * callbacks. The dialog is registered as an AudioController listener from onViewCreated until
 * onDestroyView. At creation the current theme is applied to contentView, with this dialog
 * interpreting the tags.
 */
package dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.audio.AudioController;
import app.fragment.BottomSheetFragment;
import skin.Theme;
import app.theme.ThemeAware;
import theme.ThemeManager;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;

public abstract class BaseMusicDialog extends BottomSheetFragment<BMusicActivity> implements ThemeAware, MusicListener {

    @Override
    public final boolean canCloseOnTouchOutside() {
        return true;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getTheme().getBackgroundDrawable();
    }

    @Override
    public boolean isTranslucent() {
        return ThemeManager.getInstance().getTheme().isTranslucent();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Handles no tags, and subclasses override this to style their own views.
        return false;
    }

    @Override
    public void applyTheme(Theme theme) {
        // Skipped when no content view has been created.
        if (contentView != null) {
            ThemeManager.getInstance().applyViewTheme(contentView, theme, this);
        }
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
        // Unregisters before the parent tears down the view, matching the registration made in
        // onViewCreated.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme(ThemeManager.getInstance().getTheme());
        AudioController.getInstance().addListener(this);
    }

}
