/*
 * Callback asked before a selection change; in SelectionManager, returning false cancels that
 * change.
 */
package app.selection;

import android.view.View;

public interface OnItemSelectListener {
    boolean onItemSelect(View view, int index);
}
