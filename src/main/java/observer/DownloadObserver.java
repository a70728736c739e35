package observer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.MainThread;

/**
 * Holds the download listeners and tells them, on the main thread, what the downloads do; a
 * listener given for one download only is told too.
 */
public class DownloadObserver {
    private static final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public static void notifyStart(String key, DownloadListener extra) {
        MainThread.getInstance().post(() -> {
            for (DownloadListener listener : all(extra)) {
                listener.onDownloadStart(key);
            }
        });
    }

    public static void notifyProgress(String key, long current, long total, DownloadListener extra) {
        MainThread.getInstance().post(() -> {
            for (DownloadListener listener : all(extra)) {
                listener.onDownloadProgress(key, current, total);
            }
        });
    }

    public static void notifyFinish(String key, int state, DownloadListener extra) {
        MainThread.getInstance().post(() -> {
            for (DownloadListener listener : all(extra)) {
                listener.onDownloadFinish(key, state);
            }
        });
    }

    private static List<DownloadListener> all(DownloadListener extra) {
        List<DownloadListener> list = new ArrayList<>(listeners);
        if (extra != null && !list.contains(extra)) {
            list.add(extra);
        }
        return list;
    }
}
