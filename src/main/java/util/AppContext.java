/*
 * Holds the Application in one static instance so code without a Context can reach it; init must
 * run first, since before it getContext returns null and getCacheDir throws.
 */
package util;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * Gives code without a Context access to the application; set once by the Application.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private Application application;

    public static AppContext get() {
        return INSTANCE;
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public File getCacheDir() {
        return application.getCacheDir();
    }
}
