/*
 * Builds an edit menu for a list of music sets that share one type code. Select is always offered;
 * View as and Sort by appear for types -5, -4 and -8, and Sort by alone appears for -6. Select
 * opens the multi-set editor, and each arrow item closes this popup and opens a follow-up popup.
 */
package app.sort;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.popup.BasePopupMenu;
import app.popup.PopupItem;

public class MusicSetEditMenu extends BasePopupMenu {
    private List musicSets;
    private int type;

    public MusicSetEditMenu(BaseActivity baseActivity, int type, List<? extends MusicSet> musicSets) {
        super(baseActivity, false);
        this.type = type;
        this.musicSets = musicSets;
        init();
    }

    @Override
    protected List createItems() {
        List items = new ArrayList();
        items.add(PopupItem.of(R.string.select));
        if (type == -5 || type == -4 || type == -8) {
            items.add(PopupItem.ofArrow(R.string.view_as));
            items.add(PopupItem.ofArrow(R.string.sort_by));
        } else if (type == -6) {
            items.add(PopupItem.ofArrow(R.string.sort_by));
        }
        return items;
    }

    @Override
    protected void handleItemClick(PopupItem item) {
        dismiss();
        int id = item.getId();
        if (id == R.string.select) {
            ActivityMusicSetEdit.start(context, type, musicSets, null, 0);
        } else if (id == R.string.view_as) {
            // Reuses the anchor this menu was shown from for the follow-up popup.
            new ViewModePopup(context, type).show(anchorView);
        } else if (id == R.string.sort_by) {
            new MusicCategorySortPopup(context, type, true).show(anchorView);
        }
    }
}
