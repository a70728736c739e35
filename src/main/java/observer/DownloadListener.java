package observer;

/**
 * Told about the theme picture downloads; key is the picture's url. Every method does nothing by
 * default, so a listener overrides only what it shows.
 */
public interface DownloadListener {

    default void onDownloadStart(String key) {
    }

    default void onDownloadProgress(String key, long current, long total) {
    }

    /**
     * state 0: the picture was saved, 1: the download failed.
     */
    default void onDownloadFinish(String key, int state) {
        onDownloadEnd(key, state);
    }

    default void onDownloadEnd(String key, int state) {
    }
}
