package download;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import concurrent.ThreadPoolManager;
import observer.DownloadListener;
import observer.DownloadObserver;
import util.AppContext;
import x4.Downloader;

/**
 * Downloads the web theme pictures into the app's cache folder "skin_download", one file per
 * url. States: 0 not downloaded (or the last try failed, so it can be tried again), 1 waiting to
 * start, 2 downloading, 3 downloaded.
 */
public class DownloadManager {
    /**
     * Holds only downloads that are waiting or running; finished ones fall back to the file check.
     */
    private static final Map<String, Integer> states = new ConcurrentHashMap<>();

    /**
     * The local file of a web picture, whether it is downloaded yet or not.
     */
    public static String getFilePath(String url) {
        File folder = new File(AppContext.getInstance().getCacheDir(), "skin_download");
        // Name-based UUID of the url bytes: the same url always maps to the same file name.
        return new File(folder, UUID.nameUUIDFromBytes(url.getBytes()).toString()).getAbsolutePath();
    }

    public static int getDownloadState(String url) {
        Integer state = states.get(url);
        if (state != null) {
            return state;
        }
        return new File(getFilePath(url)).exists() ? 3 : 0;
    }

    public static void download(String url, DownloadListener listener) {
        startDownload(url, listener);
    }

    /**
     * Starts the download on the pool unless it is already running; listener (may be null) is
     * told about this download besides the observer's listeners.
     */
    public static void startDownload(String url, DownloadListener listener) {
        // putIfAbsent is atomic: of several calls for one url only the first starts a download,
        // and the later listeners are not told about it.
        if (states.putIfAbsent(url, 1) != null) {
            return;
        }
        ThreadPoolManager.getExecutor().execute(() -> {
            states.put(url, 2);
            boolean saved = Downloader.download(url, new File(getFilePath(url)), listener);
            // Removed before notifying, so listeners asking for the state get 3 or 0 from the file
            // check.
            states.remove(url);
            // 0 when the file was saved, 1 otherwise.
            DownloadObserver.notifyFinish(url, saved ? 0 : 1, listener);
        });
    }
}
