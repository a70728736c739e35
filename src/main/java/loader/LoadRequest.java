package loader;

import request.RequestCode;
import themeloader.ColorThemeSource;
import themeloader.LocalThemeSource;
import themeloader.SkinThemeSource;

/**
 * A request to load the theme groups: the color themes, the bundled skins and the user's own
 * pictures, in that order. Built with Builder and run by LoadManager.
 */
public class LoadRequest {
    private final String tag;
    private final ColorThemeSource colorSource;
    private final SkinThemeSource skinSource;
    private final LocalThemeSource localSource;
    private final boolean forceReload;
    private final RequestCode requestCode;
    private final LoadCallback callback;

    private LoadRequest(Builder builder) {
        tag = builder.tag;
        colorSource = builder.colorSource;
        skinSource = builder.skinSource;
        localSource = builder.localSource;
        forceReload = builder.forceReload;
        requestCode = builder.requestCode;
        callback = builder.callback;
    }

    public String getTag() {
        return tag;
    }

    public ColorThemeSource getColorSource() {
        return colorSource;
    }

    public SkinThemeSource getSkinSource() {
        return skinSource;
    }

    public LocalThemeSource getLocalSource() {
        return localSource;
    }

    public boolean isForceReload() {
        return forceReload;
    }

    public RequestCode getRequestCode() {
        return requestCode;
    }

    public LoadCallback getCallback() {
        return callback;
    }

    public static class Builder {
        private String tag;
        private ColorThemeSource colorSource;
        private SkinThemeSource skinSource;
        private LocalThemeSource localSource;
        private boolean forceReload;
        private RequestCode requestCode;
        private LoadCallback callback;

        /**
         * Identifies the request for LoadManager.cancel; a new request with the same tag replaces
         * the pending one.
         */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setColorSource(ColorThemeSource colorSource) {
            this.colorSource = colorSource;
            return this;
        }

        public Builder setSkinSource(SkinThemeSource skinSource) {
            this.skinSource = skinSource;
            return this;
        }

        public Builder setLocalSource(LocalThemeSource localSource) {
            this.localSource = localSource;
            return this;
        }

        /**
         * Asks the sources to read again instead of answering from what they already hold.
         */
        public Builder setForceReload(boolean forceReload) {
            this.forceReload = forceReload;
            return this;
        }

        public Builder setRequestCode(RequestCode requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setCallback(LoadCallback callback) {
            this.callback = callback;
            return this;
        }

        public LoadRequest build() {
            return new LoadRequest(this);
        }
    }
}
