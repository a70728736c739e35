package desk;

import com.prisario.music.prefs.Preferences;
import com.prisario.music.service.DeskLrcService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.AppContext;

/**
 * The desktop lyric switch as the screens see it: turning it on or off tells the desktop lyric
 * service, and listeners hear the switch and whether the window is on screen.
 */
public class DeskLyricManager {

    public interface DeskLyricListener {
        void updateDeskLyricSelect(boolean isSelected);

        void onDeskLyricVisibleChanged(boolean visible);
    }

    private static final DeskLyricManager INSTANCE = new DeskLyricManager();

    /**
     * Copy-on-write lets a listener add or remove listeners during a dispatch; the running loop
     * keeps its snapshot.
     */
    private final List<DeskLyricListener> listeners = new CopyOnWriteArrayList<>();

    public static DeskLyricManager getInstance() {
        return INSTANCE;
    }

    public void addListener(DeskLyricListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DeskLyricListener listener) {
        listeners.remove(listener);
    }

    /**
     * The preference is stored before the service is told, so a service reading it sees the new
     * value. Listeners hear the switch after both.
     */
    public void setDeskLyricShown(boolean shown) {
        Preferences.getInstance().setDeskLrcEnabled(shown);
        DeskLrcService.notifyPreferenceChanged(AppContext.getInstance().getContext());
        dispatchSelect(shown);
    }

    public void dispatchSelect(boolean selected) {
        for (DeskLyricListener listener : listeners) {
            listener.updateDeskLyricSelect(selected);
        }
    }

    /**
     * Window visibility is reported apart from the switch; the window can be hidden while the
     * switch is on.
     */
    public void dispatchVisibleChanged(boolean visible) {
        for (DeskLyricListener listener : listeners) {
            listener.onDeskLyricVisibleChanged(visible);
        }
    }
}
