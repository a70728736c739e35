/*
 * A screen for picking a time range of a song on a waveform and saving that range as a new audio
 * clip. start checks the file extension and launches the screen with the song in a bundle.
 * initData builds an AudioPlayer and, if a duration is known, decodes the file on a cached thread
 * pool with LoadSoundFileTask, whose result fills the wave view and enables the controls. Marker
 * drags, typed times, nudge buttons and the play-position labels all keep the wave view's clip
 * range, the player's start and end markers and the length text in step. Saving runs trySaveClip,
 * an optional warning dialog, a name dialog and then SaveClipTask, which writes the frames,
 * registers the new song and closes the screen on success.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import audioclip.AudioPlayer;
import app.widget.RepeatTouchListener;
import audioclip.SoundFile;

import clipwriter.ClipWriter;
import clipwriter.FileClipWriter;
import clipwriter.ScopedClipWriter;

import app.core.AdManager;
import common.AppPaths;
import app.core.AppUtils;
import app.core.DialogStyles;
import app.core.MusicPreferences;
import app.core.ToolbarUtils;

import data.MusicManager;

import dialog.DialogHelper;
import dialog.DialogUtils;

import app.audio.AudioController;

import theme.ThemeManager;

import app.theme3.DialogTags;

import util.ColorUtil;
import util.KeyboardUtils;
import util.MusicPathUtil;
import util.StatusBarUtil;
import util.TextInputUtil;
import util.ToastUtil;

public class ActivityAudioEditor extends BaseActivity implements AudioPlayer.Listener, SoundWaveView.Listener,
        View.OnClickListener, RepeatTouchListener.Listener, TimeEditText.Listener {
    /**
     * The song being edited, read from the launching intent's bundle, or Music.getDefault() when
     * none was passed.
     */
    private Music music;
    private Toolbar toolbar;
    /**
     * Created in initData and released in onDestroy; previews only the chosen range, through the
     * start and end markers set by the callbacks below.
     */
    private AudioPlayer audioPlayer;
    /**
     * A cached pool created in initData and shared by the load task and the save task, so neither
     * runs on AsyncTask's serial default executor.
     */
    private Executor executor;

    private SoundWaveView waveView;

    private TextView lengthText;
    private TimeEditText startTimeEdit;
    private TimeEditText endTimeEdit;
    private ImageView playButton;
    private ImageView startPlusButton;
    private ImageView startMinusButton;
    private ImageView endPlusButton;
    private ImageView endMinusButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private TextView startLabel;
    private TextView endLabel;
    private ImageView previousButton;
    private ImageView nextButton;
    private TextView infoText;

    /**
     * Refuses an unsupported extension with a toast before any activity starts. The song is put
     * under "music" inside a bundle stored as "music_bundle", which is the pair of keys initData
     * reads back.
     */
    public static void start(Context context, Music music) {
        String extension = MusicPathUtil.getExtension(music.getPath(), false);
        if (!SoundFile.isSupported(extension)) {
            ToastUtil.showToast(context, context.getString(R.string.format_not_support, extension));
            return;
        }
        Intent intent = new Intent(context, ActivityAudioEditor.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        intent.putExtra("music_bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_editor;
    }

    /**
     * Zoom buttons are left out of setControlsEnabled and follow the wave view's own limits
     * instead, so this runs after each zoom and after a sound file is set.
     */
    private void updateZoomButtons() {
        zoomOutButton.setEnabled(waveView.canZoomOut());
        zoomInButton.setEnabled(waveView.canZoomIn());
    }

    /**
     * The play button's enabled state doubles as the "loaded and not saving" flag that the save
     * menu item checks before starting a save.
     */
    private void setControlsEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        endLabel.setEnabled(enabled);
        startLabel.setEnabled(enabled);
        waveView.setEnabled(enabled);
        playButton.setEnabled(enabled);
        startPlusButton.setEnabled(enabled);
        startMinusButton.setEnabled(enabled);
        endPlusButton.setEnabled(enabled);
        endMinusButton.setEnabled(enabled);
        startTimeEdit.setEnabled(enabled);
        endTimeEdit.setEnabled(enabled);
    }

    private class LoadSoundFileTask extends AsyncTask<Music, Void, SoundFile> {

        /**
         * Loads the sound data in background before the user can play.
         */
        protected SoundFile loadSoundFile(Music... params) {
            return SoundFile.create(params[0]);
        }

        /**
         * On success both time fields get the wave view's duration as their upper limit. On
         * failure only a toast is shown, so every control stays disabled and nothing can be played
         * or saved.
         */
        protected void onSoundLoaded(SoundFile soundFile) {
            // The views are gone, nothing to update.
            if (waveView == null)
                return;
            if (soundFile != null) {
                infoText.setText(soundFile.getInfo());
                waveView.setSoundFile(soundFile);
                updateZoomButtons();
                setControlsEnabled(true);
                startTimeEdit.setMaxTime(waveView.getDuration());
                endTimeEdit.setMaxTime(waveView.getDuration());
            } else ToastUtil.showToast(getApplicationContext(), R.string.audio_editor_error);
        }

        @Override
        protected SoundFile doInBackground(Music... params) {
            return loadSoundFile(params);
        }


        @Override
        protected void onPostExecute(SoundFile params) {
            onSoundLoaded(params);
        }
    }

    /**
     * Background save of the range startFrame..endFrame. trySaveClip fills in the frames and the
     * duration from the editor, validates them and then runs it.
     */
    private class SaveClipTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Set by trySaveClip just before the dialogs, so the task carries the range as it stood
         * when Save was pressed; duration also becomes the new song's duration.
         */
        int duration;
        int startFrame;
        int endFrame;
        SoundFile soundFile;

        public SaveClipTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }

        /**
         * Saves the audio clip in background.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            // Floors the frame count at one; for example start 100 and end 100 would write one
            // frame. trySaveClip already rejects start >= end before the task can run.
            int frameCount = endFrame - startFrame;
            if (frameCount <= 0) frameCount = 1;
            File outFile = new File(params[0]);
            boolean status = false;
            try {
                Music newMusic = buildClipMusic(outFile, music);
                // On API 30 and above the clip goes to the sound file's output URI through
                // ScopedClipWriter; older releases write the file directly with FileClipWriter.
                ClipWriter clipWriter = Build.VERSION.SDK_INT >= 30 ? new ScopedClipWriter(newMusic, soundFile.getOutputUri()) : new FileClipWriter(newMusic);
                if (soundFile.writeClip(clipWriter, startFrame, frameCount)) {
                    // Size and date are known only once the clip is written.
                    newMusic.setSize(outFile.length());
                    newMusic.setDateModified(outFile.lastModified());
                    // The save counts as a success only when the write succeeded and the library
                    // did not return -1 when adding the song.
                    if (MusicManager.getInstance().addMusic(newMusic) != -1)
                        status = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure, whether a false write, a -1 from addMusic or an exception, removes the
            // output file, so a failed save leaves no partial clip behind.
            if (!status)
                MusicPathUtil.deleteFile(outFile);
            return status;
        }

        /**
         * Builds the new song's record. The title comes from the output file name, while artist,
         * album, year and track number come from the source song and the duration comes from the
         * task. Size and date are read here before the write and are set again after it.
         */
        private Music buildClipMusic(File outFile, Music music) {
            Music newMusic = new Music();
            String title = MusicPathUtil.getDisplayName(outFile.getAbsolutePath());
            newMusic.setTitle(title);
            newMusic.setArtist(music.getArtist());
            newMusic.setAlbum(music.getAlbum());
            newMusic.setYear(music.getYear());
            newMusic.setTrackNumber(music.getTrackNumber());
            newMusic.setDuration(duration);
            newMusic.setSize(outFile.length());
            newMusic.setDateModified(outFile.lastModified());
            String path = outFile.getAbsolutePath();
            newMusic.setPath(path);
            return newMusic;
        }

        /**
         * Called when the save has finished; tells the user whether it succeeded.
         */
        protected void onSaveResult(Boolean status) {
            // Controls are re-enabled only while views exist. On success the play list listeners
            // are notified and the screen closes; on failure it stays open so the user can try
            // again.
            if (waveView != null) {
                setControlsEnabled(true);
            }
            ToastUtil.showToast(getApplicationContext(),
                    status ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            if (status) {
                AudioController.getInstance().notifyPlayListChanged();
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }

        @Override
        protected void onPreExecute() {
            setControlsEnabled(false);
        }

        @Override
        protected void onPostExecute(Boolean status) {
            onSaveResult(status);
        }
    }

    /**
     * Shown when the range is empty or reversed, or the clip is too short to save.
     */
    private void showClipError() {
        DialogHelper.Builder b = DialogStyles.createDialog(this);
        b.title = getString(R.string.error);
        b.message = getString(R.string.song_clip_error);
        b.positiveText = getString(R.string.ok);
        DialogHelper.show(this, b);
    }

    /**
     * Suggests a name built from the clip folder, the song title and the source extension, made
     * unique by getUniquePath and shown by display name. The whole name is selected so that typing
     * replaces it, and input is capped at 120 characters.
     */
    private void showSaveAsDialog(SaveClipTask saveClipTask) {
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().registerView(editText, DialogTags.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        KeyboardUtils.showKeyboard(editText, this);

        // The source file's extension is kept and appended to whatever name the user types, so the
        // user cannot change the format.
        final String extension = MusicPathUtil.getExtension(music.getPath(), true);
        String newPath = AppPaths.getClipDir() + music.getTitle() + extension;
        newPath = MusicPathUtil.getUniquePath(newPath, getString(R.string.audio_editor_extension));
        editText.setText(MusicPathUtil.getDisplayName(newPath));
        Selection.selectAll(editText.getText());
        TextInputUtil.setMaxLength(editText, 120);

        final DialogHelper.Builder b = AppUtils.createTypefaceDialog(this);
        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String title = TextInputUtil.getText(editText, false);
                // A blank name shows a toast and returns without dismissing, so the dialog stays
                // open for another try.
                if (AppUtils.isBlank(title)) {
                    ToastUtil.showToast(getApplicationContext(), R.string.equalizer_edit_input_error);
                    return;
                }

                final String newPath = AppPaths.getClipDir() + title + extension;
                // Only the typed name is checked here, with no uniqueness suffix. A clash keeps
                // the dialog open, and only a free path starts the task and closes the dialog.
                if (MusicPathUtil.exists(newPath)) {
                    ToastUtil.showToast(getApplicationContext(), R.string.name_exist);
                } else {
                    saveClipTask.executeOnExecutor(executor, newPath);
                    DialogUtils.dismiss(ActivityAudioEditor.this, b);
                }
            }
        };

        final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                DialogUtils.dismiss(ActivityAudioEditor.this, b);
            }
        };

        // Runs on every way out of the dialog, Save, Cancel or back, so the keyboard shown above
        // is always hidden again.
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, ActivityAudioEditor.this);
            }
        };

        b.title = getString(R.string.save);
        b.customView = editText;
        b.inputType = 37;
        b.positiveText = getString(R.string.save).toUpperCase();
        b.positiveListener = positiveListener;
        b.negativeText = getString(R.string.cancel).toUpperCase();
        b.negativeListener = negativeListener;
        b.dismissListener = dismissListener;
        DialogHelper.show(this, b);
    }

    /**
     * Both buttons lead to the name dialog. Yes additionally clears the ignore-60-seconds
     * preference when the flag is set, so later short clips skip this warning.
     */
    private void showOverwriteDialog(SaveClipTask saveClipTask, final boolean showIngoaged60SecondsTip) {
        final DialogHelper.Builder b = AppUtils.createTypefaceDialog(this);
        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (showIngoaged60SecondsTip) {
                    MusicPreferences.getInstance().setIgnore60Seconds(false);
                }
                showSaveAsDialog(saveClipTask);
                DialogUtils.dismiss(ActivityAudioEditor.this, b);
            }
        };
        final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                showSaveAsDialog(saveClipTask);
                DialogUtils.dismiss(ActivityAudioEditor.this, b);
            }
        };
        b.title = getString(R.string.audio_editor_title);
        b.message = getString(R.string.audio_editor_warning);
        b.positiveText = getString(android.R.string.yes).toUpperCase();
        b.positiveListener = positiveListener;
        b.negativeText = getString(android.R.string.no).toUpperCase();
        b.negativeListener = negativeListener;
        DialogHelper.show(this, b);
    }

    private void trySaveClip(SaveClipTask saveClipTask) {
        // Commits a half-typed time in a focused field, then takes the task's frames again from
        // the editor so the typed range is the one saved.
        if (startTimeEdit.isFocused()) {
            startTimeEdit.commitInput();
        } else if (endTimeEdit.isFocused()) {
            endTimeEdit.commitInput();
        }
        saveClipTask.setStartFrame(waveView.getStartFrame());
        saveClipTask.setEndFrame(waveView.getEndFrame());
        saveClipTask.setDuration(waveView.getClipDuration());
        // Rejects an empty or reversed range and any clip duration of 30 or less. For example,
        // start frame 500 and end frame 500 shows the error dialog and starts no task.
        if (saveClipTask.startFrame >= saveClipTask.endFrame || saveClipTask.duration <= 30) {
            showClipError();
            return;
        }
        int duration = saveClipTask.duration;
        boolean ignoreGt60Seconds = MusicPreferences.getInstance().isIgnore60Seconds();
        // Warn first when the clip is shorter than the excluded duration
        boolean showWarning = duration < MusicPreferences.getInstance().getExcludeMusicDuration() && ignoreGt60Seconds;
        // The warning appears only when the clip is shorter than the excluded duration and the
        // preference is still set. For example, an exclude duration of 60000, a clip of 45000 and
        // a set preference lead to the warning dialog first.
        if (!showWarning) {
            showSaveAsDialog(saveClipTask);
        } else {
            showOverwriteDialog(saveClipTask, true);
        }
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        // Pauses the app's main playback so that it and the preview player never sound together.
        if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }

        StatusBarUtil.fitStatusBar(findViewById(R.id.status_bar_space));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Starts the menu from empty before inflating, so only this screen's items appear.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The preview is paused first. A save is offered only while the play button is
                // enabled, which means the sound file has loaded and no save is running.
                if (R.id.trim_save == item.getItemId()) {
                    if (audioPlayer != null)
                        audioPlayer.pause();
                    if (playButton.isEnabled()) {
                        trySaveClip(new SaveClipTask(waveView.getSoundFile()));
                    }
                }
                return true;
            }
        });

        ToolbarUtils.enableTitleAutoSize(toolbar);

        waveView = (SoundWaveView) findViewById(R.id.audio_editor_wave);

        lengthText = (TextView) findViewById(R.id.audio_editor_length);
        startTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_start_time);
        endTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_end_time);

        playButton = (ImageView) findViewById(R.id.audio_editor_play);
        startPlusButton = (ImageView) findViewById(R.id.audio_editor_start_plus);
        startMinusButton = (ImageView) findViewById(R.id.audio_editor_start_minus);
        endPlusButton = (ImageView) findViewById(R.id.audio_editor_end_plus);
        endMinusButton = (ImageView) findViewById(R.id.audio_editor_end_minus);
        zoomInButton = (ImageView) findViewById(R.id.audio_editor_zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.audio_editor_zoom_out);
        startLabel = (TextView) findViewById(R.id.audio_editor_start);
        endLabel = (TextView) findViewById(R.id.audio_editor_end);
        previousButton = (ImageView) findViewById(R.id.audio_editor_previous);
        nextButton = (ImageView) findViewById(R.id.audio_editor_next);
        infoText = (TextView) findViewById(R.id.audio_editor_info);

        startPlusButton.setOnClickListener(this);
        startMinusButton.setOnClickListener(this);
        endPlusButton.setOnClickListener(this);
        endMinusButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        startLabel.setOnClickListener(this);
        endLabel.setOnClickListener(this);
        // Holding previous or next calls onFastForward repeatedly, which rewinds or skips while
        // the preview plays.
        previousButton.setOnTouchListener(new RepeatTouchListener(this));
        nextButton.setOnTouchListener(new RepeatTouchListener(this));

        ImageViewCompat.setImageTintList(zoomInButton, getResources().getColorStateList(R.color.selector_image_disable));
        ImageViewCompat.setImageTintList(zoomOutButton, getResources().getColorStateList(R.color.selector_image_disable));

        startTimeEdit.setOnInputTimeChangedListener(this);
        endTimeEdit.setOnInputTimeChangedListener(this);
        waveView.setOnClipChangedListener(this);

        playButton.setImageDrawable(ColorUtil.createStateDrawable(this, new int[]{R.drawable.vector_trim_play, R.drawable.vector_trim_pause}));

        // Everything starts disabled and is enabled by onSoundLoaded once the sound file has
        // decoded.
        setControlsEnabled(false);

        // The ad shows only on a fresh start. onConfigChanged passes a new, non-null Bundle, so
        // rebuilding the views does not show it again.
        if (savedInstanceState == null)
            AdManager.showFeaturesAdDefault(this, false);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        if (!isPlaying) {
            int startMarker = waveView.getClipLeftMilliseconds();
            int endMarker = waveView.getClipRightMilliseconds();
            audioPlayer.setStartMarker(startMarker);
            audioPlayer.setEndMarker(endMarker);
        } else if(AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }
        playButton.setSelected(isPlaying);
        waveView.setSeek(true);
    }

    @Override
    public void onPlaybackFinished(boolean reachedEnd) {
        if (reachedEnd) {
            audioPlayer.pause();
        }
    }

    @Override
    public void onProgressChanged(int progressMs) {
        waveView.setProgress(progressMs);
    }

    @Override
    public void onRightMarkerMoved(int milliseconds) {
        if (milliseconds < 0) {
            milliseconds = 0;
        }
        endTimeEdit.setText(TimeEditText.formatTime(milliseconds));
        audioPlayer.setEndMarker(milliseconds);


        int length = milliseconds - waveView.getClipLeftMilliseconds();
        length = Math.max(waveView.getMinRangeTime(), length);
        lengthText.setText(TimeEditText.formatTime(length));
    }

    @Override
    public void onLeftMarkerMoved(int milliseconds) {
        if (milliseconds < 0) {
            milliseconds = 0;
        }
        startTimeEdit.setText(TimeEditText.formatTime(milliseconds));
        audioPlayer.setStartMarker(milliseconds);

        int length = waveView.getClipRightMilliseconds() - milliseconds;
        length = Math.max(waveView.getMinRangeTime(), length);
        lengthText.setText(TimeEditText.formatTime(length));
    }

    @Override
    public void onInputTimeChanged(TimeEditText editText, String text, int milliseconds) {
        if (startTimeEdit == editText) {
            if (milliseconds > waveView.getClipRightMilliseconds()) {
                milliseconds = waveView.getClipRightMilliseconds();
                editText.setText(TimeEditText.formatTime(milliseconds));
            }
            waveView.setClipLeft(milliseconds, false);
            audioPlayer.setStartMarker(milliseconds);
        } else if (endTimeEdit == editText) {
            if (TextUtils.isEmpty(text)) {
                milliseconds = waveView.getClipLeftMilliseconds();
                editText.setText(TimeEditText.formatTime(milliseconds));
            } else if (milliseconds < waveView.getClipLeftMilliseconds()) {
                milliseconds = waveView.getClipLeftMilliseconds();
                editText.setText(TimeEditText.formatTime(milliseconds));
            }
            waveView.setClipRight(milliseconds);
            audioPlayer.setEndMarker(milliseconds);
        }
        int length = waveView.getClipRightMilliseconds() - waveView.getClipLeftMilliseconds();
        lengthText.setText(TimeEditText.formatTime(Math.max(waveView.getMinRangeTime(), length)));
    }

    @Override
    public void onSeekRequested(int milliseconds) {
        int leftMarker = waveView.getClipLeftMilliseconds();
        int rightMarker = waveView.getClipRightMilliseconds();
        if (milliseconds < leftMarker) {
            audioPlayer.setStartMarker((0));
            audioPlayer.setEndMarker(leftMarker);
        } else if (milliseconds < rightMarker) {
            audioPlayer.setStartMarker((leftMarker));
            audioPlayer.setEndMarker(rightMarker);
        } else {
            audioPlayer.setStartMarker((rightMarker));
            audioPlayer.setEndMarker((Integer.MAX_VALUE));
        }
        audioPlayer.seekTo(milliseconds);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_editor_start_plus: {
                // Each nudge moves the marker by 10 ms, clamped so that start stays between 0 and
                // the right marker and end stays between the left marker and the duration. The
                // marker is then read back from the view, and the marker callback keeps the field,
                // the player and the length in step.
                int milliseconds = Math.min(waveView.getClipRightMilliseconds(), waveView.getClipLeftMilliseconds() + 10);
                waveView.setClipLeft(milliseconds, false);
                onLeftMarkerMoved(waveView.getClipLeftMilliseconds());
                break;
            }

            case R.id.audio_editor_start_minus: {
                int milliseconds = Math.max(0, waveView.getClipLeftMilliseconds() - 10);
                waveView.setClipLeft(milliseconds, false);
                onLeftMarkerMoved(waveView.getClipLeftMilliseconds());
                break;
            }

            case R.id.audio_editor_end_plus: {
                int milliseconds = Math.min(waveView.getDuration(), waveView.getClipRightMilliseconds() + 10);
                waveView.setClipRight(milliseconds);
                onRightMarkerMoved(waveView.getClipRightMilliseconds());
                break;
            }

            case R.id.audio_editor_end_minus: {
                int milliseconds = Math.max(waveView.getClipLeftMilliseconds(), waveView.getClipRightMilliseconds() - 10);
                waveView.setClipRight(milliseconds);
                onRightMarkerMoved(waveView.getClipRightMilliseconds());
                break;
            }

            // Playing or pausing is reported back through onPlayStateChanged, which updates the
            // button's selected image.
            case R.id.audio_editor_play:
                audioPlayer.togglePlayback();
                break;

            case R.id.audio_editor_zoom_in:
                waveView.zoomIn();
                updateZoomButtons();
                break;

            case R.id.audio_editor_zoom_out:
                waveView.zoomOut();
                updateZoomButtons();
                break;
            // Sets the end at the current play position. This needs active playback, a
            // non-negative position and a position strictly after the left marker; for example,
            // left 2000 and position 1500 show the end error toast.
            case R.id.audio_editor_end:
                if(!audioPlayer.isPlaying()) {
                    ToastUtil.showToast(this, R.string.audio_editor_no_playing);
                    break;
                }
                int progressMs = audioPlayer.getCurrentPosition();
                if (progressMs < 0)
                    break;
                if(progressMs <= waveView.getClipLeftMilliseconds()) {
                    ToastUtil.showToast(this, R.string.audio_editor_end_error);
                    break;
                }
                waveView.setClipRight(progressMs);
                audioPlayer.setEndMarker(progressMs);
                endTimeEdit.setText(TimeEditText.formatTime(progressMs));
                lengthText.setText(TimeEditText.formatTime(waveView.getClipDuration()));
                break;
            // The mirror of the end case. The player's end marker is also reset to the clip's
            // right edge, which may have been widened by a seek past it.
            case R.id.audio_editor_start:
                if(!audioPlayer.isPlaying()) {
                    ToastUtil.showToast(this, R.string.audio_editor_no_playing);
                    break;
                }
                int progressMs2 = audioPlayer.getCurrentPosition();
                if (progressMs2 < 0)
                    break;
                if(progressMs2 >= waveView.getClipRightMilliseconds()) {
                    ToastUtil.showToast(this, R.string.audio_editor_start_error);
                    break;
                }
                waveView.setClipLeft(progressMs2, false);
                audioPlayer.setStartMarker(progressMs2);
                audioPlayer.setEndMarker(waveView.getClipRightMilliseconds());
                startTimeEdit.setText(TimeEditText.formatTime(progressMs2));
                lengthText.setText(TimeEditText.formatTime(waveView.getClipDuration()));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onFastForward(View v) {
        if (v == previousButton) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.rewind();
            } else {
                ToastUtil.showToast(this, R.string.audio_editor_no_playing);
            }
        } else if (v == nextButton) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.fastForward();
            } else {
                ToastUtil.showToast(this, R.string.audio_editor_no_playing);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (audioPlayer != null && audioPlayer.isPlaying())
            audioPlayer.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (audioPlayer != null && audioPlayer.isPlaying())
            audioPlayer.pause();
    }

    @Override
    protected void initData() {
        super.initData();

        boolean canExecuteTask = false;

        Bundle bundle = getIntent().getBundleExtra("music_bundle");
        if(bundle != null) {
            music = bundle.getParcelable("music");
        }
        if (music == null)
            music = Music.getDefault();

        executor = Executors.newCachedThreadPool();

        if (music != null) {
            toolbar.setTitle(music.getTitle());
            audioPlayer = new AudioPlayer(music);
            audioPlayer.setListener(this);
            canExecuteTask = audioPlayer.isReady();

            if (canExecuteTask) {
                if (music.getDuration() == 0)
                    music.setDuration(audioPlayer.getDuration());
                if(music.getDuration() == 0) {
                    canExecuteTask = false;
                } else {
                    new LoadSoundFileTask().executeOnExecutor(executor, music);
                }
            }

        }

        if (!canExecuteTask) {
            ToastUtil.showToast(getApplicationContext(), R.string.audio_editor_error);
        }
    }

    @Override
    protected void onConfigChanged(boolean config) {
        super.onConfigChanged(config);
        SoundWaveView tmpSoundWaveView = waveView;
        View tmpPlayView = playButton;
        TimeEditText tmpInputStart = startTimeEdit;
        TimeEditText tmpInputEnd = endTimeEdit;
        TextView tmpInfo = infoText;

        setContentView(createContentView());
        initViews(contentView, new Bundle());
        // Only the base initData runs here, so the player, the executor and the decoded sound are
        // kept rather than created or loaded again.
        super.initData();

        if (music != null)
            toolbar.setTitle(music.getTitle());

        if (tmpSoundWaveView != null) {
            startTimeEdit.setMinTime(tmpInputStart.getMinTime());
            startTimeEdit.setMaxTime(tmpInputStart.getMaxTime());
            endTimeEdit.setMinTime(tmpInputStart.getMinTime());
            endTimeEdit.setMaxTime(tmpInputEnd.getMaxTime());
            infoText.setText(tmpInfo.getText());

            // Enabled state and play state are taken from the old play button, so a screen that
            // was loading or saving stays locked after the rebuild.
            setControlsEnabled(tmpPlayView.isEnabled());
            playButton.setSelected(tmpPlayView.isSelected());

            // Moves the sound file and clip range from the old wave view into the new one, then
            // refreshes the zoom buttons for it.
            waveView.setEditorState(tmpSoundWaveView);
            updateZoomButtons();
        }
    }
}
