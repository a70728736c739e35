package app.theme3;

import com.eliferun.music.R;

/**
 * Keys of the view tags ThemeManager keeps its own theme state under (see
 * ThemeManager.setViewTag): the divider decoration of a list, and the themed edit text of a
 * dialog.
 */
public final class DialogTags {
    /**
     * DIVIDER, RECYCLER_DIVIDER and divider are one key under three names; a tag set under any is
     * read under all.
     */
    public static final int DIVIDER = R.id.id_recycler_divider;
    public static final int RECYCLER_DIVIDER = DIVIDER;
    public static final int divider = DIVIDER;
    public static final int EDIT_TEXT = R.id.tag_dialog_edit_text;

    private DialogTags() {
    }
}
