/*
 * Runs off the UI thread after the theme editor saves. It prepares the edited theme, has the
 * custom-colour theme factory replace the source theme's user picture with the edited one, and may
 * delete the old picture file. Then, on the UI thread, it makes the edited theme current and
 * dispatches any factory result through AudioController.
 */
package com.prisario.music.activity;

import android.app.Application;

import app.audio.AudioController;
import app.theme3.CustomColorThemeFactory;
import app.theme3.ThemeUpdateResult;
import theme.ThemeManager;
import util.MusicPathUtil;
import util.MusicUtil;

import java.io.File;

class ApplyThemeTask implements Runnable {
    final Application application;
    final ActivityThemeEdit editActivity;

    ApplyThemeTask(ActivityThemeEdit activity, Application application) {
        this.editActivity = activity;
        this.application = application;
    }

    @Override
    public void run() {
        editActivity.editTheme.prepare(application);
        // The factory is cast to CustomColorThemeFactory, since replaceUserPicture is needed here.
        CustomColorThemeFactory themeFactory = (CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory();
        final ThemeUpdateResult result = themeFactory.replaceUserPicture(editActivity.sourceTheme, editActivity.editTheme);
        // Remove the previous user picture when it has been replaced
        if (editActivity.sourceTheme.getPictureSource() == 1
                && !MusicUtil.isSame(editActivity.sourceTheme.getPicturePath(), editActivity.editTheme.getPicturePath())) {
            MusicPathUtil.delete(new File(editActivity.sourceTheme.getPicturePath()));
        }
        // The theme becomes current on the UI thread. A null result means there is no event to
        // dispatch.
        editActivity.runOnUiThread(() -> {
            ThemeManager.getInstance().setCurrentTheme(editActivity.editTheme);
            if (result != null) {
                AudioController.getInstance().dispatchEvent(result);
            }
        });
    }
}
