/*
 * Base class for the compact now-playing control bar: it binds the playback buttons, texts and
 * seek bar from one layout, keeps them in step with AudioController events, and maps theme tags to
 * colors. initViews wires everything, then calls the subclass hook onSetupLayout, and only after
 * that pulls the current playing state and play list. onMusicChanged stores the track in
 * currentMusic, which onProgressUpdated and onProgressChanged read to decide whether progress is
 * shown and whether seeking is allowed. Subclasses add per-track extras in onMusicUpdated and may
 * override isLightSkin and getBottomBackgroundColor to change how the theme tags are colored.
 */
package app.fragment2;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.audio.AudioController;
import app.audio.IntentUtils;

import com.eliferun.music.R;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.panel.SlidingBannerLayout;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import dialog.BaseMusicFragment;

import theme.RippleColors;
import skin.Theme;
import theme.ThemeManager;

import util.ColorUtil;
import util.DrawableFactory;
import util.ViewUtil;

public abstract class MusicControlFragment extends BaseMusicFragment implements View.OnClickListener, SeekBar.OnSeekChangeListener {
    /**
     * Assigned in initViews. onMusicChanged, onPlayingChanged and onProgressUpdated use these
     * views without null checks.
     */
    protected ImageView albumImage;
    protected TextView artistText;
    /**
     * Last non-null track passed to onMusicChanged. It stays null until then, which makes
     * onProgressUpdated show a zeroed bar.
     */
    protected Music currentMusic;
    protected ImageView favoriteButton;
    protected TextView currentTimeText;
    protected TextView totalTimeText;
    protected ImageView nextButton;
    protected ImageView playPauseButton;
    protected ImageView previousButton;
    protected SeekBar progressBar;
    protected ImageView rightButton;
    protected TextView titleText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    /**
     * Every skin-based color choice in interpretTag goes through this hook, so one override
     * changes all of them together.
     */
    protected boolean isLightSkin(Theme theme) {
        return theme.isLight();
    }

    protected int getBottomBackgroundColor(Theme theme) {
        return 855638016;
    }

    @Override
    public void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.main_control_progress);
        progressBar.setOnSeekBarChangeListener(this);
        albumImage = view.findViewById(R.id.main_control_album);
        favoriteButton = view.findViewById(R.id.main_control_left);
        rightButton = view.findViewById(R.id.main_control_right);
        playPauseButton = view.findViewById(R.id.main_control_play_pause);
        titleText = view.findViewById(R.id.main_control_title);
        artistText = view.findViewById(R.id.main_control_artist);
        currentTimeText = view.findViewById(R.id.main_control_curr_time);
        totalTimeText = view.findViewById(R.id.main_control_total_time);
        previousButton = view.findViewById(R.id.main_control_previous);
        nextButton = view.findViewById(R.id.main_control_next);
        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_back).setOnClickListener(this);
        albumImage.setOnClickListener(this);
        titleText.setOnClickListener(this);
        artistText.setOnClickListener(this);
        // Consume touches so they do not reach views underneath
        view.setOnTouchListener((v, event) -> true);
        // Subclass setup runs after every view is bound but before the initial state sync, so
        // overrides can rely on the fields being set.
        onSetupLayout();
        onPlayingChanged(AudioController.getInstance().isPlaying());
        onPlayListChanged();
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored, leaving the previous title, duration and currentMusic in place.
        if (music != null) {
            progressBar.setMax(music.getDuration());
            totalTimeText.setText(IntentUtils.formatDuration(music.getDuration()));
            // A non-seekable track gets a disabled bar reset to 0, so a position left over from
            // the previous track is not shown.
            if (!music.isSeekable()) {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
            } else {
                progressBar.setEnabled(true);
            }
            favoriteButton.setSelected(music.isFavorite());
            titleText.setText(music.getTitle());
            artistText.setText(music.getArtist());
            currentMusic = music;
            onMusicUpdated(music);
        }
    }

    /**
     * Walks up from rootView through its parents and collapses the first sliding up panel or
     * closes the first sliding banner it meets. It stops without effect when the chain reaches a
     * parent that is not a View.
     */
    protected void collapsePanel() {
        View view = rootView;
        while (true) {
            if (view == null) {
                break;
            } else if (view instanceof SlidingUpPanelLayout) {
                ((SlidingUpPanelLayout) view).collapse();
                return;
            } else if (view instanceof SlidingBannerLayout) {
                ((SlidingBannerLayout) view).close();
                return;
            } else {
                ViewParent parent = view.getParent();
                if (!(parent instanceof View)) {
                    return;
                }
                view = (View) parent;
            }
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("itemTextColor".equals(tag)) {
            int color = RippleColors.getTextColor(isLightSkin(theme));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
                // Only clickable icons get a ripple background; other icons keep their current
                // background.
                if (view.isClickable()) {
                    ViewUtil.setBackground(view, DrawableFactory.createRipple(0, RippleColors.getRippleColor(isLightSkin(theme))));
                }
            }
            return true;
        } else if ("itemTextExtraColor".equals(tag)) {
            int color2 = RippleColors.getExtraTextColor(isLightSkin(theme));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color2);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color2));
                if (view.isClickable()) {
                    ViewUtil.setBackground(view, DrawableFactory.createRipple(0, RippleColors.getRippleColor(isLightSkin(theme))));
                }
            }
            return true;
        } else if ("bottomRootLayout".equals(tag)) {
            view.setBackgroundColor(getBottomBackgroundColor(theme));
            return true;
        } else if ("seekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                // Both the progress track color and the thumb color depend on the skin: on a light
                // skin the thumb takes the theme color, otherwise it is -1.
                int progressDrawableColor = isLightSkin(theme) ? 436207616 : 872415231;
                int thumbColor = isLightSkin(theme) ? theme.getThemeColor() : -1;
                SeekBar seekBar = (SeekBar) view;
                seekBar.setProgressDrawable(DrawableFactory.createProgressDrawable(progressDrawableColor, theme.getThemeColor(), 4));
                seekBar.setThumbColor(thumbColor);
            }
            return true;
        } else if ("favoriteIcon".equals(tag)) {
            // The tint changes with the selected state, which onMusicChanged sets from the track's
            // favorite flag. The view is cast without an instanceof check, so this tag must only
            // be set on an ImageView.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedStateList(RippleColors.getTextColor(isLightSkin(theme)), -42406));
            if (view.isClickable()) {
                ViewUtil.setBackground(view, DrawableFactory.createRipple(0, RippleColors.getRippleColor(isLightSkin(theme))));
            }
            return true;
        } else {
            return super.interpretTag(theme, tag, view);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        // Passes this fragment as the tag interpreter, so the interpretTag branches above are
        // consulted for the tagged views under rootView.
        ThemeManager.getInstance().apply(rootView, theme, this);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        playPauseButton.setSelected(playing);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.main_control_previous) {
            AudioController.getInstance().previous();
        } else if (id == R.id.main_control_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.main_control_back) {
            collapsePanel();
        } else {
            AndroidUtil.start(activity, MusicPlayActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the bar and time text as soon as the fragment resumes, instead of waiting for
        // the next progress callback.
        onProgressUpdated(AudioController.getInstance().getPlayPosition());
    }

    @Override
    public void onProgressUpdated(int currentPosition) {
        Music music = currentMusic;
        // Without a seekable track, the bar is reset to 0 out of 100 and the time text shows a
        // zero duration.
        if (music == null || !music.isSeekable()) {
            progressBar.setProgress(0);
            progressBar.setMax(100);
            currentTimeText.setText(IntentUtils.formatDuration(0L));
            return;
        }
        // While the user holds the bar, incoming positions do not move it, so the thumb stays
        // where it is dragged. The time text still updates: for example, an update to 42000 during
        // a drag changes only the text.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(currentPosition);
        }
        currentTimeText.setText(IntentUtils.formatDuration(currentPosition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes trigger a seek, and never for a track whose id is -1.
        if (fromUser && currentMusic != null && currentMusic.getId() != -1) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Called at the end of onMusicChanged with the non-null track, after the shared views are
     * updated.
     */
    protected abstract void onMusicUpdated(Music music);

    /**
     * Called once from initViews after every view is bound and before the playing state is synced.
     */
    protected abstract void onSetupLayout();
}
