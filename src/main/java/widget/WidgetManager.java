package widget;

import android.content.Context;
import android.content.Intent;

import com.prisario.music.entity.Music;

import util.AppContext;

/**
 * Tells the app's home screen widgets about playback: a broadcast to this package's receivers
 * (the widget providers, which read the song and play state from the player) whenever the song
 * or the play state changes.
 */
public class WidgetManager {
    /**
     * The receivers filter on this action; renaming it means changing their filters too.
     */
    public static final String ACTION_UPDATE = "com.eliferun.music.ACTION_WIDGET_UPDATE";
    private static WidgetManager instance;

    /**
     * synchronized so two first callers can't make two instances.
     */
    public static synchronized WidgetManager getInstance() {
        if (instance == null) {
            instance = new WidgetManager();
        }
        return instance;
    }

    public void setMusic(Music music) {
        // The song isn't passed on: the broadcast carries no extras and receivers read the state
        // themselves.
        sendUpdate();
    }

    public void setPlaying(boolean playing) {
        sendUpdate();
    }

    /** The widgets show no time, so playback progress needs no update. */
    public void setProgress(int progress) {
    }

    private void sendUpdate() {
        Context context = AppContext.get().getContext();
        // setPackage keeps the broadcast within this app.
        context.sendBroadcast(new Intent(ACTION_UPDATE).setPackage(context.getPackageName()));
    }
}
