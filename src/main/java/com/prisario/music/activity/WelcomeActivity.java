/*
 * The launcher screen. It needs READ_MEDIA_AUDIO from API 33 on and READ_EXTERNAL_STORAGE below,
 * checks it on creation and asks for it if missing; the answer arrives through
 * onPermissionsGranted or onPermissionsDenied with REQUEST_STORAGE. A refusal shows the tip and
 * the grant button, which asks again. Once access is given, a first start scans the whole device
 * on BackgroundExecutor and clears the first-start flag before opening MainActivity; any later
 * start opens it at once. Opening the main screen also finishes this one.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.scan.WhorlProgressView;

import java.util.List;

import app.core.MusicPreferences;
import data.MusicManager;
import executor.BackgroundExecutor;
import skin.Theme;

/**
 * The launcher screen: asks for access to the device's audio, scans it into the library on the
 * first start, then goes on to the main screen. Without the access it explains why it is needed
 * and offers to ask again.
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Request code the permission callbacks check before acting.
     */
    private static final int REQUEST_STORAGE = 1;

    private WhorlProgressView progressView;
    private TextView messageView;
    private View grantView;

    /** The permission that gives access to the audio files on this Android version. */
    private static String getStoragePermission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        progressView = findViewById(R.id.welcome_progress);
        messageView = findViewById(R.id.welcome_message);
        grantView = findViewById(R.id.welcome_grant);
        grantView.setOnClickListener(v -> requestStoragePermission());
        // When access is already held, as on most later starts, no permission dialog is shown.
        if (ContextCompat.checkSelfPermission(this, getStoragePermission()) == PackageManager.PERMISSION_GRANTED) {
            onStorageGranted();
        } else {
            requestStoragePermission();
        }
    }

    @Override
    public boolean applyViewSkin(Theme theme, Object tag, View view) {
        // Uses the same round scan button styling as the scan screen.
        return ScanMusicActivity.applyScanButtonSkin(theme, tag, view) || super.applyViewSkin(theme, tag, view);
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{getStoragePermission()}, REQUEST_STORAGE);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        // The base class handles the result first; this screen then reacts only to its own request
        // code.
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUEST_STORAGE) {
            onStorageGranted();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == REQUEST_STORAGE) {
            // The tip and the grant button stay on screen until access is given, when
            // onStorageGranted hides the button again.
            messageView.setText(R.string.storage_permission_tip);
            grantView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On the first start the library is filled first; later starts go straight on.
     */
    private void onStorageGranted() {
        // Hidden on every granted path, including a grant made through the button after a refusal.
        grantView.setVisibility(View.GONE);
        if (!MusicPreferences.getInstance().isFirstStart()) {
            openMain();
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        progressView.start();
        messageView.setText(R.string.scanning);
        BackgroundExecutor.execute(() -> {
            // No folder list and no progress callback are passed, so only the spinning progress
            // view shows activity.
            MusicManager.getInstance().scanMusic(null, null);
            // Cleared on the scan thread before the result is posted, so the next launch skips the
            // scan even if this screen is gone by then.
            MusicPreferences.getInstance().setFirstStart(false);
            runOnUiThread(() -> {
                // If the screen was destroyed during the scan, the main screen is not opened from
                // here.
                if (!isDestroyed()) {
                    progressView.stop();
                    openMain();
                }
            });
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen, so Back from the main screen does not return to it.
        finish();
    }
}
