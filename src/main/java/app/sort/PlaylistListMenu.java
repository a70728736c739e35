/*
 * Shows a fixed five-item menu for the playlist overview: select, sort, backup, restore and
 * delete-empty. The playlists passed in are copied into the menu's own list, which Select hands to
 * the playlist editor. Delete-empty scans all music sets on BackgroundExecutor, removes each one
 * of type above 1 that has no songs, and reports the outcome with a toast.
 */
package app.sort;

import app.audio.AudioController;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.backup.BackupManager;
import executor.BackgroundExecutor;
import data.MusicManager;
import app.dialog.RecoveryListDialog;
import app.popup.BasePopupMenu;
import app.popup.PopupItem;
import util.ToastUtil;

public class PlaylistListMenu extends BasePopupMenu {
    private final List playlists = new ArrayList();

    public PlaylistListMenu(BaseActivity baseActivity, java.util.List playlists) {
        super(baseActivity, true);
        // Copies the element references into this menu's own list, so later changes to the
        // caller's list do not change what Select opens.
        this.playlists.clear();
        this.playlists.addAll(playlists);
    }

    @Override
    protected java.util.List createItems() {
        java.util.List items = new ArrayList();
        items.add(PopupItem.of(R.string.select));
        items.add(PopupItem.ofArrow(R.string.sort_by));
        items.add(PopupItem.of(R.string.list_backup));
        items.add(PopupItem.of(R.string.list_recovery));
        items.add(PopupItem.of(R.string.list_delete_empty));
        return items;
    }

    @Override
    protected void handleItemClick(PopupItem item) {
        dismiss();
        int id = item.getId();
        if (id == R.string.select) {
            ActivityPlaylistEdit.start(context, playlists);
        } else if (id == R.string.sort_by) {
            // The sort popup is opened for type code 1 on the same anchor.
            new MusicCategorySortPopup(context, 1, true).show(anchorView);
        } else if (id == R.string.list_backup) {
            BackupManager.getInstance().backup();
        } else if (id == R.string.list_recovery) {
            RecoveryListDialog.newInstance().show(context.getSupportFragmentManager(), null);
        } else if (id == R.string.list_delete_empty) {
            BackgroundExecutor.execute(() -> {
                MusicManager musicManager = MusicManager.getInstance();
                boolean deleted = false;
                java.util.List<MusicSet> sets = musicManager.getMusicSets(false);
                for (MusicSet set : sets) {
                    // Only sets of type above 1 whose stored count is zero are deleted. For
                    // example, an empty set of type -4 is left alone.
                    if (set.getType() > 1 && set.getMusicCount() == 0) {
                        MusicManager.getInstance().deleteMusicSet(set);
                        deleted = true;
                    }
                }
                // deleted records whether at least one set was removed, so one success toast and
                // one change notification cover any number of deletions.
                if (deleted) {
                    ToastUtil.showToast(context, R.string.delete_success);
                    AudioController.getInstance().notifyPlayListChanged();
                } else {
                    ToastUtil.showToast(context, R.string.list_delete_empty_failed);
                }
            });
        }
    }
}
