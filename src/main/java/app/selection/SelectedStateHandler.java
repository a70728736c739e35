/*
 * Default checked-state callback that marks a view selected exactly when it is checked, using
 * View.setSelected.
 */
package app.selection;

import android.view.View;

public class SelectedStateHandler implements CheckedChangeListener {

    @Override
    public void onCheckedChanged(View view, boolean checked) {
        view.setSelected(checked);
    }
}
