package adconfig;

/**
 * Options of an ad request shown with the app's own screens: the theme they are drawn in.
 */
public class AdRequestBuilder {
    /**
     * 0 until set; this class only stores it and gives it back.
     */
    private int theme;

    public AdRequestBuilder setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public int getTheme() {
        return theme;
    }
}
