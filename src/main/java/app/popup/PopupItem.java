package app.popup;

import android.content.Context;

/**
 * One row of a popup menu. id is normally the title's string resource, and is what click
 * handlers compare. A row is a plain action, an action with an arrow (it opens another popup), a
 * header, or an option that may be checked.
 */
public class PopupItem {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ARROW = 1;
    private static final int TYPE_HEADER = 2;
    /**
     * Only TYPE_OPTION rows are built with a checked value. The other factories always pass false.
     */
    private static final int TYPE_OPTION = 3;

    private final int id;
    private final int type;
    private final boolean checked;
    private String subtitle;
    private int iconRes;

    /**
     * Protected, so subclasses can add their own kinds. The id must be a string resource unless a
     * subtitle is set.
     */
    protected PopupItem(int id, int type, boolean checked) {
        this.id = id;
        this.type = type;
        this.checked = checked;
    }

    public static PopupItem of(int id) {
        return new PopupItem(id, TYPE_ITEM, false);
    }

    public static PopupItem item(int id) {
        // The same as of(id).
        return of(id);
    }

    public static PopupItem ofArrow(int id) {
        return new PopupItem(id, TYPE_ARROW, false);
    }

    public static PopupItem header(int id) {
        return new PopupItem(id, TYPE_HEADER, false);
    }

    public static PopupItem option(int id, boolean checked) {
        return new PopupItem(id, TYPE_OPTION, checked);
    }

    public int getId() {
        return id;
    }

    public boolean isChecked() {
        // Always false for rows not made by option().
        return checked;
    }

    public boolean isHeader() {
        return type == TYPE_HEADER;
    }

    public boolean hasArrow() {
        return type == TYPE_ARROW;
    }

    /**
     * Text shown instead of the id's string, for rows whose text is built at run time (a label
     * naming a set) or whose id is not a string resource (a preset index).
     */
    public PopupItem setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * Sets the row's icon, a drawable resource.
     */
    public PopupItem setColor(int iconRes) {
        // 0 means none, and BasePopupMenu then hides the icon.
        this.iconRes = iconRes;
        return this;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The subtitle when set, else the string with the id.
     */
    public String getTitle(Context context) {
        // With no subtitle the id must name a string, or getString throws. A row keyed by a preset
        // index needs setSubtitle.
        return subtitle != null ? subtitle : context.getString(id);
    }
}
