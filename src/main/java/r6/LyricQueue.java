package r6;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.lyric.LyricCallback;
import app.lyric.LyricRequest;
import app.lyric.LyricUtils;
import executor.BackgroundExecutor;
import lyric.LyricFiles;
import u5.LyricResult;
import util.AppContext;
import util.MainThread;

/**
 * Loads lyrics off the main thread and hands the result to the callback on the main thread.
 * The flags choose where to look: FLAG_PATH the lyric file bound to the track, FLAG_BESIDE a
 * .lrc file with the track's name in its folder, FLAG_CACHE an earlier result of the same
 * request (tracks and lyric paths equal).
 */
public class LyricQueue {
    public static final int FLAG_PATH = 1;
    public static final int FLAG_BESIDE = 2;
    public static final int FLAG_CACHE = 4;

    private static final LyricQueue INSTANCE = new LyricQueue();

    /** How often each request was invalidated: a view that shows an older version reloads. */
    private final Map<LyricRequest, Integer> versions = new HashMap<>();

    /**
     * Access-ordered (true) with at most 10 results: a get moves a request to the end, and the
     * 11th entry drops the least recently used one.
     */
    private final Map<LyricRequest, LyricResult> cache = new LinkedHashMap<LyricRequest, LyricResult>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<LyricRequest, LyricResult> eldest) {
            return size() > 10;
        }
    };

    public static LyricQueue getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing when the callback is not enabled or does not need the request again.
     */
    public void load(LyricRequest request, int flags, LyricCallback callback) {
        Context context = AppContext.getInstance().getContext();
        // Checked before onRequestStart, so a callback that needs nothing keeps its current lyric.
        if (!callback.isEnabled(context) || !callback.needsReload(request)) {
            return;
        }
        callback.onRequestStart(request);
        // Without FLAG_CACHE the cache is not read, but the loaded result is still stored below.
        LyricResult cached = (flags & FLAG_CACHE) != 0 ? getCached(request) : null;
        if (cached != null) {
            // A cached result is handed over at once, on the calling thread.
            callback.onLyricLoaded(request, cached);
            return;
        }
        BackgroundExecutor.execute(() -> {
            LyricResult result = read(request, flags);
            // Storing and delivering both run on the main thread. The callback is asked again
            // because it may have been turned off while the file was read.
            MainThread.get().post(() -> {
                synchronized (cache) {
                    // Stored even when the callback is now off, and even when no lyric was found.
                    cache.put(request, result);
                }
                if (callback.isEnabled(context)) {
                    callback.onLyricLoaded(request, result);
                }
            });
        });
    }

    /**
     * Drops the stored result of the request, so the next load reads the file again.
     */
    public void invalidate(LyricRequest request) {
        synchronized (cache) {
            cache.remove(request);
            // Starts at 0, so the first invalidate makes version 1.
            versions.merge(request, 1, Integer::sum);
        }
    }

    /** Changes each time the request is invalidated (its file was written again). */
    public int getVersion(LyricRequest request) {
        synchronized (cache) {
            // A null request reads as 0, the version of a request never invalidated.
            return request == null ? 0 : versions.getOrDefault(request, 0);
        }
    }

    private LyricResult getCached(LyricRequest request) {
        synchronized (cache) {
            return cache.get(request);
        }
    }

    private static LyricResult read(LyricRequest request, int flags) {
        String path = request.getLyricPath();
        // A bound path wins over FLAG_BESIDE. A path starting with "NONE" is not read as a file.
        if ((flags & FLAG_PATH) != 0 && path != null && !path.startsWith("NONE")) {
            return LyricUtils.loadFromPath(path);
        }
        // The folder is searched only while isNoLyricExpired allows it.
        if ((flags & FLAG_BESIDE) != 0 && request.isNoLyricExpired()) {
            String found = LyricFiles.findLyricFile(request.getMusicPath());
            if (found != null) {
                return LyricUtils.loadFromPath(found);
            }
        }
        // State 3 is what comes back when no flag found a file.
        return LyricUtils.createWithState(3);
    }
}
