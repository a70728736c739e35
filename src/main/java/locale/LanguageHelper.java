package locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.core.MusicPreferences;

/**
 * The app's language: English while "use English" is on, else the system's.
 */
public class LanguageHelper {

    public static Locale getLocale() {
        return MusicPreferences.getInstance().isUseEnglish() ? Locale.ENGLISH
                : Resources.getSystem().getConfiguration().locale;
    }

    /**
     * Puts the app and the context (a screen, as it is created) in the chosen language.
     */
    public static void apply(Context context) {
        Locale locale = getLocale();
        Locale.setDefault(locale);
        setLocale(context.getApplicationContext().getResources(), locale);
        setLocale(context.getResources(), locale);
    }

    /**
     * Puts the app in the chosen language and rebuilds the screen in it.
     */
    public static void applyLanguage(Activity activity) {
        apply(activity);
        activity.recreate();
    }

    private static void setLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
