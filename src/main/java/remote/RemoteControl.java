/*
 * Wraps one MediaSession. Its callback turns transport commands into AudioController calls, while
 * the player's calls to setMusic, setPlaying, setProgress, setPlayMode and updateQueue push
 * metadata, queue and playback state out. The position is held as the value last sent plus the
 * realtime it was sent at, so advancePosition has to run before the playing flag or the state
 * changes. As a LyricCallback it asks LyricQueue for the current track's lyric and rewrites the
 * title from it as progress arrives.
 */
package remote;

import android.content.Context;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.lyric.LyricCallback;
import app.lyric.LyricRequest;
import e7.PlayMode;
import lyric.BluetoothLyricController;
import playmode.PlayModeUtil;
import r6.LyricQueue;
import u5.LyricResult;

/**
 * The media session: lets headset buttons, the lock screen, Bluetooth devices and the
 * notification control playback, and shows them the song, the play state, the position, the
 * queue and the play mode (a custom action that switches to the next mode). With Bluetooth lyrics
 * on, the title sent is the timed lyric line playing.
 */
public class RemoteControl implements LyricCallback {
    /**
     * Id of the custom action added in updateState and matched in onCustomAction.
     */
    private static final String ACTION_PLAY_MODE = "ACTION_PLAY_MODE";
    private final Context context;
    private final MediaSession session;
    private PlayMode playMode;
    private boolean playing;
    /**
     * Milliseconds as of positionTime, the elapsedRealtime of the last updateState; while playing,
     * the real position is this plus the time since.
     */
    private int position;
    private long positionTime;
    private long activeQueueId = MediaSession.QueueItem.UNKNOWN_ID;
    private Music music;
    /**
     * Title sent last; used to skip sending an unchanged title again.
     */
    private String title;
    /**
     * The request whose lyric is awaited or held; results for any other request are ignored.
     */
    private LyricRequest request;
    private LyricResult lyric;

    public RemoteControl(Context context, PlayMode playMode) {
        this.context = context;
        this.playMode = playMode;
        session = new MediaSession(context, "MusicPlayer");
        // The session receives these commands, but it is only made active once playback first
        // starts, in setPlaying.
        session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                AudioController.getInstance().play();
            }

            @Override
            public void onPause() {
                AudioController.getInstance().pause();
            }

            @Override
            public void onSkipToNext() {
                AudioController.getInstance().playNext();
            }

            @Override
            public void onSkipToPrevious() {
                AudioController.getInstance().previous();
            }

            @Override
            public void onStop() {
                AudioController.getInstance().stop();
            }

            @Override
            public void onSeekTo(long pos) {
                // The cast keeps a millisecond position exact up to about 24 days.
                AudioController.getInstance().seekTo((int) pos, false);
            }

            @Override
            public void onSkipToQueueItem(long id) {
                // Queue item ids are list indices (see updateQueue), so the id is passed as the
                // index.
                AudioController.getInstance().setMusic(null, (int) id);
            }

            @Override
            public void onCustomAction(String action, android.os.Bundle extras) {
                if (ACTION_PLAY_MODE.equals(action)) {
                    // Steps to the mode after the current one.
                    AudioController.getInstance().setAudioMode(PlayModeUtil.getNextMode());
                }
            }
        });
        // Publishes a paused state at 0 with the play-mode action before any song is set.
        updateState();
    }

    public MediaSession.Token getSessionToken() {
        return session.getSessionToken();
    }

    public void setMusic(Music music) {
        this.music = music;
        // Clearing the title forces updateMetadata to send, even when the new song has the old
        // song's title.
        title = null;
        // Metadata goes out before the position resets; updateMetadata reads music's fields, so
        // music must not be null here.
        updateMetadata(0);
        position = 0;
        updateState();
    }

    /** Sends the metadata again when the title changes. */
    private void updateMetadata(int position) {
        String line = null;
        if (BluetoothLyricController.getInstance().isEnabled()) {
            // Flags 7 combine FLAG_PATH, FLAG_BESIDE and FLAG_CACHE; load returns at once while
            // needsReload is false, so calling it on each progress update only builds a request.
            LyricQueue.getInstance().load(new LyricRequest(music), 7, this);
            // The track's lyric offset shifts the lookup: at position 5000 with offset 300, the
            // line for 5300 is asked for.
            line = lyric == null ? null : lyric.getTextAt(position + music.getLyricOffset());
        }
        String title = TextUtils.isEmpty(line) ? music.getTitle() : line;
        // A null title never matches and is always sent; otherwise only a changed line or title
        // calls setMetadata.
        if (title == null || !title.equals(this.title)) {
            this.title = title;
            session.setMetadata(new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, music.getArtist())
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, music.getAlbum())
                    .putLong(MediaMetadata.METADATA_KEY_DURATION, music.getDuration())
                    .build());
        }
    }

    public void setPlaying(boolean playing) {
        // Folds in the time played so far, before the flag changes how elapsed time is counted.
        advancePosition();
        this.playing = playing;
        if (playing && !session.isActive()) {
            // The session becomes active on the first play and is never made inactive here.
            session.setActive(true);
        }
        updateState();
    }

    /**
     * The session works the position out from the last one sent, so only a jump (a seek, a new
     * song) is sent.
     */
    public void setProgress(int position, int duration) {
        if (music != null) {
            updateMetadata(position);
        }
        // Extrapolates the last sent position: 10000 sent, then 2000 ms of playing, gives 12000
        // expected, so a report of 12500 is not sent but 14000 is.
        long expected = this.position + (playing ? SystemClock.elapsedRealtime() - positionTime : 0);
        if (Math.abs(expected - position) > 1000) {
            this.position = position;
            updateState();
        }
    }

    public void setPlayMode(PlayMode playMode) {
        advancePosition();
        this.playMode = playMode;
        updateState();
    }

    /** The queue is sent again when the list changed; the current index always. */
    public void updateQueue(int index, int size, boolean listChanged) {
        if (listChanged) {
            List<MediaSession.QueueItem> items = new ArrayList<>(size);
            // size only sets the capacity; the items come from the controller's list, whatever its
            // length.
            List list = AudioController.getInstance().getPlayList(false);
            for (int i = 0; i < list.size(); i++) {
                Music music = (Music) list.get(i);
                // Each item's id is its list index, the id onSkipToQueueItem receives.
                items.add(new MediaSession.QueueItem(new MediaDescription.Builder()
                        .setMediaId(String.valueOf(music.getId()))
                        .setTitle(music.getTitle())
                        .setSubtitle(music.getArtist())
                        .build(), i));
            }
            session.setQueue(items);
        }
        activeQueueId = index;
        advancePosition();
        updateState();
    }

    /** While playing, the position sent last has moved on by the time since it was sent. */
    private void advancePosition() {
        if (playing) {
            // Adds the milliseconds since the last updateState; every caller then calls
            // updateState, which resets positionTime, so each interval counts once.
            position += (int) (SystemClock.elapsedRealtime() - positionTime);
        }
    }

    private void updateState() {
        positionTime = SystemClock.elapsedRealtime();
        // Speed 1 lets controllers advance the position from positionTime themselves; speed 0
        // freezes it while paused.
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackState.ACTION_STOP | PlaybackState.ACTION_SEEK_TO | PlaybackState.ACTION_SKIP_TO_QUEUE_ITEM)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, position, playing ? 1f : 0f, positionTime)
                .setActiveQueueItemId(activeQueueId)
                .addCustomAction(ACTION_PLAY_MODE, PlayModeUtil.getModeName(context, playMode), PlayModeUtil.getModeIcon(playMode))
                .build());
    }

    @Override
    public boolean isEnabled(Context context) {
        // Lyrics are only requested while Bluetooth lyrics are on, and LyricQueue drops results
        // that arrive after this turns false.
        return BluetoothLyricController.getInstance().isEnabled();
    }

    @Override
    public boolean needsReload(LyricRequest request) {
        // Equality, not identity, decides, so the request built anew on each update matches the
        // one stored.
        return !request.equals(this.request);
    }

    @Override
    public void onRequestStart(LyricRequest request) {
        this.request = request;
        // Drops the old lyric at once, so lines of the previous track are not sent while the new
        // one loads.
        lyric = null;
    }

    @Override
    public void onLyricLoaded(LyricRequest request, LyricResult result) {
        if (request.equals(this.request)) {
            // Only a result in state 0 is kept as a lyric; any other state leaves the song title
            // in use.
            lyric = result.getState() == 0 ? result : null;
            // Sends the new title now instead of waiting for the next progress update.
            updateMetadata(AudioController.getInstance().getPlayPosition());
        }
    }
}
