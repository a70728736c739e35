/*
 * Manages the lyrics rows. onStart asks for permission 20 and turns on the desktop lyric overlay
 * when it is granted. onResume refreshes the desktop lyric row and sets the status-bar lyric tip
 * to opened or closed. Tapping the status-bar row opens ActivityStatusBarLyrics. Because the tip
 * is re-read on every resume, a change made on that screen shows when the user comes back.
 */
package app.settings;

import android.view.View;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceDeskLrcItemView;
import com.prisario.music.view.PreferenceItemView;

import overlay.LyricOverlayManager;

import statusbar.StatusBarLyricManager;

import rom.PermissionHelper;

public class LyricsPreferenceController extends PreferenceController
        implements View.OnClickListener {

    /**
     * Gets no listener here; it is only asked to refresh itself on each resume.
     */
    private final PreferenceDeskLrcItemView deskLrc;
    private final PreferenceItemView statusBarLyrics;

    public LyricsPreferenceController(BaseActivity activity) {
        super(activity);

        deskLrc = activity.findViewById(R.id.preference_show_desk_lrc);
        statusBarLyrics = activity.findViewById(R.id.preference_status_bar_lyrics);
        statusBarLyrics.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        PermissionHelper.requestPermission(activity, 20, granted -> {
            if (granted) {
                LyricOverlayManager.getInstance().setEnabled(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        deskLrc.refresh();
        int tips = StatusBarLyricManager.getInstance().getSettings().isOpen() ? R.string.sbar_lyric_opened
                : R.string.sbar_lyric_closed;
        statusBarLyrics.setTips(tips);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_status_bar_lyrics) {
            ActivityStatusBarLyrics.start(activity);
        }
    }
}
