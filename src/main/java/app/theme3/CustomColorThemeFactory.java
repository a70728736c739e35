/*
 * Loads, saves and switches the app's picture-based themes. loadTheme rebuilds the current theme
 * from default preferences and saveTheme writes it back, while user-picked pictures are kept as an
 * "&&"-joined path list in a separate skinconfig store read by loadSavedThemes and written by
 * saveSkinUris. replaceUserPicture edits that list, loadThemes and cancelLoadThemes drive an
 * asynchronous catalogue load tagged by the context, and setNightMode and setThemeColor persist a
 * choice before applying it through setTheme. Theme changes reach the audio listeners through
 * notifyThemeChanged.
 */
package app.theme3;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.audio.AudioController;

import prefs.DefaultPreferences;
import prefs.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skin.BaseThemeFactory;
import skin.Theme;
import app.theme.ThemeAware;

import dialog.MusicListener;

import loader.LoadCallback;
import loader.LoadManager;
import loader.LoadRequest;

import themeloader.ColorThemeSource;
import themeloader.LocalThemeSource;
import themeloader.SkinThemeSource;
import group.ThemeGroup;

import util.AppConfig;
import util.AppContext;
import q8.ArrayUtil;
import util.ListUtils;
import util.MainThread;
import util.MusicUtil;

import request.RequestCode;

import executor.BackgroundExecutor;

public class CustomColorThemeFactory extends BaseThemeFactory {
    public final static int[] PALETTE = new int[]{
            -12467, -694124, -8789256, -30841, -10553112, -1815554,
            -7607, -15288351, -7579649, -977344, -12918359, -29952,
            -12756226, -15149988, -1998605};

    private final PreferenceHelper settings = new PreferenceHelper(new DefaultPreferences());
    /**
     * One applier instance is returned by every getThemeAware call.
     */
    private final ThemeViewApplier viewApplier = new ThemeViewApplier();

    @Override
    public ThemeAware getThemeAware() {
        return viewApplier;
    }

    @Override
    public Theme getDefaultTheme() {
        PictureColorTheme theme = new PictureColorTheme();
        theme.setPicturePath("skin/res/bg_001.webp");
        theme.setThemeColor(0xFFFFCF4D);
        theme.setAccentColor(0xFFFFCF4D);
        return theme;
    }

    @Override
    protected Theme loadTheme() {
        // Type 99 rebuilds a DarkTheme; the default 2, or any other value, gives a
        // PictureColorTheme.
        int type = settings.getInt("theme_type", 2);
        int themeColor = settings.getInt("theme_color", 0xFFFFCF4D);
        PictureColorTheme colorTheme;
        if (type == 99) {
            colorTheme = new DarkTheme();
        } else {
            colorTheme = new PictureColorTheme();
        }
        String background = settings.getString("background", null);
        // A background value with at least two "&&"-separated parts supplies the picture from its
        // second part, e.g. "a&&/sdcard/b.jpg" gives "/sdcard/b.jpg"; otherwise picture_path is
        // used, falling back to the built-in asset.
        if (!TextUtils.isEmpty(background)) {
            String[] array = background.split("&&");
            if (ArrayUtil.length(array) >= 2) {
                colorTheme.setPicturePath(array[1]);
            } else {
                colorTheme.setPicturePath(settings.getString("picture_path", "skin/res/bg_001.webp"));
            }
        } else {
            colorTheme.setPicturePath(settings.getString("picture_path", "skin/res/bg_001.webp"));
        }
        colorTheme.setThemeColor(themeColor);
        colorTheme.setBlurRadius(settings.getInt("theme_blur", 0));
        colorTheme.setOverlayColor(settings.getInt("theme_overlay_color", 0x33000000));
        if (AppConfig.debug)
            Log.e("CustomColorThemeFactory", "getColorTheme:" + colorTheme.toString());
        return colorTheme;
    }

    @Override
    public void notifyThemeChanged(Theme theme) {
        // Null listeners are skipped; once every listener has been given the theme, the play state
        // is refreshed.
        for (MusicListener listener : AudioController.getInstance().getListeners()) {
            if (listener != null) {
                listener.applyTheme(theme);
            }
        }
        AudioController.getInstance().refreshPlayState();
    }

    @Override
    protected void saveTheme(Theme theme) {
        Map<String, Object> params = new HashMap<>();
        // Only PictureColorTheme and its subclasses can be saved; apart from picture_from, the
        // keys are the ones loadTheme reads back.
        PictureColorTheme colorTheme = (PictureColorTheme) theme;
        params.put("theme_type", colorTheme.getType());
        params.put("theme_color", colorTheme.getThemeColor());
        params.put("picture_from", colorTheme.getPictureFrom());
        params.put("picture_path", colorTheme.getPicturePath());
        params.put("theme_blur", colorTheme.getBlurRadius());
        params.put("theme_overlay_color", colorTheme.getOverlayColor());
        settings.putAll(params, "background");
    }

    public void cancelLoadThemes(Context context) {
        // Uses the same tag as loadThemes, so it targets the request loadThemes submitted for the
        // same context.
        LoadManager.getInstance().cancel("loadThemes_" + context.hashCode());
    }

    /**
     * 加载皮肤
     */
    public void loadThemes(Context context, boolean flag, LoadCallback callback) {
        // The request combines color, skin and local sources, and flag is passed on as the
        // force-reload setting.
        LoadRequest.Builder builder = new LoadRequest.Builder()
                .setTag("loadThemes_" + context.hashCode())
                .setColorSource(new ColorThemeSource(0xFFFFCF4D))
                .setSkinSource(new SkinThemeSource())
                .setLocalSource(new LocalThemeSource())
                .setForceReload(flag)
                .setRequestCode(new RequestCode(735))
                .setCallback(callback);
        LoadManager.getInstance().submit(builder.build());
    }

    /**
     * 加载已经保存的皮肤
     */
    public List loadSavedThemes() {
        // Raw list of PictureColorTheme built from skin_uris; entries that are empty or not
        // absolute (not starting with /) are dropped, and an unset value gives an empty list.
        List list = new ArrayList<>();
        PreferenceHelper prefUtil = new PreferenceHelper("skinconfig");
        String skinArr = prefUtil.getString("skin_uris", null);
        if (!TextUtils.isEmpty(skinArr)) {
            String[] array = skinArr.split("&&");
            for (String path : array) {
                if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                    PictureColorTheme t = new PictureColorTheme();
                    t.setPicturePath(path);
                    list.add(t);
                }
            }
        }
        return list;
    }

    /**
     * 替换用户手动选择的皮肤
     */
    public ThemeUpdateResult replaceUserPicture(PictureColorTheme current, PictureColorTheme newTheme) {
        String path = newTheme.getPicturePath();
        //皮肤必须是绝对路径
        if (path.startsWith("/")) {
            // Non-absolute paths return null without touching storage. Otherwise the saved entry
            // whose path equals current's is looked up: if found, its path is swapped for the new
            // one (or null is returned when both paths already match); if not, newTheme is
            // appended. Either way the whole list is written back through saveSkinUris.
            List<PictureColorTheme> themes = this.loadSavedThemes();
            PictureColorTheme theme = ListUtils.find(themes,
                    t -> MusicUtil.isEqual(t.getPicturePath(), current.getPicturePath()));
            ThemeUpdateResult result;
            if (theme != null) {
                if (MusicUtil.isEqual(current.getPicturePath(), newTheme.getPicturePath())) {
                    return null;
                }
                theme.setPicturePath(newTheme.getPicturePath());
                result = new ThemeUpdateResult(ThemeUpdateResult.MODE_UPDATED, newTheme);
            } else {
                themes.add(newTheme);
                result = new ThemeUpdateResult(ThemeUpdateResult.MODE_ADDED, newTheme);
            }
            ThemeGroup group = new ThemeGroup();
            group.setName("All");
            group.getThemes().addAll(themes);
            this.saveSkinUris(ListUtils.asList(group));
            return result;
        }
        return null;
    }

    public void saveSkinUris(List groups) {
        StringBuilder skinUris = new StringBuilder();
        // Only custom groups, and within them only themes whose picture is a local file
        // (getPictureFrom 1), are written; every element must be a ThemeGroup or the cast fails.
        for (ThemeGroup group : (List<ThemeGroup>) groups) {
            if (!group.isCustom()) continue;
            for (PictureColorTheme theme : group.getThemes()) {
                if (theme != null && theme.getPictureFrom() == 1) { // 本地图片
                    skinUris.append(theme.getPicturePath()).append("&&");
                }
            }
        }

        int len = skinUris.length();
        // Drops the trailing "&&": "/a.jpg&&/b.jpg&&" becomes "/a.jpg&&/b.jpg"; with nothing
        // collected an empty string is stored.
        if (len > 2) {
            skinUris.delete(len - 2, len);
        }
        PreferenceHelper prefUtil = new PreferenceHelper("skinconfig");
        prefUtil.putString("skin_uris", skinUris.toString());
    }

    public void setNightMode(boolean night) {
        // The preference is written first, so even if the background load fails, the chosen mode
        // applies the next time loadTheme runs.
        int type = night ? 99 : 2;
        settings.putInt("theme_type", type);
        // The copy shares the current bitmaps, so PictureColorTheme.load skips any bitmap already
        // set and DarkTheme.load returns at once; setTheme is posted back to the main thread only
        // when load succeeds.
        PictureColorTheme theme = ((PictureColorTheme) getCurrentTheme()).copy(type, true);
        BackgroundExecutor.execute(() -> {
            if (theme.load(AppContext.getInstance().getApplication())) {
                MainThread.getInstance().post(() -> {
                    setTheme(theme, false, true);
                });
            }
        });
    }

    public void setThemeColor(int themeColor) {
        settings.putInt("theme_color", themeColor);
        Theme theme = getCurrentTheme();
        // The current theme object is changed in place, not copied, before being re-applied.
        theme.setThemeColor(themeColor);
        setTheme(theme, false, true);
    }
}
