/*
 * Builds the action menu for one MusicSet, picking items from its type code and, for the shuffle
 * entry, from a stored preference. Actions that need the set's songs load them with MusicManager
 * on BackgroundExecutor, then post the UI or playback step to the main thread. Dialogs are shown
 * through the activity's fragment manager. Type -1 gets no play-next, queue, playlist or shortcut
 * entries. Each click dismisses the popup before acting.
 */
package app.sort;

import android.text.TextUtils;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;

import app.core.AppUtils;
import app.core.MusicPreferences;
import app.core.ShortcutHelper;
import app.audio.AudioController;
import action.DialogBinding;
import executor.BackgroundExecutor;
import data.MusicManager;
import app.dialog.CommonDialog;
import app.dialog.ManageArtworkDialog;
import app.dialog.RenameDialog;
import app.popup.BasePopupMenu;
import app.popup.PopupItem;
import app.compat.ShortcutSupport;
import util.MainThread;
import util.NetworkUtils;
import util.ToastUtil;

public class MusicSetMenu extends BasePopupMenu {
    private MusicSet musicSet;

    public MusicSetMenu(BaseActivity baseActivity, MusicSet musicSet) {
        super(baseActivity, false);
        this.musicSet = musicSet;
        init();
    }

    // Maps the set type to the list type whose shuffle-button preference applies
    private boolean canShuffleAll() {
        int queueId;
        // Example: type -5 with an empty name reads the preference for key -5, and a named one
        // reads key -4. Types -3, -2 and -11, and any type of 1 or more, share key 1. Every other
        // type falls back to key -1.
        if (musicSet.getType() == -5) {
            if (TextUtils.isEmpty(musicSet.getName())) {
                queueId = -5;
            }else { queueId = -4; }
        }else if (musicSet.getType() == -4) {
            queueId = -4;
        }else if (musicSet.getType() == -8) {
            queueId = -8;
        }else if (musicSet.getType() == -6) {
            queueId = -6;
        }else if (musicSet.getType() == -3 || musicSet.getType() == -2||musicSet.getType() == -11||musicSet.getType() >= 1) {
            queueId = 1;
        }else {
        queueId = -1;
        }
        // createItems adds the Shuffle all item only when this stored preference is false.
        return MusicPreferences.getInstance().isShowShuffleButton(queueId);
    }

    @Override
    protected java.util.List createItems() {
        java.util.List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.of(R.string.select));
        boolean canShuffle;
        // Type -1 skips the preference lookup and always gets the Shuffle all item.
        if (musicSet.getType() == -1) {
            canShuffle = false;
        }else {
            canShuffle = canShuffleAll();
        }
        if (!canShuffle) {
            items.add(PopupItem.of(R.string.shuffle_all));
        }

        boolean canPlayNext = musicSet.getType() != -1;
        if (canPlayNext) {
            items.add(PopupItem.of(R.string.play_next));
        }

        // Sorting is hidden only for types -2 and -11.
        boolean canSort = !(musicSet.getType() == -2 || musicSet.getType() == -11);
        if (canSort) {
            items.add(PopupItem.ofArrow(R.string.sort_by));
        }

        // Types -5, -4 and -8 use the rename label, and types above 1 use list_rename. Type 1 and
        // other codes get no rename item.
        if (musicSet.getType() == -5 || musicSet.getType() == -4 || musicSet.getType() == -8) {
            items.add(PopupItem.of(R.string.rename));
        } else if (musicSet.getType() > 1) {
            items.add(PopupItem.of(R.string.list_rename));
        }

        if (musicSet.getType() == -5 || musicSet.getType() == -4 || musicSet.getType() == -8 || musicSet.getType() == -6) {
            items.add(PopupItem.of(R.string.dlg_manage_artwork));
        }

        if (musicSet.getType() != -1) {
            items.add(PopupItem.of(R.string.add_to_queue));
        }

        if (musicSet.getType() != -1) {
            items.add(PopupItem.of(R.string.add_to_list));
        }

        // The shortcut item reuses canPlayNext, so type -1 is excluded here too, and it also needs
        // shortcut support.
        if ((canPlayNext && ShortcutSupport.isSupported(context))) {
            items.add(PopupItem.of(R.string.add_to_home_screen));
        }

        // The clear item appears only when buildSetLabel returns text, and that text becomes its
        // subtitle.
        String label = AppUtils.buildSetLabel(context, musicSet);
        if (!TextUtils.isEmpty(label)) {
            items.add(PopupItem.of(R.string.clear).setSubtitle(label));
        }

        if (musicSet.getType() > 1) {
            items.add(PopupItem.of(R.string.list_delete));
        }
        return items;
    }

    @Override
    protected void handleItemClick(PopupItem item) {
        dismiss();
        int id = item.getId();
        if (id == R.string.select) {
            // Songs are loaded off the main thread. The editor is launched through the main thread
            // only when the loaded list is non-empty.
            BackgroundExecutor.execute(() -> {
                ArrayList<Music> musics = MusicManager.getInstance().getMusics(musicSet);
                if (musics.isEmpty()) {
                    ToastUtil.showToast(context, R.string.list_is_empty);
                } else {
                    MainThread.getInstance().post(() -> {
                        ActivityEdit.launchWithList(context, musicSet, musics, null, 0);
                    });
                }
            });
        } else if (id == R.string.shuffle_all) {
            BackgroundExecutor.execute(() -> {
                ArrayList<Music> musics = MusicManager.getInstance().getMusics(musicSet);
                MainThread.getInstance().post(() -> {
                    // Playback gets the set together with the list just loaded.
                    AudioController.getInstance().playMusicSet(musicSet, musics);
                });
            });
        } else if (id == R.string.play_next) {
            BackgroundExecutor.execute(() -> {
                ArrayList<Music> musics = MusicManager.getInstance().getMusics(musicSet);
                MainThread.getInstance().post(() -> {
                    AudioController.getInstance().appendMusicsToNext(musics);
                });
            });
        } else if (id == R.string.sort_by) {
            new MusicSetSortPopup(context, musicSet).show(anchorView);
        } else if (id == R.string.list_delete) {
            CommonDialog.newInstanceWithBinding(3, new DialogBinding().withMusicSet(musicSet))
                    .show(context.getSupportFragmentManager(), null);
        } else if (id == R.string.dlg_manage_artwork) {
            ManageArtworkDialog.newInstance(ArtworkRequest.forMusicSet(musicSet))
                    .show(context.getSupportFragmentManager(), null);
        } else if (id == R.string.rename || id == R.string.list_rename) {
            // Both rename labels open the same RenameDialog.
            RenameDialog.newInstance(musicSet, 1).show(context.getSupportFragmentManager(), null);
        } else if (id == R.string.add_to_queue) {
            BackgroundExecutor.execute(() -> {
                ArrayList<Music> musics = MusicManager.getInstance().getMusics(musicSet);
                MainThread.getInstance().post(() -> {
                    if (musics.isEmpty()) {
                        ToastUtil.showToast(context, R.string.list_is_empty);
                    } else {
                        // The count toast comes first, then the same list is appended to the
                        // queue.
                        ToastUtil.showToast(context, context.getString(R.string.enqueue_msg_count, musics.size()));
                        AudioController.getInstance().appendMusics(musics);
                    }
                });
            });
        } else if (id == R.string.add_to_list) {
            // Adding to a playlist goes ahead unless the tap repeats one just made.
            if (NetworkUtils.isNetworkAvailable()) {
                // The load and the playlist picker run only while NetworkUtils reports a
                // connection; otherwise the tap just dismisses the popup.
                BackgroundExecutor.execute(() -> {
                    ArrayList<Music> musics = MusicManager.getInstance().getMusics(musicSet);
                    MainThread.getInstance().post(() -> {
                        if (musics.isEmpty()) {
                            ToastUtil.showToast(context, R.string.list_is_empty);
                        } else {
                            ActivityPlaylistSelect.startWithMusics(context, musics, 0);
                        }
                    });
                });
            }
        } else if (id == R.string.clear) {
            // Uses the set's stored count instead of loading its songs, so this check runs without
            // a background task.
            if (musicSet.getMusicCount() == 0) {
                ToastUtil.showToast(context, R.string.list_is_empty);
            } else {
                CommonDialog.newInstanceWithBinding(4, new DialogBinding().withMusicSet(musicSet))
                        .show(context.getSupportFragmentManager(), null);
            }
        } else if (id == R.string.add_to_home_screen) {
            // This item is only listed when ShortcutSupport reports support and the type is not
            // -1.
            ShortcutHelper.addToHomeScreen(context, musicSet);
        }
    }
}
