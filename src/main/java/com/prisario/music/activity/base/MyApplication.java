/*
 * Sets up process-wide state once when the process starts, then relays every activity lifecycle
 * event to the listeners in the list. Order matters here: instance and AppContext are set before
 * the other initialisers run. The locale is applied to the application before any activity exists,
 * and again to each activity as it is created. Every callback updates the app's own state first
 * and only then loops over the listeners.
 */
package com.prisario.music.activity.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.prisario.music.model.player.module.HeadsetPlugController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.audio.LockScreenController;
import app.audio.ShakeController;
import app.core.AdManager;
import app.core.MusicPreferences;
import locale.LanguageHelper;
import util.AppContext;

/**
 * The application: makes itself reachable through AppContext, starts billing and ads, and passes the lifecycle of every
 * screen on to the registered listeners (the desk lyric uses this to hide while a screen of the
 * app is shown).
 */
public class MyApplication extends Application {
    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    public static MyApplication instance;

    /**
     * Copy-on-write list: each loop below walks a snapshot, so a listener that adds or removes
     * itself during a callback causes no ConcurrentModificationException, and the change only
     * takes effect from the next event.
     */
    public final List<ActivityLifecycleCallbacks> listeners = new CopyOnWriteArrayList<>();
    /** The app's screens started and not stopped yet. */
    public int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initialisers below run, so anything they reach through the static field
        // already finds it.
        instance = this;
        AppContext.getInstance().init(this);
        AdManager.initAdsAndBilling(this);
        // the settings that act outside the app's screens take effect from the start
        HeadsetPlugController.getInstance().refresh();
        LockScreenController.getInstance().refresh();
        ShakeController.getInstance().setEnabled(MusicPreferences.getInstance().isShakeChangeMusic());
        LanguageHelper.apply(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Done before the listeners are told, so they receive an activity that already
                // carries the app's language.
                LanguageHelper.apply(activity);
                for (ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivityCreated(activity, savedInstanceState);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counted before the listeners run, so a listener reading startedActivities here
                // already includes this activity; when screen A opens screen B, B normally starts
                // before A stops, so the count goes 1, 2, 1 and never passes through 0.
                startedActivities++;
                for (ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                for (ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decremented before the listeners run, so a listener that reads 0 in its
                // onActivityStopped knows no screen of the app is started.
                startedActivities--;
                for (ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                for (ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivitySaveInstanceState(activity, outState);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivityDestroyed(activity);
                }
            }
        });
    }
}
