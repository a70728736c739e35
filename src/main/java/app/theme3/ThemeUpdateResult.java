/*
 * Pairs the theme passed to replaceUserPicture with whether it was added or updated.
 */
package app.theme3;

import skin.Theme;

public class ThemeUpdateResult {

    public static int MODE_ADDED = 0;
    public static int MODE_UPDATED = 2;
    private int mode;
    private Theme theme;

    public ThemeUpdateResult(int mode, Theme theme) {
        this.mode = mode;
        this.theme = theme;
    }
}
