/*
 * Offers a list or grid view choice for the screen picked by type and forwards the selection to
 * the main fragment. createItems checks the option matching MusicPreferences.getViewAs(type),
 * where 0 means list and 1 means grid, and handleItemClick sends the matching number to
 * setViewMode.
 */
package app.sort;

import android.widget.AdapterView;

import app.audio.AudioController;
import app.core.MusicPreferences;
import app.fragment2.MainFragment;
import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import dialog.MusicListener;
import popup.ListPopup;
import app.popup.PopupItem;

public class ViewModePopup extends ListPopup implements AdapterView.OnItemClickListener {
    private int type;

    public ViewModePopup(BaseActivity activity, int type) {
        super(activity, false);
        this.type = type;
        reloadItems();
    }

    private void setViewMode(int viewMode) {
        // Walks every listener registered with AudioController and passes the mode only to those
        // that are a MainFragment; with none registered, nothing happens.
        for (MusicListener listener : AudioController.getInstance().getListeners()) {
            if (listener instanceof MainFragment) {
                ((MainFragment) listener).notifyCurrentFragmentIndex(viewMode);
            }
        }
    }

    @Override
    protected List createItems() {
        ArrayList arrayList = new ArrayList();
        int currentViewMode = MusicPreferences.getInstance().getViewAs(this.type);
        arrayList.add(PopupItem.header(R.string.view_as));
        arrayList.add(PopupItem.option(R.string.view_as_list, currentViewMode == 0));
        arrayList.add(PopupItem.option(R.string.view_as_grid, currentViewMode == 1));
        return arrayList;
    }

    @Override
    protected void handleItemClick(PopupItem item) {
        dismiss();
        // The header and any other id fall to the default case and change nothing.
        switch (item.getId()) {
            case R.string.view_as_grid:
                setViewMode(1);
                return;
            case R.string.view_as_list:
                setViewMode(0);
                return;
            default:
                return;
        }
    }
}
