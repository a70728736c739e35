package menu;

import app.popup.PopupItem;

/**
 * An action of the edit screen's bottom bar: a title string (also its id) and an icon. The
 * actions beyond the bar go into the overflow popup, which is why it is a popup row too.
 */
public class ActionItem extends PopupItem {

    private ActionItem(int titleRes) {
        super(titleRes, 0, false);
    }

    public static ActionItem create(int titleRes) {
        return new ActionItem(titleRes);
    }

    public ActionItem setIcon(int iconRes) {
        setColor(iconRes);
        return this;
    }
}
