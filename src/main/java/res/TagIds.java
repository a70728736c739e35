package res;

import com.eliferun.music.R;

/**
 * Keys for View.setTag(int, Object).
 */
public final class TagIds {
    /**
     * View.setTag(int, Object) needs a resource id as key, so these tags never collide.
     */
    public static final int CLICK_LISTENER = R.id.tag_click_listener;
    /**
     * The callback a view was registered with in ThemeManager.
     */
    public static final int THEME_CALLBACK = R.id.tag_theme_callback;

    private TagIds() {
    }
}
