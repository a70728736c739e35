/*
 * Coordinates playback by keeping a PlayQueue that decides the current item and a MusicPlayer that
 * plays it, and by mirroring state to listeners, the remote control, the widget, the notification
 * and system broadcasts. Most queue mutations share one path: change the queue, receive a
 * PlayQueue.Result, and if the current item changed, cancel pending actions and load it into the
 * player with play flags. Each result then goes to handlePlayResult, which fans out the list and
 * music change notifications. Many public methods re-post themselves to the main thread so queue
 * and listener state are touched there. The single instance restores its queue asynchronously, and
 * play() calls made before that finishes are deferred through ready and playPending.
 */
package app.audio;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.core.MusicPreferences;
import app.core.MusicSetHelper;

import effect.SoundEffects;

import state.PlayStateHelper;

import com.eliferun.music.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;

import dialog.MusicListener;

import data.MusicExecutor;
import data.MusicManager;

import e7.PlayMode;
import playmode.PlayModeUtil;

import params.PlaybackParams;

import equalizer.EffectManager;
import remote.RemoteControl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import util.AppConfig;
import util.AppContext;
import util.FlagUtil;
import util.ListUtils;
import util.MainThread;
import util.MusicPathUtil;
import util.MusicUtil;
import util.ResultCallback;
import util.ToastUtil;

import widget.WidgetManager;

import player.MusicPlayer;
import player.PlaybackListener;
import player.PlaybackResult;

import executor.BackgroundExecutor;
import task.ArtworkTask;
import task.Debouncer;

public class AudioController implements PlaybackListener {
    private final Context context;
    /**
     * Set by previous() when it moved the current item. After a playback error it makes
     * auto-advance step backward instead of forward. Any successful completion or other queue
     * change clears it.
     */
    private boolean previousPending;
    final PlayQueue playQueue;
    private final PlayHistory playHistory;
    private static AudioController instance;
    /**
     * Kept as one instance so postPlayDelayed, pause and pauseWithoutSlide can remove an earlier
     * post of it by identity.
     */
    private final Runnable playRunnable = this::play;
    /**
     * Iterated only in the main-thread branches of the dispatch methods. addListener skips
     * duplicates.
     */
    private final List<MusicListener> listeners = new LinkedList<>();
    private final ProgressRecorder progressRecorder;
    /**
     * While set, the next completion ends playback through PlayerStateNotifier instead of
     * advancing, and crossFadeToNext does nothing. cancelPendingActions turns it off with a toast.
     */
    private boolean sleepTimerOn;
    final MusicPlayer player;
    /**
     * Package-private so ApplyQueueTask can clear it and replay the deferred play() once the
     * restored queue is applied.
     */
    boolean playPending;
    /**
     * False until ApplyQueueTask runs; play() only records playPending while it is false.
     */
    boolean ready;
    private final RemoteControl remoteControl;

    /**
     * The player's listener is this controller, so its callbacks arrive in onPlayStateChanged,
     * onPlayProgress, onPlaybackCompleted and onMusicUpdate. The remote control starts with the
     * play mode the queue holds at construction.
     */
    private AudioController() {
        this.playQueue = new PlayQueue(new PlayQueueStore());
        this.player = new MusicPlayer();
        this.player.setListener(this);
        this.context = AppContext.get().getContext();
        this.playHistory = new PlayHistory();
        this.progressRecorder = new ProgressRecorder();
        this.remoteControl = new RemoteControl(this.context, this.playQueue.getPlayMode());
    }

    /**
     * A null set falls back to the default set. The list is loaded on the caller's thread;
     * LoadQueueTask, setMusicSet and playMusicSet call this from executors.
     */
    final List loadMusicList(MusicSet musicSet) {
        if (musicSet == null) {
            musicSet = MusicSetHelper.getDefaultSet(context);
        }
        return MusicManager.getInstance().getMusicList(musicSet);
    }

    private void clearPreviousPending() {
        if (this.previousPending) {
            this.previousPending = false;
        }
    }

    /**
     * Used by previous, playNext and play. An empty queue is filled with the default set starting
     * at index 0 through setMusic, which also loads the player.
     */
    private void ensureQueueLoaded() {
        if (this.playQueue.getMusicCount() == 0) {
            setMusic(loadMusicList(null), 0);
        }
    }

    /**
     * The first call builds the controller and starts the asynchronous restore of the last queue.
     * Until that restore lands, play() is deferred.
     */
    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                    instance.loadLastPlayback();
                }
            }
        }
        return instance;
    }

    /**
     * Installs the list under the mode built by PlayMode.of(0, 1). The player is reloaded even
     * when the current item did not change: flags 5 in replay-song mode, otherwise 1. The mode is
     * saved and announced only when it differs from the mode in effect before the call.
     */
    private void shuffleQueue(List list) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "shuffle");
        }
        PlayMode playMode = getAudioMode();
        PlayMode shuffleMode = PlayMode.of(0, 1);
        PlayQueue.Result result = this.playQueue.setMusicListWithMode(list, shuffleMode);
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingActions();
        }
        if (MusicPreferences.getInstance().isReplaySong()) {
            this.player.load(getCurrentMusic(), 5);
        } else {
            this.player.load(getCurrentMusic(), 1);
        }
        if (!MusicUtil.isEqual(playMode, shuffleMode)) {
            PlayModeUtil.save(shuffleMode);
            dispatchQueueChanged();
        }
        handlePlayResult(result);
    }

    /**
     * Does nothing unless the result is valid and reports a list or music change. A list change
     * resets the play history before listeners are told. A music change reads the new current
     * item, which is the empty placeholder if the queue is now empty, and mirrors it to the
     * notification (only while the service runs), to listeners and to a metadata broadcast.
     */
    final void handlePlayResult(PlayQueue.Result result) {
        if (AppConfig.DEBUG) {
            Log.i("AudioController", result.toString());
        }
        if (result.isValid() && (result.isListChanged() || result.isMusicChanged())) {
            if (result.isListChanged()) {
                this.playHistory.reset();
                notifyPlayListChanged();
            }
            if (result.isMusicChanged()) {
                Music music = getCurrentMusic();
                if (MusicPlayService.isRunning()) {
                    updateNotification(music);
                }
                onMusicChanged(music);
                sendMetaChangedBroadcast(music);
            }
        }
    }

    /**
     * Reads the saved two-value progress (track id, position) and hands it, with the set to
     * restore from, to LoadQueueTask on the background executor. The outcome is applied later by
     * ApplyQueueTask.
     */
    private void loadLastPlayback() {
        int[] progress = MusicPreferences.getInstance().getMusicProgress();
        MusicSet musicSet = new MusicSet(-9);
        BackgroundExecutor.get().execute(new LoadQueueTask(this, musicSet, progress));
    }

    /**
     * Sent from handlePlayResult each time the current item changes, so receivers outside the app
     * can follow the track and its duration.
     */
    private void sendMetaChangedBroadcast(Music music) {
        Intent metachange = new Intent("com.android.music.metachanged");
        metachange.putExtra("id", music.getId());
        metachange.putExtra("track", music.getTitle());
        metachange.putExtra("album", music.getAlbum());
        metachange.putExtra("artist", music.getArtist());
        metachange.putExtra("duration", music.getDuration());
        metachange.putExtra("package", this.context.getPackageName());
        this.context.sendBroadcast(metachange);
    }

    /**
     * Carries the same extras as the metadata broadcast plus the playing flag; onPlayStateChanged
     * sends it on every state change.
     */
    private void sendPlayStateBroadcast(Music music, boolean isPlaying) {
        Intent sendplaystate = new Intent("com.android.music.playstatechanged");
        sendplaystate.putExtra("id", music.getId());
        sendplaystate.putExtra("track", music.getTitle());
        sendplaystate.putExtra("album", music.getAlbum());
        sendplaystate.putExtra("artist", music.getArtist());
        sendplaystate.putExtra("duration", music.getDuration());
        sendplaystate.putExtra("package", this.context.getPackageName());
        sendplaystate.putExtra("playing", isPlaying);
        this.context.sendBroadcast(sendplaystate);
    }

    /**
     * Announces a play mode change. On the main thread it notifies listeners and pushes the new
     * mode to the remote control; from any other thread it re-posts itself and returns.
     */
    private void dispatchQueueChanged() {
        if (BackgroundExecutor.isMainThread()) {
            for (MusicListener musicListener : listeners) {
                musicListener.onPlayModeChanged();
            }
            remoteControl.setPlayMode(getAudioMode());
            return;
        }
        MainThread.get().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.dispatchQueueChanged();
            }
        });
    }

    /**
     * Leaves the refresh to MusicPlayService through an action intent.
     */
    private void updateNotification(Music music) {
        MusicPlayService.sendAction(this.context, "ACTION_UPDATE_NOTIFICATION");
    }

    public void playOrPause() {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "playOrPause");
        }
        // Decides from the player's current state, so a play that is still deferred (not ready)
        // counts as not playing.
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Forwards setting events such as speed and pitch changes to listeners, hopping to the main
     * thread first when needed.
     */
    public void dispatchEvent(final Object event) {
        if (BackgroundExecutor.isMainThread()) {
            for (MusicListener musicListener : listeners) {
                musicListener.onSettingChanged(event);
            }
            return;
        }
        MainThread.get().post(() -> dispatchEvent(event));
    }

    /**
     * Uses the active item rather than getCurrentMusic, and skips the refresh when there is none
     * or when exists() reports false.
     */
    public void saveCurrentMusic() {
        Music music = (Music) this.playQueue.getActiveItem();
        if (music != null && music.exists()) {
            this.player.refresh(music);
        }
    }

    public void previous() {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "previous");
        }
        ensureQueueLoaded();
        PlayQueue.Result result = this.playQueue.previous();
        if (result.isMusicChanged()) {
            // Remembers the backward direction so that, if this item fails to play, the error
            // auto-skip in onPlaybackCompleted keeps moving backward.
            this.previousPending = true;
            cancelPendingActions();
        }
        // Loads even when the queue did not move, for example at its start, so the current item is
        // reloaded with flags 5.
        this.player.load(getCurrentMusic(), 5);
        if (result.isMusicChanged()) {
            handlePlayResult(result);
        }
    }

    /**
     * When the removed entry was current, the new current item is loaded with flags 1 if the
     * player was playing and 8 if not; the playing state is read before the load. An emptied queue
     * also stops playback.
     */
    public void removeMusicAt(int index) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "removeMusic:position=" + index);
        }
        PlayQueue.Result removeMusicAt = this.playQueue.removeAt(index);
        if (removeMusicAt.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingActions();
            this.player.load(getCurrentMusic(), isPlaying() ? 1 : 8);
            if (this.playQueue.size() == 0) {
                stop();
            }
        }
        handlePlayResult(removeMusicAt);
        // Listeners hear of the removal through handlePlayResult when the result flags a list
        // change, and through this direct call when it does not.
        if (!removeMusicAt.isListChanged()) {
            notifyPlayListChanged();
        }
    }

    public void removeMusic(final Music music) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "removeMusic:music=" + music.getPath());
        }
        // Queue access happens on the main thread; the index lookup is deferred there with the
        // whole call.
        if (!BackgroundExecutor.isMainThread()) {
            MainThread.get().post(() -> removeMusic(music));
            return;
        }
        removeMusicAt(IntentUtils.indexOf(this.playQueue.getMusicList(), music));
    }

    public void removeMusics(final List list) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "removeMusic:musics=" + ListUtils.size(list));
        }
        // Follows the same steps as removeMusicAt, on main thread only, with the whole list
        // removed through one removeAll call.
        if (BackgroundExecutor.isMainThread()) {
            PlayQueue.Result removeMusics = this.playQueue.removeAll(list);
            if (removeMusics.isMusicChanged()) {
                clearPreviousPending();
                cancelPendingActions();
                this.player.load(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handlePlayResult(removeMusics);
            if (!removeMusics.isListChanged()) {
                notifyPlayListChanged();
                return;
            }
            return;
        }
        MainThread.get().post(() -> removeMusics(list));
    }

    public void removeListener(MusicListener musicListener) {
        listeners.remove(musicListener);
    }

    public void removeMusicInFolder(String folder) {
        removeMusicsInFolders(ListUtils.asList(folder));
    }

    public void removeMusicsInFolders(final List list) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "removeMusicInFolders");
        }
        if (BackgroundExecutor.isMainThread()) {
            // Removes each queue entry whose path's parent, as MusicPathUtil.getParent returns it,
            // equals one of the given folder strings.
            PlayQueue.Result removeMusics = this.playQueue.removeIf((music, index) -> list.contains(MusicPathUtil.getParent(((Music) music).getPath())));
            if (removeMusics.isMusicChanged()) {
                clearPreviousPending();
                cancelPendingActions();
                this.player.load(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handlePlayResult(removeMusics);
            if (!removeMusics.isListChanged()) {
                notifyPlayListChanged();
                return;
            }
            return;
        }
        MainThread.get().post(() -> removeMusicsInFolders(list));
    }

    public void addListener(MusicListener musicListener) {
        if (!listeners.contains(musicListener)) {
            listeners.add(musicListener);
        }
    }

    public void removeMatchingMusics(final List list) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "removeMusic:musics=" + ListUtils.size(list));
        }
        if (BackgroundExecutor.isMainThread()) {
            // An entry is removed when IntentUtils.findIndex places it in the given list; a miss
            // returns the default -1.
            PlayQueue.Result removeMusics = this.playQueue.removeIf((music, index) -> IntentUtils.findIndex(list, (Music) music, -1) >= 0);
            if (removeMusics.isMusicChanged()) {
                clearPreviousPending();
                cancelPendingActions();
                this.player.load(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handlePlayResult(removeMusics);
            if (!removeMusics.isListChanged()) {
                notifyPlayListChanged();
                return;
            }
            return;
        }
        MainThread.get().post(() -> removeMatchingMusics(list));
    }

    public void appendMusic(Music music) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "appendMusic1");
        }
        // Shows a count of 1 before the queue changes, whatever the append reports.
        ToastUtil.showText(this.context, IntentUtils.formatCount(this.context, R.string.enqueue_msg_count, 1));
        // Queues music.copy() rather than the caller's object; later edits reach queue entries
        // only through the updateMusic methods.
        PlayQueue.Result result = this.playQueue.append(music.copy());
        // The current item changes only when the append gave the queue a new current, and only
        // then is it loaded with flags 12.
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingActions();
            this.player.load(getCurrentMusic(), 12);
        }
        handlePlayResult(result);
    }

    public void appendMusics(List list) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "appendMusic2");
        }
        // Builds a copy of each track before a single appendAll, and shows the size of that copied
        // list in the toast.
        List arrayList = new ArrayList(list.size());
        Iterator it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(((Music) it.next()).copy());
        }
        ToastUtil.showText(this.context, IntentUtils.formatCount(this.context, R.string.enqueue_msg_count, arrayList.size()));
        PlayQueue.Result result = this.playQueue.appendAll(arrayList);
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingActions();
            this.player.load(getCurrentMusic(), 12);
        }
        handlePlayResult(result);
    }

    public void restartCurrent() {
        // Runs through player.post and reads the position inside it, so the restart uses the
        // position at that moment; nothing happens if playback has stopped by then.
        this.player.post(() -> {
            if (this.isPlaying()) {
                this.player.restartFrom(this.player.getPosition());
            }
        });
    }

    public void appendMusicToNext(Music music) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "appendMusicToNext");
        }
        ToastUtil.showText(this.context, IntentUtils.formatCount(this.context, R.string.enqueue_msg_count, 1));
        // Inserts music.copyForNext() right after the current item through insertNext instead of
        // appending at the end.
        PlayQueue.Result result = this.playQueue.insertNext(music.copyForNext());
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingActions();
            this.player.load(getCurrentMusic(), 12);
        }
        handlePlayResult(result);
    }

    public void seekTo(int position, boolean play) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "seek :" + position);
        }
        this.player.seekTo(position, play);
    }

    public void appendMusicsToNext(List list) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "appendMusicToNext");
        }
        // Copies each track with copyForNext, then inserts them all after the current item with
        // one insertAllNext call.
        List arrayList = new ArrayList(list.size());
        Iterator it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(((Music) it.next()).copyForNext());
        }
        ToastUtil.showText(this.context, IntentUtils.formatCount(this.context, R.string.enqueue_msg_count, arrayList.size()));
        PlayQueue.Result result = this.playQueue.insertAllNext(arrayList);
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingActions();
            this.player.load(getCurrentMusic(), 12);
        }
        handlePlayResult(result);
    }

    /**
     * A negative result is clamped to 0: at 3000 ms with an offset of -5000, the seek goes to 0.
     */
    public void seekBy(int offset, boolean play) {
        int position = this.player.getPosition() + offset;
        if (position < 0) {
            position = 0;
        }
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "seekBy :" + position);
        }
        seekTo(position, play);
    }

    /**
     * Called by most manual queue changes and by pause and stop. It drops a deferred play, cancels
     * the debounced auto-advance posted under TAG_PLAY_NEXT, and ends an active sleep timer with a
     * toast, so a manual skip also cancels the sleep timer.
     */
    public void cancelPendingActions() {
        if (this.playPending) {
            this.playPending = false;
        }
        Debouncer.cancel("TAG_PLAY_NEXT");
        if (this.sleepTimerOn) {
            this.sleepTimerOn = false;
            PlayerStateNotifier.getInstance().cancel();
            ToastUtil.show(this.context, R.string.sleep_close);
        }
    }

    public void playMusic(Music music, int playFlags) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "appendMusic1");
        }
        // replay-song mode rewrites the play flags
        if (MusicPreferences.getInstance().isReplaySong()) {
            // If bit 2 is set it is replaced by bits 4 and 1; otherwise bit 4 is added. For
            // example, 2 becomes 4|1, and 1 becomes 1|4.
            if (FlagUtil.hasFlag(playFlags, 2)) {
                playFlags = FlagUtil.addFlags(FlagUtil.removeFlag(playFlags, 2), 4, 1);
            } else {
                playFlags = FlagUtil.addFlags(playFlags, 4);
            }
        }
        PlayQueue.Result result = this.playQueue.select(music.copy());
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingActions();
        }
        // Loads even when select() leaves the current item unchanged, so choosing the playing
        // track reloads it with the rewritten flags.
        this.player.load(getCurrentMusic(), playFlags);
        handlePlayResult(result);
    }

    public void checkMusic(final List list) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "checkMusic");
        }
        if (BackgroundExecutor.isMainThread()) {
            // Does nothing while the current item is unsupported.
            if (!isCurrentInvalid()) {
                boolean isPlaying = isPlaying();
                PlayQueue.Result result = this.playQueue.check(list);
                if (result.isMusicChanged()) {
                    ToastUtil.show(this.context, R.string.filter_playing_song_tips);
                    // If the check moved the current item, the new one is loaded with bit 4 set on
                    // top of 1 when the player was playing and 8 when not, for example 1|4 while
                    // playing.
                    this.player.load(getCurrentMusic(), (isPlaying ? 1 : 8) | 4);
                }
                handlePlayResult(result);
                if (!result.isListChanged()) {
                    notifyPlayListChanged();
                    return;
                }
                return;
            }
            return;
        }
        MainThread.get().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.checkMusic(list);
            }
        });
    }

    public void setAudioMode(PlayMode mode) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "setAudioMode");
        }
        PlayModeUtil.save(mode);
        // The change message must be built from the old mode before setPlayMode replaces it.
        ToastUtil.show(this.context, PlayModeUtil.getChangeMessage(this.playQueue.getPlayMode(), mode));
        this.playQueue.setPlayMode(mode);
        dispatchQueueChanged();
    }

    public void setMusicSet(MusicSet musicSet, List list, Music music, int playFlags) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "setMusic5");
        }
        if (list == null) {
            // With no list, the set is loaded on MusicExecutor. setMusicAndPlay then gets a
            // non-null list and setMusicAt moves the work onto the main thread.
            MusicExecutor.execute(() -> setMusicAndPlay(loadMusicList(musicSet), music, playFlags));
        } else {
            setMusicAndPlay(list, music, playFlags);
        }
    }

    public void clearMusic() {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "clearMusic");
        }
        clearPreviousPending();
        cancelPendingActions();
        // Pending actions are cancelled before the queue empties. The player then receives
        // getCurrentMusic, which returns the empty placeholder when nothing is current.
        PlayQueue.Result result = this.playQueue.clear();
        if (result.isMusicChanged()) {
            this.player.load(getCurrentMusic(), 8);
        }
        handlePlayResult(result);
    }

    public void setMusic(List list, int index) {
        // Uses play flags 2; setMusicAt may rewrite them in replay-song mode.
        setMusicWithMode(list, index, 2);
    }

    public void crossFadeToNext(Runnable runnable) {
        if (AppConfig.DEBUG) {
            Log.e("AudioController", "crossFadeToNextMedia:");
        }
        // While the sleep timer is on, the crossfade is skipped entirely so the current track can
        // finish and onPlaybackCompleted can end playback.
        if (!this.sleepTimerOn) {
            PlayQueue.Result result = this.playQueue.next(true);
            if (result.isValid()) {
                // The player starts the crossfade to the new current item before listeners learn
                // of the change. If next() gives no valid item, the player receives
                // crossFade(null, null) instead.
                this.player.crossFade(getCurrentMusic(), runnable);
                handlePlayResult(result);
            } else {
                this.player.crossFade(null, null);
            }
        }
    }

    public void setMusicWithMode(List list, int index, int playFlags) {
        setMusicAt(list, index, playFlags, null);
    }

    public boolean toggleFavorite(final Music music) {
        // Unsupported music is rejected first. Of the rest, only music that IntentUtils.isPlayable
        // accepts is toggled; anything else gets the empty-list toast and returns false.
        if (IntentUtils.isUnsupported(music)) {
            ToastUtil.show(this.context, R.string.music_unsupported);
            return false;
        } else if (IntentUtils.isPlayable(music)) {
            final boolean favorite = !music.isFavorite();
            // Flips the flag on the caller's object at once so the return value and the UI agree,
            // then persists the change on the background executor.
            music.setFavorite(favorite);
            BackgroundExecutor.get().execute(() -> {
                if (favorite) {
                    MusicManager.getInstance().addToSet(music.getId(), 1);
                } else {
                    MusicManager.getInstance().removeFromSet(music.getId(), 1);
                }
                // Queue entries are separate copies, so the new flag is copied into every matching
                // entry. The callback notifies listeners when the result did not flag a list
                // change itself.
                updateMusicWith(music, (music1, music2) -> ((Music) music1).setFavorite(((Music) music2).isFavorite()),
                        result -> {
                            if (!((PlayQueue.Result) result).isListChanged()) {
                                notifyPlayListChanged();
                            }
                            return true;
                        });
            });
            return true;
        } else {
            ToastUtil.show(this.context, R.string.list_is_empty);
            return false;
        }
    }

    /**
     * Re-posts itself to the main thread when called from another thread. A null list moves within
     * the current queue to the index; otherwise the list replaces the queue at that index. The
     * optional callback receives the result after all notifications.
     */
    public void setMusicAt(final List list, final int index, final int playFlags, final ResultCallback resultCallback) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "setMusic index :" + index);
        }
        if (!BackgroundExecutor.isMainThread()) {
            MainThread.get().post(() -> setMusicAt(list, index, playFlags, resultCallback));
            return;
        }
        boolean replaySong = MusicPreferences.getInstance().isReplaySong();
        int flags = playFlags;
        // replay-song mode rewrites the play flags
        if (replaySong) {
            if (FlagUtil.hasFlag(playFlags, 2)) {
                flags = FlagUtil.addFlags(FlagUtil.removeFlag(playFlags, 2), 4, 1);
            } else {
                flags = FlagUtil.addFlags(playFlags, 4);
            }
        }
        PlayQueue.Result result;
        if (list == null) {
            result = this.playQueue.moveTo(index);
        } else {
            // When the current item is unsupported, the queue is cleared before the new list is
            // installed.
            if (isCurrentInvalid()) {
                this.playQueue.clear();
            }
            result = this.playQueue.setMusicList(list, index);
        }
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingActions();
            this.player.load(getCurrentMusic(), flags);
        }
        handlePlayResult(result);
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }

    public void setAllFavorite(final boolean favorite) {
        List musicList = this.playQueue.getMusicList();
        // Read before the loop, because the loop changes the current item's flag too. Only the
        // in-memory flags of queue entries change here.
        boolean currentChanged = this.getCurrentMusic().isFavorite() != favorite;
        for (Music music : (List<Music>) musicList) {
            if (music.isFavorite() != favorite) {
                music.setFavorite(favorite);
            }
        }
        if (currentChanged) {
            this.onMusicChanged(this.getCurrentMusic());
        }
        this.notifyPlayListChanged();
    }

    public void setMusicAndPlay(List list, Music music, int playFlags) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "setMusic2");
        }
        // Posts to the main thread only when the list is null, because the index must then come
        // from the existing queue. With a list, setMusicAt performs its own thread hop.
        if (!(BackgroundExecutor.isMainThread() || list != null)) {
            MainThread.get().post(() -> setMusicAndPlay(list, music, playFlags));
        } else {
            setMusicAt(list, list == null ? IntentUtils.indexOf(this.playQueue.getMusicList(), music) : IntentUtils.indexOf(list, music), playFlags, null);
        }
    }

    public void setSpeed(float speed, boolean save) {
        this.player.setSpeed(speed);
        if (save) {
            MusicPreferences.getInstance().setSpeed(speed);
        }
        // Sends the new speed level and the current pitch level, with 1 as the last argument;
        // setPitch sends 2.
        dispatchEvent(new VolumeController.StereoBalanceEvent(VolumeController.toSpeedLevel(speed), VolumeController.toPitchLevel(getPitch()), 1));
    }

    public RemoteControl getRemoteControl() {
        return this.remoteControl;
    }

    public MusicPlayer getPlaybackOptions() {
        return this.player;
    }

    public void enableSleepTimer() {
        this.sleepTimerOn = true;
    }

    public PlayMode getAudioMode() {
        return this.playQueue.getPlayMode();
    }

    public void setPitch(float pitch, boolean save) {
        this.player.setPitch(pitch);
        if (save) {
            MusicPreferences.getInstance().setPitch(pitch);
        }
        dispatchEvent(new VolumeController.StereoBalanceEvent(VolumeController.toSpeedLevel(getSpeed()), VolumeController.toPitchLevel(pitch), 2));
    }

    @Override
    public void onMusicUpdate(Music music) {
        // Passes the player's play time for the given track to the progress recorder.
        this.progressRecorder.update(music, this.player.getPlayTime());
    }

    /**
     * Never returns null: an empty queue gives the Music.empty() placeholder, so callers can read
     * its fields without checks.
     */
    public Music getCurrentMusic() {
        Music music = (Music) this.playQueue.getCurrent();
        if (music == null) {
            music = Music.empty();
        }
        return music;
    }

    public void setSpeedAndPitch(float speed, float pitch) {
        setSpeedAndPitchSync(speed, pitch, false);
    }

    /**
     * Reached from the player's listener callbacks, possibly off the main thread. On the main
     * thread it updates the shared play state, listeners, the state notifier, the broadcast, the
     * notification, the remote control and the widget; elsewhere it re-posts itself.
     */
    @Override
    public void onPlayStateChanged(final boolean playing) {
        if (BackgroundExecutor.isMainThread()) {
            PlayStateHelper.setPlaying(playing);
            for (MusicListener musicListener : listeners) {
                musicListener.onPlayingChanged(playing);
            }
            PlayerStateNotifier.getInstance().setPlaying(AudioController.getInstance().isPlaying());
            Music music = getCurrentMusic();
            sendPlayStateBroadcast(music, playing);
            updateNotification(music);
            remoteControl.setPlaying(playing);
            WidgetManager.getInstance().setPlaying(playing);
            return;
        }
        MainThread.get().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.onPlayStateChanged(playing);
            }
        });
    }

    public List getPlayList(boolean original) {
        // With original true the queue's own list is returned, and changes to it act on the queue;
        // false gives a shallow ArrayList snapshot.
        return original ? this.playQueue.getMusicList() : new ArrayList(this.playQueue.getMusicList());
    }

    public void setSpeedAndPitchSync(float speed, float pitch, boolean save) {
        this.player.setPlaybackParams(new PlaybackParams(speed, pitch), save);
    }

    /**
     * Runs on each player progress tick. On the main thread the position goes to listeners, the
     * progress recorder, the effect manager, the widget and the remote control; from other threads
     * the call is re-posted.
     */
    @Override
    public void onPlayProgress(final int position, final int duration) {
        if (BackgroundExecutor.isMainThread()) {
            for (MusicListener musicListener : listeners) {
                musicListener.onProgressUpdated(position);
            }
            this.progressRecorder.onProgress(position, duration);
            EffectManager.getInstance().onProgress(position);
            WidgetManager.getInstance().setProgress(position);
            remoteControl.setProgress(position, duration);
            return;
        }
        MainThread.get().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.onPlayProgress(position, duration);
            }
        });
    }

    public int getCurrentIndex() {
        return this.playQueue.getCurrentIndex();
    }

    /**
     * Passes the callback and the force flag to the player's setPlaybackParams overload.
     */
    public void setPlayerCallback(ResultCallback resultCallback, boolean force) {
        this.player.setPlaybackParams(resultCallback, force);
    }

    @Override
    public void onPlaybackCompleted(PlaybackResult playbackResult) {
        if (AppConfig.DEBUG) {
            Log.e("AudioController", "onCompleted:" + playbackResult.toString());
        }
        // Only a clean finish clears the backward direction, so consecutive errors after
        // previous() keep stepping backward.
        if (!playbackResult.isError()) {
            clearPreviousPending();
        }
        // The sleep timer is checked before the error state, so with the timer on playback
        // finishes even after an error.
        if (this.sleepTimerOn) {
            this.sleepTimerOn = false;
            PlayerStateNotifier.getInstance().finish();
        } else if (!playbackResult.isError()) {
            Runnable runnable = () -> {
                PlayQueue.Result result;
                // A stopped result skips the advance, and the invalid-result path below reloads
                // the current item with flags 12.
                if (playbackResult.isStopped()) {
                    result = PlayQueue.Result.EMPTY;
                } else {
                    result = this.playQueue.next(true);
                }
                // A valid advance loads the new item with flags 5. Otherwise the current item is
                // loaded with flags 12 and reported through Result.of(true, false).
                if (result.isValid()) {
                    this.player.load(getCurrentMusic(), 5);
                    handlePlayResult(result);
                    return;
                }
                this.player.load(getCurrentMusic(), 12);
                handlePlayResult(PlayQueue.Result.of(true, false));
            };
            // The delayed case is debounced under TAG_PLAY_NEXT so cancelPendingActions can drop
            // it within the 1000 ms window.
            if (playbackResult.isDelayed()) {
                Debouncer.post("TAG_PLAY_NEXT", runnable, 1000);
            } else {
                runnable.run();
            }
        } else {
            final Music played = playbackResult.getMusic();
            // No toast is shown for a track with an empty title. Error code 2 and code 1 pick
            // their own messages, and any other code gets the generic one.
            if (!TextUtils.isEmpty(played.getTitle())) {
                if (playbackResult.getErrorCode() == 2) {
                    ToastUtil.showText(this.context, this.context.getString(R.string.invalid_music_format, new Object[]{played.getTitle()}));
                } else if (playbackResult.getErrorCode() == 1) {
                    ToastUtil.showText(this.context, this.context.getString(R.string.invalid_music_not_exists, new Object[]{played.getTitle()}));
                } else {
                    ToastUtil.showText(this.context, this.context.getString(R.string.invalid_music, new Object[]{played.getTitle()}));
                }
            }
            if (playbackResult.isAutoNext()) {
                // The auto-skip waits 2000 ms under the same debounce tag, so any manual queue
                // change in that time cancels it.
                Debouncer.post("TAG_PLAY_NEXT", new Runnable() {
                    @Override
                    public void run() {
                        // Error code 3 loads the same current item again instead of moving.
                        if (playbackResult.getErrorCode() == 3) {
                            AudioController.this.player.load(AudioController.this.getCurrentMusic(), 5);
                            return;
                        }
                        PlayQueue.Result result = AudioController.this.previousPending ? AudioController.this.playQueue.previous() : AudioController.this.playQueue.next(true);
                        if (AppConfig.DEBUG) {
                            Log.e("AudioController", "onError:" + result.toString());
                        }
                        Music currentMusic = AudioController.this.getCurrentMusic();
                        // If the move failed or came back to the track that just failed, for
                        // example in a one-item queue, the item is loaded with flags 12 instead of
                        // 5, so the failing file is not started again.
                        if (!result.isValid() || MusicUtil.isEqual(currentMusic, played)) {
                            AudioController.this.player.load(currentMusic, 12);
                            AudioController.this.handlePlayResult(PlayQueue.Result.of(result.isMusicChanged(), false));
                            return;
                        }
                        AudioController.this.player.load(currentMusic, 5);
                        AudioController.this.handlePlayResult(result);
                    }
                }, 2000);
            }
        }
    }

    public int getPlayPosition() {
        return this.player.getPosition();
    }

    /**
     * An empty or null list with a non-null set loads the set on MusicExecutor and shuffles it on
     * the main thread. An empty list with a null set does nothing, and a non-empty list is
     * shuffled right away on the caller's thread.
     */
    public void playMusicSet(final MusicSet musicSet, List list) {
        if (ListUtils.size(list) == 0) {
            if (musicSet != null) {
                MusicExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        List list = AudioController.this.loadMusicList(musicSet);
                        // fall back to all music when the set is empty
                        if (ListUtils.size(list) == 0 && musicSet.getId() != -1) {
                            list = AudioController.this.loadMusicList(MusicSet.allMusic());
                        }
                        final List list2 = list;
                        MainThread.get().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.this.shuffleQueue(list2);
                            }
                        });
                    }
                });
            }
            return;
        }
        shuffleQueue(list);
    }

    public SoundEffects getSoundEffects() {
        return this.player.getSoundEffects();
    }

    public List<MusicListener> getListeners() {
        return listeners;
    }

    public void stop() {
        stopPlayback(false);
    }

    public float getSpeed() {
        return this.player.getSpeed();
    }

    public void stopPlayback(boolean fadeOut) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "stop");
        }
        // Pending actions and the volume state are reset first. The service is asked to exit only
        // from the player's stop callback, after the optional fade-out.
        cancelPendingActions();
        VolumeManager.getInstance().reset();
        this.player.stop(fadeOut, new Runnable() {
            @Override
            public void run() {
                if (MusicPlayService.isRunning()) {
                    MusicPlayService.sendAction(AudioController.this.context, "opraton_action_exit");
                }
            }
        });
    }

    public int getQueueSize() {
        return this.playQueue.size();
    }

    public void swapMusic(int from, int to) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "swapMusic");
        }
        // The remote control's queue view is refreshed even when the swap result reports no
        // change.
        handlePlayResult(this.playQueue.swap(from, to));
        this.remoteControl.updateQueue(getCurrentIndex(), getQueueSize(), true);
    }

    public PlayHistory getPlayHistory() {
        return this.playHistory;
    }

    /**
     * Applies a PlayQueue.Change on the main thread, then passes the result to handlePlayResult
     * and to the optional callback, in that order.
     */
    public void updateMusicField(final PlayQueue.Change change, final ResultCallback resultCallback) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "updateMusic2");
        }
        if (BackgroundExecutor.isMainThread()) {
            PlayQueue.Result result = this.playQueue.update(change);
            handlePlayResult(result);
            if (resultCallback != null) {
                resultCallback.onResult(result);
                return;
            }
            return;
        }
        MainThread.get().post(() -> updateMusicField(change, resultCallback));
    }

    public float getPitch() {
        return this.player.getPitch();
    }

    public void updateMusic(Music music) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "updateMusic");
        }
        // Matching queue entries take their fields from the given music through updateFrom.
        updateMusicWith(music, (music1, music2) -> ((Music) music1).updateFrom((Music) music2), null);
    }

    /**
     * Hops to the main thread, applies the update function to each queue entry that matches music,
     * and reports the result as updateMusicField does.
     */
    public void updateMusicWith(final Music music, final PlayQueue.Update update, final ResultCallback resultCallback) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "updateMusic2");
        }
        if (BackgroundExecutor.isMainThread()) {
            PlayQueue.Result result = this.playQueue.updateMusic(music, update);
            handlePlayResult(result);
            if (resultCallback != null) {
                resultCallback.onResult(result);
                return;
            }
            return;
        }
        MainThread.get().post(() -> updateMusicWith(music, update, resultCallback));
    }

    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    public void updateMusics(List list) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "updateMusic3");
        }
        updateMusicsWith(list, (music, music2) -> ((Music) music).updateFrom((Music) music2), null);
    }

    public boolean isCurrentInvalid() {
        // Checks the placeholder as well, so an empty queue counts as invalid whenever
        // IntentUtils.isUnsupported rejects the empty Music.
        return IntentUtils.isUnsupported(getCurrentMusic());
    }

    public void updateMusicsWith(final List list, final PlayQueue.Update update, final ResultCallback resultCallback) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "updateMusic3");
        }
        if (BackgroundExecutor.isMainThread()) {
            PlayQueue.Result result = this.playQueue.updateMusics(list, update);
            handlePlayResult(result);
            if (resultCallback != null) {
                resultCallback.onResult(result);
                return;
            }
            return;
        }
        MainThread.get().post(() -> updateMusicsWith(list, update, resultCallback));
    }

    public void updateMusicAlbum(int musicId, String albumPath) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "updateMusicAlbum");
        }
        // The Music built here carries only the id and the new art path; it serves as the match
        // key and as the source copied into matching queue entries.
        Music music = new Music(musicId);
        music.setAlbumArt(albumPath);
        updateMusicWith(music, (music1, music2) -> ((Music) music1).setAlbumArt(((Music) music2).getAlbumArt()),
                result -> {
                    if (!((PlayQueue.Result) result).isListChanged()) {
                        notifyPlayListChanged();
                    }
                    return true;
                });
    }

    public void playNext() {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "next");
        }
        ensureQueueLoaded();
        // A manual skip passes false to next(), while the automatic advances in crossFadeToNext
        // and onPlaybackCompleted pass true.
        PlayQueue.Result result = this.playQueue.next(false);
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingActions();
        }
        // Loads with flags 5 even when the queue did not move, so the current item is reloaded.
        this.player.load(getCurrentMusic(), 5);
        if (result.isMusicChanged()) {
            handlePlayResult(result);
        }
    }

    public void updateMusicSetAlbum(List list, String albumPath) {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "updateMusicSetAlbum");
        }
        // The given path is written into every matched entry; the second lambda argument is not
        // read.
        updateMusicsWith(list, (music, music2) -> ((Music) music).setAlbumArt(albumPath),
                result -> {
                    if (!((PlayQueue.Result) result).isListChanged()) {
                        notifyPlayListChanged();
                    }
                    return true;
                });
    }

    /**
     * Mirrors a new current item to listeners, the remote control (track and queue position) and
     * the widget, always on the main thread.
     */
    public void onMusicChanged(final Music music) {
        if (BackgroundExecutor.isMainThread()) {
            for (MusicListener musicListener : listeners) {
                musicListener.onMusicChanged(music);
            }
            remoteControl.setMusic(music);
            remoteControl.updateQueue(getCurrentIndex(), getQueueSize(), false);
            WidgetManager.getInstance().setMusic(music);
            return;
        }
        MainThread.get().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.onMusicChanged(music);
            }
        });
    }

    /**
     * Runs a queued artwork change on the background pool.
     */
    public void addArtworkTask(ArtworkTask task) {
        BackgroundExecutor.execute(task);
    }

    /**
     * On the main thread it notifies listeners of a list change and refreshes the remote control's
     * queue view with true; from other threads it re-posts itself.
     */
    public void notifyPlayListChanged() {
        if (BackgroundExecutor.isMainThread()) {
            for (MusicListener musicListener : listeners) {
                musicListener.onPlayListChanged();
            }
            remoteControl.updateQueue(getCurrentIndex(), getQueueSize(), true);
            return;
        }
        MainThread.get().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.notifyPlayListChanged();
            }
        });
    }

    public void refreshPlayState() {
        // Refreshes the remote control's queue view from the current index and size without
        // notifying listeners.
        remoteControl.updateQueue(getCurrentIndex(), getQueueSize(), true);
    }

    public void pause() {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "pause");
        }
        // Removes a play scheduled by postPlayDelayed, so a pause is not undone by that delayed
        // call.
        MainThread.get().remove(playRunnable);
        cancelPendingActions();
        this.player.pause();
    }

    public void pauseWithoutSlide() {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "pauseWithOutSlide");
        }
        MainThread.get().remove(this.playRunnable);
        cancelPendingActions();
        this.player.pauseWithoutSlide();
    }

    public void play() {
        if (AppConfig.DEBUG) {
            Log.d("AudioController", "play");
        }
        // queue not restored yet: play once it is ready
        if (!ready) {
            playPending = true;
            return;
        }
        cancelPendingActions();
        ensureQueueLoaded();
        // Still empty after ensureQueueLoaded means the default set had no tracks.
        if (playQueue.getMusicCount() == 0) {
            ToastUtil.show(context, R.string.list_is_empty);
            return;
        }
        Music currentMusic = getCurrentMusic();
        if (TextUtils.isEmpty(currentMusic.getPath())) {
            ToastUtil.show(context, R.string.invalid_music);
        } else if (player.isPrepared() && currentMusic.equals(player.getMusic())) {
            player.resume();
        } else {
            player.load(currentMusic, 1);
        }
    }

    public void postPlayDelayed(long delay) {
        // Removing first keeps only one scheduled play. Calls with 500 and then 2000 leave a
        // single play 2000 ms after the second call.
        MainThread.get().remove(playRunnable);
        MainThread.get().postDelayed(playRunnable, delay);
    }
}
