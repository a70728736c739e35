/*
 * Holds the layout resource id of the bottom sheet dialog.
 */
package res;

import com.eliferun.music.R;

public final class LayoutIds {
    public static final int bottomSheetDialog = R.layout.dialog_bottom_sheet;

    private LayoutIds() {
    }
}
