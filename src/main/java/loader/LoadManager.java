package loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import executor.BackgroundExecutor;
import group.ThemeGroup;
import util.AppConfig;
import util.AppContext;
import util.MainThread;

/**
 * Runs LoadRequests on the background executor and hands each result to the request's callback on
 * the main thread, unless the request was cancelled or replaced by one with the same tag.
 */
public class LoadManager {
    private static final LoadManager instance = new LoadManager();

    private final Map<String, LoadRequest> pending = new HashMap<>();

    public static LoadManager getInstance() {
        return instance;
    }

    public void submit(LoadRequest request) {
        synchronized (pending) {
            pending.put(request.getTag(), request);
        }
        BackgroundExecutor.execute(() -> {
            LoadCallback.Result result = load(request);
            MainThread.getInstance().post(() -> {
                synchronized (pending) {
                    if (pending.get(request.getTag()) != request) {
                        return;
                    }
                    pending.remove(request.getTag());
                }
                if (request.getCallback() != null) {
                    request.getCallback().onLoaded(result);
                }
            });
        });
    }

    /**
     * Drops the pending request with this tag; its result is never delivered.
     */
    public void cancel(String tag) {
        synchronized (pending) {
            pending.remove(tag);
        }
    }

    /**
     * One ThemeGroup from each source that is set and has one, in the order color, skin, local.
     */
    private LoadCallback.Result load(LoadRequest request) {
        Context context = AppContext.getInstance().getContext();
        boolean force = request.isForceReload();
        try {
            List<ThemeGroup> groups = new ArrayList<>();
            if (request.getColorSource() != null) {
                addGroup(groups, request.getColorSource().load(context, force));
            }
            if (request.getSkinSource() != null) {
                addGroup(groups, request.getSkinSource().load(context, force));
            }
            if (request.getLocalSource() != null) {
                addGroup(groups, request.getLocalSource().load(context, force));
            }
            return new LoadCallback.Result(LoadCallback.Result.CODE_SUCCESS, groups);
        } catch (Exception e) {
            AppConfig.logError("LoadManager", e);
            return new LoadCallback.Result(LoadCallback.Result.CODE_FAILED, null);
        }
    }

    private static void addGroup(List<ThemeGroup> groups, ThemeGroup group) {
        if (group != null) {
            groups.add(group);
        }
    }
}
