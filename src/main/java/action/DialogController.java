/*
 * Turns a dialog mode and a DialogBinding into a controller that fills in the dialog's texts and
 * carries out the confirmed action. create picks the subclass; the dialog calls onViewCreated once
 * its view exists and onConfirm on the ok button. Each onConfirm takes what it needs from the
 * binding or dialog, dismisses the dialog, and hands the slow work to runAndNotify, which runs it
 * on a background executor and then reloads the lists and shows a toast on the main thread.
 * Clearing the queue and setting the ringtone run at once instead.
 */
package action;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audio.AudioController;
import app.dialog.CommonDialog;
import app.event.MusicSetDeleteEvent;
import app.event.PlaylistChangedEvent;
import data.MusicManager;
import executor.BackgroundExecutor;
import util.MainThread;
import util.ToastUtil;

/**
 * What a CommonDialog says and does, by its mode: 1 deletes tracks, 2 removes tracks from a
 * list, 3 deletes a set, 4 clears a set or the queue, 6 makes a track the ringtone. The dialog
 * stays open until the controller closes it.
 */
public abstract class DialogController {
    /**
     * Shared by every subclass; create never builds a controller with a null binding, but the
     * values inside it may still be null.
     */
    protected final DialogBinding binding;

    protected DialogController(DialogBinding binding) {
        this.binding = binding;
    }

    /**
     * The controller of the mode, or null for an unknown mode or a missing binding.
     */
    public static DialogController create(int mode, DialogBinding binding) {
        // A null binding gives null just like an unknown mode, so callers must check the result;
        // mode 5, for one, has no case and also yields null.
        if (binding == null) {
            return null;
        }
        switch (mode) {
            case 1:
                return new DeleteMusics(binding);
            case 2:
                return new RemoveMusics(binding);
            case 3:
                return new DeleteSet(binding);
            case 4:
                return new ClearSet(binding);
            case 6:
                return new Ringtone(binding);
            default:
                return null;
        }
    }

    /**
     * Fills in the title, message and button of the new dialog view.
     */
    public abstract void onViewCreated(CommonDialog dialog);

    /**
     * The ok button was pressed.
     */
    public abstract void onConfirm(CommonDialog dialog);

    public void onViewDestroyed(CommonDialog dialog) {
    }

    /**
     * The bound track list, or the bound track alone.
     */
    protected List musics() {
        if (binding.getMusicList() != null) {
            return binding.getMusicList();
        }
        // Without a list, a single track becomes a one-element immutable list, and with neither an
        // empty list, so size() is 0.
        return binding.getMusic() != null ? Collections.singletonList(binding.getMusic()) : new ArrayList();
    }

    /**
     * Runs the work off the main thread, then reloads the lists and shows the toast.
     */
    protected static void runAndNotify(Activity activity, Runnable work, int toastRes) {
        // The toast and reload are posted only after work.run() returns, so the lists reload after
        // the data changed; if work throws, neither happens.
        BackgroundExecutor.execute(() -> {
            work.run();
            MainThread.getInstance().post(() -> {
                AudioController.getInstance().notifyPlayListChanged();
                ToastUtil.show(activity, toastRes);
            });
        });
    }

    /**
     * Moves the tracks to the recently deleted list, or deletes their files as well.
     */
    static void deleteMusics(List musics, boolean deleteFiles) {
        // One timestamp for the whole batch, so every track deleted together gets the same status
        // time.
        long now = System.currentTimeMillis();
        for (Object item : musics) {
            Music music = (Music) item;
            int oldStatus = music.getStatus();
            // A track is marked file-deleted only when its file was actually removed; when files
            // are not asked for, the path is null or File.delete() returns false, it is only
            // marked deleted. For example, with deleteFiles true and three tracks where one has no
            // path, that one becomes STATUS_DELETED and the other two STATUS_FILE_DELETED if their
            // files went.
            if (deleteFiles && music.getPath() != null && new File(music.getPath()).delete()) {
                music.setStatus(Music.STATUS_FILE_DELETED);
            } else {
                music.setStatus(Music.STATUS_DELETED);
            }
            music.setStatusTime(now);
            MusicManager.getInstance().updateMusicStatus(music, oldStatus);
        }
        // The player drops the whole batch in one call, after every status is stored.
        AudioController.getInstance().removeMusics(musics);
    }

    static class DeleteMusics extends DialogController {
        DeleteMusics(DialogBinding binding) {
            super(binding);
        }

        @Override
        public void onViewCreated(CommonDialog dialog) {
            List musics = musics();
            dialog.setTitleRes(R.string.delete);
            dialog.setOkTextRes(R.string.delete);
            if (musics.size() == 1) {
                dialog.setMessageText(dialog.getString(R.string.delete_music_msg, ((Music) musics.get(0)).getTitle()));
            } else {
                dialog.setMessageText(dialog.getString(R.string.delete_musics_msg, musics.size()));
            }
            // Shows the extra part of the dialog; onConfirm reads getDeleteSelect() to choose
            // between deleting files and only marking the tracks deleted.
            dialog.setExtraVisible(true);
        }

        /**
         * On the screen of selected sets, the sets whose tracks go leave the list as well.
         */
        @Override
        public void onConfirm(CommonDialog dialog) {
            // A copy, so the background work keeps its own list whatever happens to the bound one
            // after the dialog closes.
            List musics = new ArrayList(musics());
            // Read before dismiss, while the dialog view is still in place.
            boolean deleteFiles = dialog.getDeleteSelect().isSelected();
            dialog.dismiss();
            if (dialog.getHostActivity() instanceof ActivityMusicSetEdit) {
                ((ActivityMusicSetEdit) dialog.getHostActivity()).removeSelected();
            }
            runAndNotify(dialog.getHostActivity(), () -> deleteMusics(musics, deleteFiles), R.string.delete_success);
        }
    }

    static class RemoveMusics extends DialogController {
        RemoveMusics(DialogBinding binding) {
            super(binding);
        }

        @Override
        public void onViewCreated(CommonDialog dialog) {
            List musics = musics();
            // With no set bound, the message uses an empty set name.
            String setName = binding.getMusicSet() == null ? "" : binding.getMusicSet().getName();
            dialog.setTitleRes(R.string.remove_from_list);
            dialog.setOkTextRes(R.string.remove);
            if (musics.size() == 1) {
                dialog.setMessageText(dialog.getString(R.string.remove_music_msg, ((Music) musics.get(0)).getTitle(), setName));
            } else {
                dialog.setMessageText(dialog.getString(R.string.remove_musics_msg, musics.size(), setName));
            }
        }

        /**
         * Tracks taken out of the favourites lose their favourite mark in the queue too.
         */
        @Override
        public void onConfirm(CommonDialog dialog) {
            List musics = new ArrayList(musics());
            // Taken before dismiss and captured by the background work together with the copied
            // list.
            MusicSet set = binding.getMusicSet();
            dialog.dismiss();
            runAndNotify(dialog.getHostActivity(), () -> {
                MusicManager.getInstance().removeMusicsFromSet(musics, set);
                // Tested after the tracks are removed, so the queue's copies are changed only for
                // the favourites set.
                if (set.getId() == MusicSet.FAVORITE) {
                    for (Object music : musics) {
                        ((Music) music).setFavorite(false);
                    }
                    AudioController.getInstance().updateMusics(musics);
                }
            }, R.string.succeed);
        }
    }

    /**
     * A playlist is deleted itself; an artist, album, folder or genre by deleting its tracks.
     */
    static class DeleteSet extends DialogController {
        DeleteSet(DialogBinding binding) {
            super(binding);
        }

        @Override
        public void onViewCreated(CommonDialog dialog) {
            MusicSet set = binding.getMusicSet();
            // Ids above 1 get the playlist wording; any other id gets the generic delete wording
            // with the set's name.
            if (set.getId() > 1) {
                dialog.setTitleRes(R.string.delete_playlist);
                dialog.setMessageText(dialog.getString(R.string.delete_playlist_x, set.getName()));
            } else {
                dialog.setTitleRes(R.string.delete);
                dialog.setMessageText(dialog.getString(R.string.delete_set_msg, set.getName()));
            }
            dialog.setOkTextRes(R.string.delete);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            MusicSet set = binding.getMusicSet();
            dialog.dismiss();
            runAndNotify(dialog.getHostActivity(), () -> {
                // Same id test as onViewCreated, so the action matches the wording shown; the
                // other branch loads the set's tracks in the background and marks them deleted
                // without touching files.
                if (set.getId() > 1) {
                    MusicManager.getInstance().deleteMusicSet(set);
                } else {
                    deleteMusics(MusicManager.getInstance().getMusicList(set), false);
                }
                // Both events go out after either branch, still on the background thread, before
                // runAndNotify posts the reload and toast.
                AudioController.getInstance().dispatchEvent(new MusicSetDeleteEvent(set));
                AudioController.getInstance().dispatchEvent(new PlaylistChangedEvent());
            }, R.string.delete_success);
        }
    }

    /**
     * Empties the play queue (set -9) or a playlist.
     */
    static class ClearSet extends DialogController {
        ClearSet(DialogBinding binding) {
            super(binding);
        }

        @Override
        public void onViewCreated(CommonDialog dialog) {
            MusicSet set = binding.getMusicSet();
            dialog.setTitleRes(R.string.clear);
            dialog.setOkTextRes(R.string.clear);
            if (set.getId() == MusicSet.QUEUE) {
                dialog.setMessageRes(R.string.clear_queue_msg);
            } else {
                dialog.setMessageText(dialog.getString(R.string.clear_list_msg, set.getName()));
            }
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            MusicSet set = binding.getMusicSet();
            dialog.dismiss();
            // The queue is cleared at once on the calling thread, with no toast and no
            // runAndNotify; returning here keeps it out of the set path below.
            if (set.getId() == MusicSet.QUEUE) {
                AudioController.getInstance().clearMusic();
                return;
            }
            // Every track of the set is removed from it, leaving the set itself in place but
            // empty.
            runAndNotify(dialog.getHostActivity(), () -> MusicManager.getInstance()
                    .removeMusicsFromSet(MusicManager.getInstance().getMusicList(set), set), R.string.succeed);
        }
    }

    /**
     * Sets the track as the phone's ringtone; without leave to change system settings, the
     * settings screen that gives it is opened instead.
     */
    static class Ringtone extends DialogController {
        Ringtone(DialogBinding binding) {
            super(binding);
        }

        @Override
        public void onViewCreated(CommonDialog dialog) {
            dialog.setTitleRes(R.string.dlg_ringtone_2);
            dialog.setMessageText(dialog.getString(R.string.ringtone_msg, binding.getMusic().getTitle()));
            dialog.setOkTextRes(R.string.ok);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            Activity activity = dialog.getHostActivity();
            dialog.dismiss();
            // Checked only from API 23 on; after granting, the user has to open the dialog and
            // confirm again, since this one is already dismissed.
            if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(activity)) {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName())));
                return;
            }
            // The track's id is used as the row id under the external MediaStore audio URI, so it
            // must match that row for the ringtone to point at the track.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, binding.getMusic().getId());
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtil.show(activity, R.string.succeed);
        }
    }
}
