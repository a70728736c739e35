/*
 * Shows a caller-supplied list of PopupItems at the right edge (left in RTL), raised above the
 * anchor view. A tap dismisses the popup and forwards the item to the ListItemClickListener.
 */
package app.sort;

import android.view.Gravity;
import android.view.View;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import listener.ListItemClickListener;
import app.popup.BasePopupMenu;
import app.popup.PopupItem;
import app.util.ActivityLauncher;
import util.DensityUtils;
import util.ListUtils;

public class ListMenu extends BasePopupMenu {
    private final List items;
    private final ListItemClickListener itemCallback;

    public ListMenu(BaseActivity baseActivity, List<PopupItem> items, ListItemClickListener itemCallback) {
        super(baseActivity, false);
        this.items = items;
        this.itemCallback = itemCallback;
        init();
    }

    @Override
    protected List createItems() {
        return items;
    }

    @Override
    protected void handleItemClick(PopupItem item) {
        dismiss();
        // The listener receives a null view and position 0, so callers must tell items apart by
        // the PopupItem alone.
        itemCallback.onItemClick(item, null, 0);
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
        int itemHeight = DensityUtils.dpToPx(context, 48.0F);
        int count = ListUtils.getSize(items);
        // Assumes 48dp per row plus 10px. For example, 4 items at density 2.0 give 96*4+10 =
        // 394px.
        int windowH = itemHeight * count + 10;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // x is reset to 0, and only the vertical position follows the anchor, moved up by the
        // estimated height.
        location[0] = 0;
        location[1] -= windowH;
        return location;
    }
}
