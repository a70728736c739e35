/*
 * Shows toasts from any thread: each public overload turns a string resource or text into a
 * CharSequence, uses the short duration unless one is given, and hands off to the private show,
 * which runs the toast at once on the main thread or posts it there through MainThread.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import executor.BackgroundExecutor;

/**
 * Shows short toasts. Callers also toast from background threads, so the toast is always posted
 * to the main thread.
 */
public abstract class ToastUtil {
    /**
     * The toast is made with the application context, so a posted task does not keep the caller,
     * often an activity, alive until it runs.
     */
    private static void show(Context context, CharSequence text, int duration) {
        Context appContext = context.getApplicationContext();
        Runnable task = () -> Toast.makeText(appContext, text, duration).show();
        if (BackgroundExecutor.isMainThread()) {
            task.run();
        } else {
            MainThread.getInstance().post(task);
        }
    }

    /**
     * The resource is resolved on the calling thread, against the caller's context, before any
     * posting.
     */
    public static void show(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showResource(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Activity activity, String text) {
        show(activity, text);
    }
}
