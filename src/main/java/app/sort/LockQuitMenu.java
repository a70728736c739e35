/*
 * Offers two fixed actions in a popup: opening the lock dialog, or handing AdManager.showRewardAd
 * a Runnable that calls PurchaseHelper.unlockAll. Items are identified by their string resource
 * ids.
 */
package app.sort;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.AdManager;
import app.lock.LockHelper;
import app.popup.BasePopupMenu;
import app.popup.PopupItem;
import purchase.PurchaseHelper;

public class LockQuitMenu extends BasePopupMenu {
    public LockQuitMenu(BaseActivity baseActivity) {
        super(baseActivity, true);
    }

    @Override
    protected List createItems() {
        List items = new ArrayList(2);
        items.add(PopupItem.of(R.string.lock_dialog_title));
        items.add(PopupItem.of(R.string.adv_quit));
        return items;
    }

    @Override
    protected void handleItemClick(PopupItem item) {
        // The popup is dismissed before either action starts.
        dismiss();
        int id = item.getId();
        if (id == R.string.adv_quit) {
            AdManager.showRewardAd(context, new Runnable() {
                @Override
                public void run() {
                    new PurchaseHelper().unlockAll();
                }
            });
        } else if (id == R.string.lock_dialog_title) {
            LockHelper.showLockDialog(context);
        }
    }
}
