package skin;

import java.util.List;

import app.theme3.PictureColorTheme;

/**
 * A group of picture themes as the skin dialog sees it.
 */
public interface SkinGroup {

    /**
     * The group's picture themes, for the skin dialog to list.
     */
    List<PictureColorTheme> getThemes();

    /**
     * True when the theme in use is one of this group's.
     */
    boolean isCurrent();
}
