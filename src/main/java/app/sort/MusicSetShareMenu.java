/*
 * Offers rename and share actions for a selection of music sets, opening above the anchor view at
 * the right edge (left in RTL). Rename is listed only when exactly one set is selected and its
 * type is above 1. Share gathers the sets' songs on TaskExecutor. On the main thread it then
 * shares them as a list when there are several, or as a single song when there is one.
 */
package app.sort;

import android.view.Gravity;
import android.view.View;

import app.audio.IntentUtils;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.concurrent.TaskExecutor;
import app.core.AppUtils;
import app.dialog.RenameDialog;
import app.popup.BasePopupMenu;
import app.popup.PopupItem;
import app.util.ActivityLauncher;
import util.DensityUtils;
import util.MainThread;
import util.ToastUtil;

public class MusicSetShareMenu extends BasePopupMenu {
    private java.util.List musicSets;

    public MusicSetShareMenu(BaseActivity baseActivity, java.util.List<MusicSet> musicSets) {
        super(baseActivity, false);
        this.musicSets = musicSets;
        init();
    }

    @Override
    protected java.util.List createItems() {
        ArrayList items = new ArrayList();
        // Example: two sets, or a single set of type -4, produce only the Share item.
        if (musicSets.size() == 1 && ((MusicSet) musicSets.get(0)).getType() > 1) {
            items.add(PopupItem.of(R.string.rename));
        }
        items.add(PopupItem.of(R.string.share));
        return items;
    }

    @Override
    protected void handleItemClick(PopupItem item) {
        dismiss();
        int id = item.getId();
        if (id == R.string.rename) {
            // This check guards the get(0) below; the rename item is only created for a one-set
            // list.
            if (!this.musicSets.isEmpty()) {
                RenameDialog.newInstance((MusicSet) musicSets.get(0), 1).show(context.getSupportFragmentManager(), null);
            }
        } else if (id == R.string.share) {
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The empty-result toast is raised directly from this task; only the share
                    // step is posted to the main thread.
                    final List<Music> musics = IntentUtils.collectMusicsFromSets(musicSets, true);
                    if (musics.isEmpty()) {
                        ToastUtil.showToast(context, R.string.select_musics_empty);
                    } else {
                        MainThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Exactly one song goes through shareMusic, and two or more go
                                // through shareMusicList.
                                if (musics.size() > 1) {
                                    AppUtils.shareMusicList(context, musics);
                                } else {
                                    AppUtils.shareMusic(context, musics.get(0));
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        int gravity;
        if (ActivityLauncher.isRtl(context)) {
            gravity = Gravity.LEFT;
        } else {
            gravity = Gravity.RIGHT;
        }
        return gravity | Gravity.TOP;
    }

    // Places the popup above the anchor, tall enough for all items
    @Override
    protected int[] getPopupOffset(View anchorView) {
        // Rebuilds the item list only to count it, so the height matches the one or two rows. For
        // example, 2 rows at density 3.0 give 144*2+10 = 298px.
        java.util.List items = createItems();
        int windowH = (DensityUtils.dpToPx(context, 48.0F) * items.size()) + 10;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        location[0] = 0;
        location[1] -= windowH;
        return location;
    }
}
