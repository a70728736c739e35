package widget;

import android.content.Context;
import android.content.Intent;

import com.prisario.music.entity.Music;

import util.AppContext;

/**
 * Tells the app's home screen widgets about playback: a broadcast to this package's receivers
 * (the widget providers) whenever the song, the play state or the shown second changes.
 */
public class WidgetManager {
    public static final String ACTION_UPDATE = "com.eliferun.music.ACTION_WIDGET_UPDATE";
    private static WidgetManager instance;
    private Music music = Music.empty();
    private boolean playing;
    private int progress;

    public static synchronized WidgetManager getInstance() {
        if (instance == null) {
            instance = new WidgetManager();
        }
        return instance;
    }

    public void setMusic(Music music) {
        this.music = music;
        progress = 0;
        sendUpdate();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        sendUpdate();
    }

    /** Widgets show whole seconds, so only a new second is sent. */
    public void setProgress(int progress) {
        boolean newSecond = progress / 1000 != this.progress / 1000;
        this.progress = progress;
        if (newSecond) sendUpdate();
    }

    private void sendUpdate() {
        Context context = AppContext.get().getContext();
        Intent intent = new Intent(ACTION_UPDATE).setPackage(context.getPackageName());
        intent.putExtra("id", music.getId());
        intent.putExtra("title", music.getTitle());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("playing", playing);
        intent.putExtra("progress", progress);
        context.sendBroadcast(intent);
    }
}
