/*
 * Drives the action bar of an edit screen where the user has selected songs from one MusicSet.
 * bindMenu builds the action list for this set's id, fills each child of the container with an
 * item's icon and title, and routes clicks to handleMenuAction. The "more" action opens the items
 * from index 5 onward in a ListMenu, whose clicks come back through onItemClick. handleMenuAction
 * reads the current selection from the activity and turns it into a list with collectMusics. It
 * then plays, queues, shares, hides, deletes, favorites or removes those songs. bindMenu must run
 * before any action, since it is what sets menuItems.
 */
package app.library.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.AudioController;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.sort.ListMenu;
import app.dialog.CommonDialog;
import app.core.AppUtils;

import com.lb.library.progress.LoadingDialog;

import menu.ActionItem;

import listener.ListItemClickListener;

import util.ToastUtil;

import action.DialogBinding;

import executor.BackgroundExecutor;
import data.MusicManager;

import dialog.DialogUtils;

public class PlaylistEditMenu implements ListItemClickListener {
    private final ActivityEdit activity;
    private final MusicSet musicSet;
    private final ViewGroup container;
    /**
     * Null until bindMenu runs. The first five entries fill the bar, and the rest, if any, go to
     * the overflow menu.
     */
    private List menuItems;

    public PlaylistEditMenu(ActivityEdit activity, MusicSet musicSet, ViewGroup container) {
        this.activity = activity;
        this.musicSet = musicSet;
        this.container = container;
    }

    private List buildMenuItems() {
        List items = new ArrayList();
        // Set id 1 gets exactly five actions and no "more". Set id -9 gets seven and every other
        // set gets eight, with "more" at index 4 so the overflow holds entries 5 onward.
        if (musicSet.getId() == 1) {
            items.add(ActionItem.create(R.string.operation_play).setIcon(R.drawable.vector_edit_play));
            items.add(ActionItem.create(R.string.add_to).setIcon(R.drawable.vector_editor_add));
            items.add(ActionItem.create(R.string.operation_enqueue).setIcon(R.drawable.vector_editor_enqueue));
            items.add(ActionItem.create(R.string.remove).setIcon(R.drawable.vector_editor_remove));
            items.add(ActionItem.create(R.string.share).setIcon(R.drawable.vector_editor_share));
        } else if (musicSet.getId() == -9) {
            items.add(ActionItem.create(R.string.play_next_2).setIcon(R.drawable.vector_editor_play_next));
            items.add(ActionItem.create(R.string.add_to).setIcon(R.drawable.vector_editor_add));
            items.add(ActionItem.create(R.string.remove).setIcon(R.drawable.vector_editor_remove));
            items.add(ActionItem.create(R.string.add_to_favourite_2).setIcon(R.drawable.vector_editor_favorite));
            items.add(ActionItem.create(R.string.more).setIcon(R.drawable.vector_more));
            items.add(ActionItem.create(R.string.hide_music));
            items.add(ActionItem.create(R.string.delete));
        } else {
            items.add(ActionItem.create(R.string.operation_play).setIcon(R.drawable.vector_edit_play));
            items.add(ActionItem.create(R.string.add_to).setIcon(R.drawable.vector_editor_add));
            items.add(ActionItem.create(R.string.operation_enqueue).setIcon(R.drawable.vector_editor_enqueue));
            items.add(ActionItem.create(R.string.add_to_favourite_2).setIcon(R.drawable.vector_editor_favorite));
            items.add(ActionItem.create(R.string.more).setIcon(R.drawable.vector_more));
            // Sets -11 and -2 and any positive id offer removing from the list; other non-positive
            // ids offer deleting the songs instead.
            if ((musicSet.getId() == -11) || (musicSet.getId() == -2)) {
                items.add(ActionItem.create(R.string.remove_from_list));
            } else if (musicSet.getId() > 0) {
                items.add(ActionItem.create(R.string.remove_from_list));
            } else {
                items.add(ActionItem.create(R.string.delete));
            }
            items.add(ActionItem.create(R.string.hide_music));
            items.add(ActionItem.create(R.string.share));
        }
        return items;
    }

    private List collectMusics(Set source, boolean playLoad) {
        List list = new ArrayList();
        // Only set -9 copies its songs. Every other set passes the selected objects through
        // unchanged, in the set's iteration order.
        if (musicSet.getId() == -9) {
            // Copies made for playback keep every selection and carry the favorite flag across
            // explicitly.
            if(playLoad) {
                for (Music item : (Set<Music>) source) {
                    Music music = item.copy();
                    music.setFavorite(item.isFavorite());
                    list.add(music);
                }
            }
            else {
                Set ip = new HashSet();
                for (Music item : (Set<Music>) source) {
                    Music music = item.copy();
                    // Other copies are deduplicated through HashSet.add, so two selections that
                    // Music.equals treats as equal yield one entry.
                    if (ip.add(music)) {
                        list.add(music);
                    }
                }
            }
        } else {
            list.addAll(source);
        }
        return list;
    }

    public void handleMenuAction(ActionItem item, View view, int position) {
        int id = item.getId();
        // Handled before the selection check, so the overflow menu opens even with nothing
        // selected.
        if (id == R.string.more) {
            new ListMenu(activity, menuItems.subList(5, menuItems.size()), this).show(view);
            return;
        }
        // An empty selection stops every other action with a toast, so later branches can count on
        // at least one song.
        Set items = activity.getSelectedMusics();
        if (items.isEmpty()) {
            ToastUtil.showToast(activity, R.string.select_musics_empty);
            return;
        }
        // Both remove actions skip this chain and are handled at the end of the method.
        if (id != R.string.remove_from_list && id != R.string.remove) {
            if (id == R.string.delete) {
                List list = collectMusics(items, false);
                CommonDialog.newInstanceWithBinding(1, new DialogBinding().setMusics(list)).show(activity.getSupportFragmentManager(), null);

            } else if (id == R.string.share) {
                List list = collectMusics(items, false);
                // The list cannot be empty here because the selection was checked above, so get(0)
                // finds the single song.
                if (list.size() > 1) {
                    AppUtils.shareMusicList(activity, list);
                } else {
                    AppUtils.shareMusic(activity, (Music) list.get(0));
                }
            } else if (id == R.string.hide_music) {
                List list = collectMusics(items, false);
                // Hiding and dropping the songs from playback happen off the main thread, and the
                // toast is also issued from that background task.
                BackgroundExecutor.execute(() -> {
                    MusicManager.getInstance().setHidden(list, true);
                    AudioController.getInstance().removeMusics(list);
                    ToastUtil.showToast(activity, R.string.hidden_folders_tips);
                });
            } else if (id == R.string.operation_play) {
                List list = collectMusics(items, true);
                ToastUtil.showToast(activity, activity.getString(R.string.edit_play_tips, list.size()));
                AudioController.getInstance().setMusicWithMode(list, 0, 5);

            } else if (id == R.string.play_next_2) {
                List list = collectMusics(items, true);
                AudioController.getInstance().appendMusicsToNext(list);

            } else if (id == R.string.add_to) {
                List list = collectMusics(items, false);
                ActivityPlaylistSelect.startWithMusics(activity, list, 1);
            } else if (id == R.string.operation_enqueue) {
                List list = collectMusics(items, true);
                ToastUtil.showToast(activity, activity.getString(R.string.enqueue_msg_count, list.size()));
                AudioController.getInstance().appendMusics(list);
            } else if (id == R.string.add_to_favourite_2) {
                List list = collectMusics(items, false);
                // The waiting dialog stays up until the background task posts back to the UI
                // thread. There the toast reports either success or that the list already had the
                // music.
                LoadingDialog.show(activity, activity.getString(R.string.common_waiting));
                BackgroundExecutor.execute(() -> {
                    boolean b = MusicManager.getInstance().addToFavorites(list, 1);
                    // Each song is marked favorite whatever addToFavorites returned; the player's
                    // songs and playlist are then told about the change.
                    for (Music m : (List<Music>) list) m.setFavoriteState(1);
                    AudioController.getInstance().updateMusics(list);
                    AudioController.getInstance().notifyPlayListChanged();
                    activity.runOnUiThread(() -> {
                        ToastUtil.showToast(activity, b ? R.string.succeed : R.string.list_contains_music);
                        DialogUtils.dismissWaiting();
                    });
                });
            }
            return;
        }
        // Set -9 removes the matching songs straight from the player. Any other set opens a
        // confirmation dialog that is given both the songs and the set.
        if (musicSet.getId() == -9) {
            List list = collectMusics(items, true);
            AudioController.getInstance().removeMatchingMusics(list);
        } else {
            List list = collectMusics(items, false);
            CommonDialog.newInstanceWithBinding(2, new DialogBinding().setMusics(list).setItem(musicSet)).show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onItemClick(Object item, View view, int position) {
        handleMenuAction((ActionItem) item, view, position);
    }

    public void bindMenu() {
        menuItems = buildMenuItems();
        int size = container.getChildCount();
        // Assumes the container has no more children than the menu has items, and that each child
        // holds an ImageView first and a TextView second; get(i) throws otherwise.
        for (int i = 0; i < size; i++) {
            ViewGroup v = (ViewGroup) container.getChildAt(i);
            ActionItem item = (ActionItem) menuItems.get(i);
            ((ImageView) v.getChildAt(0)).setImageResource(item.getIconRes());
            ((TextView) v.getChildAt(1)).setText(item.getTitle(activity));
            // Every bar click passes position 0; only overflow clicks arrive with their real
            // position through onItemClick.
            v.setOnClickListener(view -> handleMenuAction(item, view, 0));
        }
    }
}
