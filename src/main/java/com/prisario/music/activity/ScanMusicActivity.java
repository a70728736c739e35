/*
 * Settings and scan of the device's audio. The three ignore boxes are loaded from MusicPreferences
 * and write each change straight back; the folder row opens ScanSettingActivity with the current
 * selection, whose result replaces the selection and starts a scan. startScan copies the selection
 * and runs MusicManager.scanMusic on BackgroundExecutor, posting each progress report to the main
 * thread for the count and path views. When the scan returns, the first-start flag is cleared, the
 * audio controller is told that the play list changed, and the screen shows the total. The
 * scanning and finished flags decide what the start and folder buttons do.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.scan.WhorlProgressView;

import java.util.ArrayList;

import app.audio.AudioController;
import app.core.MusicPreferences;
import app.core.MusicSetHelper;
import data.MusicManager;
import executor.BackgroundExecutor;
import skin.Theme;
import util.DensityUtils;
import util.DrawableFactory;
import util.StatusBarUtil;
import util.ViewUtil;

/**
 * The scan screen: its settings (small files, short audio, ringtones, only some folders) and the
 * scan of the device's audio into the library, with the count of tracks found as it goes.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for ScanSettingActivity; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_FOLDERS = 1;

    private WhorlProgressView progressView;
    private TextView countView;
    private TextView pathView;
    private TextView startView;
    private TextView foldersView;
    private View optionsView;
    private CheckBox ignoreSmallBox;
    private CheckBox ignoreShortBox;
    private CheckBox ignoreRingtoneBox;

    /**
     * Folders picked in ScanSettingActivity; while empty, the label reads scan_all_folders.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * True from startScan until onScanFinished; it blocks a second scan and the folder picker
     * meanwhile.
     */
    private boolean scanning;
    /**
     * Set once a scan has completed; from then on the start button closes the screen.
     */
    private boolean finished;

    /**
     * Opens the scan screen; with autoScan the whole device is scanned at once.
     */
    public static void start(Activity activity, boolean autoScan) {
        Intent intent = new Intent(activity, ScanMusicActivity.class);
        // Read back in initViews, where true starts the scan without a tap.
        intent.putExtra("autoScan", autoScan);
        activity.startActivity(intent);
    }

    /**
     * The sidebar's entry: the screen with its settings (small files, short audio, ringtones,
     * folders), scanned when the user taps start; the only way to those settings.
     */
    public static void open(Activity activity, boolean fromMenu) {
        // Always passes false, so nothing is scanned until the user taps start.
        start(activity, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_music);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        progressView = findViewById(R.id.scan_music_progress);
        countView = findViewById(R.id.scan_music_count);
        pathView = findViewById(R.id.scan_music_path);
        optionsView = findViewById(R.id.scan_music_options);
        foldersView = findViewById(R.id.scan_music_folders_text);
        startView = findViewById(R.id.scan_music_start);
        ignoreSmallBox = findViewById(R.id.scan_music_ignore_small);
        ignoreShortBox = findViewById(R.id.scan_music_ignore_short);
        ignoreRingtoneBox = findViewById(R.id.scan_music_ignore_ringtone);

        MusicPreferences preferences = MusicPreferences.getInstance();
        // The boxes get their stored state before the listeners are attached, so loading them does
        // not write the preferences back.
        ignoreSmallBox.setChecked(preferences.isIgnore50K());
        ignoreShortBox.setChecked(preferences.isIgnore60Seconds());
        ignoreRingtoneBox.setChecked(preferences.isIgnoreRingtone());
        ignoreSmallBox.setOnCheckedChangeListener((box, checked) -> MusicPreferences.getInstance().setIgnore50K(checked));
        ignoreShortBox.setOnCheckedChangeListener((box, checked) -> MusicPreferences.getInstance().setIgnore60Seconds(checked));
        ignoreRingtoneBox.setOnCheckedChangeListener((box, checked) -> MusicPreferences.getInstance().setIgnoreRingtone(checked));

        findViewById(R.id.scan_music_folders).setOnClickListener(this);
        startView.setOnClickListener(this);
        updateFolders();
        countView.setText(R.string.scan_music);

        // Only on first creation, so a screen recreated from saved state does not start another
        // scan because of the same extra.
        if (savedInstanceState == null && getIntent().getBooleanExtra("autoScan", false)) {
            startScan();
        }
    }

    @Override
    public boolean applyViewSkin(Theme theme, Object tag, View view) {
        // The scan button styling is tried first; other views fall through to the base theming.
        return applyScanButtonSkin(theme, tag, view) || super.applyViewSkin(theme, tag, view);
    }

    /**
     * Themes the round "scanButton" of the scan screens; false for any other view.
     */
    static boolean applyScanButtonSkin(Theme theme, Object tag, View view) {
        // Only the view tagged "scanButton" is styled here, so the base class gets every other
        // tag.
        if (!"scanButton".equals(tag)) {
            return false;
        }
        Drawable background = DrawableFactory.createRoundRectDrawable(1000, DensityUtils.dipToPx(view.getContext(), 1.5f), theme.getPrimaryColor(), theme.getAccentColor());
        ViewUtil.setBackground(view, background);
        ((TextView) view).setTextColor(theme.getTextColor());
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_music_start) {
            // After a finished scan the button reads OK and closes the screen instead of scanning
            // again.
            if (finished) {
                finish();
            } else {
                startScan();
            }
        } else if (v.getId() == R.id.scan_music_folders) {
            // Taps on the folder row are ignored while a scan runs.
            if (!scanning) {
                ScanSettingActivity.start(this, selectedPaths, REQUEST_FOLDERS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The folder picker's button starts the scan of the folders picked there.
        if (requestCode == REQUEST_FOLDERS && resultCode == RESULT_OK && data != null) {
            // A missing list leaves the selection empty, which the label shows as all folders.
            ArrayList<String> paths = data.getStringArrayListExtra("selectPaths");
            selectedPaths.clear();
            if (paths != null) {
                selectedPaths.addAll(paths);
            }
            updateFolders();
            // Runs only if no scan is under way, as startScan returns early otherwise.
            startScan();
        }
    }

    private void updateFolders() {
        if (selectedPaths.isEmpty()) {
            foldersView.setText(R.string.scan_all_folders);
        } else {
            StringBuilder builder = new StringBuilder();
            for (String path : selectedPaths) {
                // A separator goes before every path but the first, e.g. "/a" and "/b" give "/a,
                // /b".
                if (builder.length() > 0) builder.append(", ");
                builder.append(path);
            }
            foldersView.setText(builder);
        }
    }

    private void startScan() {
        if (scanning) {
            return;
        }
        scanning = true;
        optionsView.setVisibility(View.GONE);
        // INVISIBLE rather than GONE, so the button keeps its space in the layout while hidden.
        startView.setVisibility(View.INVISIBLE);
        countView.setText(R.string.scanning);
        progressView.start();
        // The scan thread gets its own copy, so later changes to selectedPaths cannot reach it
        // mid-scan.
        final ArrayList<String> folders = new ArrayList<>(selectedPaths);
        BackgroundExecutor.execute(() -> {
            // The progress callback runs on the scan thread; each report is posted to the main
            // thread and dropped if the screen was destroyed.
            int count = MusicManager.getInstance().scanMusic(folders, (found, path) -> runOnUiThread(() -> {
                if (!isDestroyed()) {
                    countView.setText(MusicSetHelper.formatSongCount(found));
                    pathView.setText(path);
                }
            }));
            // Cleared even if the screen has gone, so a later launch of WelcomeActivity skips its
            // first-start scan.
            MusicPreferences.getInstance().setFirstStart(false);
            runOnUiThread(() -> {
                // Outside the destroyed check, so the other listeners still reload the library
                // when this screen is closed.
                AudioController.getInstance().notifyPlayListChanged();
                if (!isDestroyed()) {
                    onScanFinished(count);
                }
            });
        });
    }

    private void onScanFinished(int count) {
        // Clearing scanning and setting finished turns the start button into the close button
        // handled in onClick.
        scanning = false;
        finished = true;
        progressView.stop();
        countView.setText(MusicSetHelper.formatSongCount(count));
        pathView.setText(R.string.scan_finished);
        startView.setText(R.string.ok);
        startView.setVisibility(View.VISIBLE);
    }
}
