/*
 * Callback that receives a view and whether that view is now the checked one.
 */
package app.selection;

import android.view.View;

public interface CheckedChangeListener {
	void onCheckedChanged(View root, boolean checked);
}
