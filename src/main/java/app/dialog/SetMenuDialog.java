/*
 * Bottom grid menu of actions for one music set, with entries chosen by the set's numeric id.
 * newInstance stores the set under the "set" argument, and readArguments restores it into
 * musicSet. createItems and onBindTitle compare the id with fixed negative values and with 0 and 1
 * to decide which entries and title icon appear. onItemClicked dismisses first and then switches
 * on the item's text resource, so the rename and delete variants each share one action. Play, play
 * next and enqueue load the set's tracks on BackgroundExecutor, then post back to MainThread
 * before calling AudioController or showing a toast.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.compat.ShortcutSupport;
import app.core.AppUtils;
import app.core.MusicSetHelper;
import app.core.ShortcutHelper;
import executor.BackgroundExecutor;
import data.MusicManager;
import action.DialogBinding;
import util.MainThread;
import util.ToastUtil;
import dialog.BaseBottomGridDialog;
import dialog.BaseBottomRecyclerDialog;

public class SetMenuDialog extends BaseBottomGridDialog {
    private MusicSet musicSet;

    /**
     * Arguments are attached only when a non-null set is given.
     */
    public static SetMenuDialog newInstance(MusicSet musicSet) {
        SetMenuDialog dialog = new SetMenuDialog();
        if (musicSet != null) {
            Bundle args = new Bundle();
            args.putParcelable("set", musicSet);
            dialog.setArguments(args);
        }
        return dialog;
    }

    @Override
    protected List<BaseBottomRecyclerDialog.MenuItem2> createItems() {
        List<BaseBottomRecyclerDialog.MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.operation_play, R.drawable.ic_menu_play));
        menuItems.add(MenuItem2.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        menuItems.add(MenuItem2.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        // Only ids above 1 get list rename, and the same ids later get list delete. Ids 0 and 1
        // get neither.
        if (musicSet.getId() > 1) {
            menuItems.add(MenuItem2.create(R.string.list_rename, R.drawable.ic_menu_rename));
        }
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() == -3 || musicSet.getId() == -2 || musicSet.getId() == -11) {
            menuItems.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        }
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 1) {
            menuItems.add(MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        }
        // The home-screen slot has fallbacks when shortcuts are unsupported. -6 gets share, -5, -4
        // and -8 get rename, and ids above 1 get add to. -3, -2, -11 and 1 get nothing in this
        // slot. For -6, share appears only through this fallback, because the share check below
        // leaves -6 out.
        if (musicSet.getId() == -5 || musicSet.getId() == -3 || musicSet.getId() == -2 || musicSet.getId() == -11 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() >= 1) {
            if (ShortcutSupport.isSupported(activity)) {
                menuItems.add(MenuItem2.create(R.string.home_screen, R.drawable.ic_menu_home));
            } else if (musicSet.getId() == -6) {
                menuItems.add(MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
            } else if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
                menuItems.add(MenuItem2.create(R.string.rename, R.drawable.ic_menu_rename));
            } else if (musicSet.getId() > 1) {
                menuItems.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
            }
        }
        // -6 is the folder set, the only one that can be hidden
        if (musicSet.getId() == -6) {
            menuItems.add(MenuItem2.create(R.string.dlg_hide_folder, R.drawable.ic_menu_hide_folder));
        }
        // Id 0 gets no share entry, since the check is for ids greater than 0.
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 0) {
            menuItems.add(MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
        }
        if (musicSet.getId() > 1) {
            menuItems.add(MenuItem2.create(R.string.list_delete, R.drawable.ic_menu_delete));
        }
        // Delete for these ids and list delete for ids above 1 never both appear, because the id
        // sets don't overlap.
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8) {
            menuItems.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return menuItems;
    }

    @Override
    protected void onItemClicked(BaseBottomRecyclerDialog.MenuItem2 menuItem) {
        // Every action runs after the dismiss, so each one works through activity or the fragment
        // manager rather than this dialog's views.
        dismiss();
        switch (menuItem.getTextRes()) {
            case R.string.add_to:
                ActivityPlaylistSelect.startWithSet(activity, musicSet);
                break;
            case R.string.delete:
            case R.string.list_delete:
                // Both delete variants open the same CommonDialog confirmation, bound to this set
                // through a DialogBinding.
                CommonDialog.newInstanceWithBinding(3, new DialogBinding().setMusicSet(musicSet)).show(getDialogFragmentManager(), null);
                break;
            case R.string.dlg_hide_folder:
                // Runs off the main thread. It marks the folder hidden in MusicManager, then has
                // AudioController remove tracks under the folder's path.
                BackgroundExecutor.execute(() -> {
                    ToastUtil.show(activity, R.string.hidden_folders_tips);
                    MusicManager.getInstance().setFolderHidden(musicSet, true);
                    AudioController.getInstance().removeMusicInFolder(musicSet.getPath());
                });
                break;
            case R.string.home_screen:
                ShortcutHelper.addToHomeScreen(activity, musicSet);
                break;
            case R.string.list_rename:
            case R.string.rename:
                RenameDialog.newInstance(musicSet, 1).show(getDialogFragmentManager(), null);
                break;
            case R.string.operation_enqueue:
                BackgroundExecutor.execute(() -> {
                    // The list is loaded in the background. The empty check and the
                    // AudioController call happen in the posted main-thread block.
                    ArrayList<Music> musicList = MusicManager.getInstance().getMusicList(musicSet);
                    MainThread.getInstance().post(() -> {
                        if (musicList.isEmpty()) {
                            ToastUtil.show(activity, R.string.list_is_empty);
                        } else {
                            AudioController.getInstance().appendMusics(musicList);
                        }
                    });
                });
                break;
            case R.string.operation_play:
                BackgroundExecutor.execute(() -> {
                    ArrayList<Music> musicList = MusicManager.getInstance().getMusicList(musicSet);
                    MainThread.getInstance().post(() -> {
                        if (musicList.isEmpty()) {
                            ToastUtil.show(activity, R.string.list_is_empty);
                        } else {
                            // Replaces playback with the loaded list, while enqueue and play next
                            // add to what is already there.
                            AudioController.getInstance().setMusicWithMode(musicList, 0, 5);
                        }
                    });
                });
                break;
            case R.string.play_next_2:
                BackgroundExecutor.execute(() -> {
                    final ArrayList<Music> musicList = MusicManager.getInstance().getMusicList(musicSet);
                    MainThread.getInstance().post(() -> {
                        if (musicList.isEmpty()) {
                            ToastUtil.show(activity, R.string.list_is_empty);
                        } else {
                            AudioController.getInstance().appendMusicsToNext(musicList);
                        }
                    });
                });
                break;
            case R.string.share:
                shareSet();
                break;
            case R.string.dlg_manage_artwork:
                // Shown with the activity's support fragment manager, not getDialogFragmentManager
                // as the other dialogs are.
                ManageArtworkDialog.newInstance(ArtworkRequest.forMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // The key has to match the "set" key written in newInstance.
        musicSet = (MusicSet) bundle.getParcelable("set");
    }

    @Override
    protected void onBindTitle(View titleView, TextView title, ImageView icon) {
        title.setText(MusicSetHelper.getMusicSetPath(musicSet));
        // With shortcut support, the menu for -6 has no share entry, so the header icon offers
        // share instead. Sets that MusicSetHelper reports as special get an edit-tags icon. In
        // both cases the icon and the title share one listener that dismisses before acting.
        if (musicSet.getId() == -6) {
            if (ShortcutSupport.isSupported(activity)) {
                icon.setImageResource(R.drawable.ic_menu_share_2);
                icon.setVisibility(View.VISIBLE);
                View.OnClickListener onClickListener = v -> {
                    dismiss();
                    shareSet();
                };
                icon.setOnClickListener(onClickListener);
                title.setOnClickListener(onClickListener);
            }
        } else if (MusicSetHelper.isSpecialSet(musicSet)) {
            icon.setImageResource(R.drawable.ic_menu_edit_tags);
            icon.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = view -> {
                dismiss();
                ActivityEditTags.open(activity, musicSet);
            };
            icon.setOnClickListener(onClickListener);
            title.setOnClickListener(onClickListener);
        }
    }

    /**
     * Loads the list on the calling thread, which is the main thread when reached from a click,
     * unlike the background loading in the play actions.
     */
    private void shareSet() {
        ArrayList<Music> musicList = MusicManager.getInstance().getMusicList(musicSet);
        if (musicList.isEmpty()) {
            ToastUtil.show(activity, R.string.list_is_empty);
        } else {
            AppUtils.shareMusicList(activity, musicList);
        }
    }
}
