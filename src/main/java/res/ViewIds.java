package res;

import com.eliferun.music.R;

/**
 * Ids of the views of the bottom sheet layout (LayoutIds.bottomSheetDialog).
 */
public final class ViewIds {
    /**
     * These must match the ids used in the bottom sheet layout.
     */
    public static final int coordinator = R.id.coordinator;
    public static final int bottomSheet = R.id.bottom_sheet;
    public static final int touchOutside = R.id.touch_outside;

    private ViewIds() {
    }
}
