package com.prisario.music.activity;

import com.eliferun.music.R;
import com.prisario.music.model.skin.SkinManager;

import app.theme3.PictureColorTheme;
import theme.ThemeManager;
import util.ToastUtil;

/**
 * Runs off the main thread: copies the picked picture into the skin folder as a new skin, adds it
 * to the user's skins and applies it; the skin list is then refreshed.
 */
class SkinImportCallback implements Runnable {
    private final SkinActivity activity;
    private final String path;

    SkinImportCallback(SkinActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        PictureColorTheme skin = new PictureColorTheme();
        skin.setPicturePath(path);
        // A new skin starts with its own default colour.
        skin.setThemeColor(skin.getDefaultThemeColor());
        // If the save fails, nothing is added or applied.
        if (!skin.saveToStorage(activity.getApplicationContext())) {
            ToastUtil.show(activity.getApplicationContext(), R.string.failed);
            return;
        }
        // The skin is added before the UI switch, so the refreshed list contains it.
        SkinManager.addSkin(skin);
        activity.runOnUiThread(() -> {
            ThemeManager.getInstance().setCurrentTheme(skin);
            activity.refreshSkinList();
        });
    }
}
