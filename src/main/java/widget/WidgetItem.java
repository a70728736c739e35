package widget;

import com.eliferun.music.R;
import com.prisario.music.model.player.widget.EqualizerWidgetProvider;
import com.prisario.music.model.player.widget.MusicListWidgetProvider;
import com.prisario.music.model.player.widget.MusicWidgetProvider;

import java.util.Arrays;
import java.util.List;

/**
 * One home screen widget the widget screen offers: its name, preview and provider.
 */
public class WidgetItem {
    private final int titleRes;
    private final int previewRes;
    private final Class<?> provider;

    public WidgetItem(int titleRes, int previewRes, Class<?> provider) {
        this.titleRes = titleRes;
        this.previewRes = previewRes;
        this.provider = provider;
    }

    /** The widgets of the app, in the order the widget screen lists them. */
    public static List<WidgetItem> getItems() {
        return Arrays.asList(
                new WidgetItem(R.string.widget_music, R.drawable.widget_preview_music, MusicWidgetProvider.class),
                new WidgetItem(R.string.widget_music_list, R.drawable.widget_preview_music_list, MusicListWidgetProvider.class),
                new WidgetItem(R.string.equalizer, R.drawable.widget_preview_equalizer, EqualizerWidgetProvider.class));
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getPreviewRes() {
        return previewRes;
    }

    public Class<?> getProvider() {
        return provider;
    }
}
