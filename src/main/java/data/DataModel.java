package data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.MainThread;

/**
 * Data that screens watch: its listeners hear every change on the main thread.
 */
public abstract class DataModel {

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    private final List<OnDataChangedListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(OnDataChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnDataChangedListener listener) {
        listeners.remove(listener);
    }

    protected void notifyDataChanged() {
        MainThread.get().post(() -> {
            for (OnDataChangedListener listener : listeners) {
                listener.onDataChanged();
            }
        });
    }
}
