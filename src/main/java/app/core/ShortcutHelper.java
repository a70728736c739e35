/*
 * Builds a launch intent that carries the set as JSON, wraps it in a shortcut with a label and an
 * icon, and asks the launcher through ShortcutManagerCompat to pin it.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.entity.MusicSet;

/**
 * Pins a home screen shortcut that opens a music set in ActivityShortcutLauncher.
 */
public class ShortcutHelper {

    public static void addToHomeScreen(Context context, MusicSet musicSet) {
        // The launcher reads the set back from extra_data with MusicSetHelper.parseMusicSet.
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        // Shortcut intents must carry an action, and the platform rejects one without it.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("extra_type", "music_set");
        intent.putExtra("extra_data", MusicSetHelper.toJson(musicSet));
        // A set with no name falls back to the app's name, because a shortcut needs a non-empty
        // short label.
        String label = TextUtils.isEmpty(musicSet.getName()) ? context.getString(R.string.app_name) : musicSet.getName();
        // The id comes from the set id, so set 42 always gives "music_set_42".
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "music_set_" + musicSet.getId())
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, R.drawable.album_default))
                .setIntent(intent)
                .build();
        // No callback is passed, so the caller never learns whether the user accepted the pin.
        ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }
}
