/*
 * Checks a configurable HTTP server for a newer release of the installed package and reports the
 * outcome to activities. check shows an optional loading dialog, runs query on a background
 * executor, then on the main thread stores the result, tells every registered listener and, unless
 * the check is quiet or the activity is finishing, shows a toast or an update dialog. Listeners
 * are tied to an activity lifecycle and removed on its destroy; the singleton keeps the last state
 * so late listeners hear it at once.
 */
package update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.eliferun.music.R;
import com.lb.library.StreamUtil;
import com.lb.library.progress.LoadingDialog;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.DialogStyles;
import app.core.MusicPreferences;
import dialog.DialogHelper;
import executor.BackgroundExecutor;
import util.MainThread;
import util.ToastUtil;

/**
 * Asks the update server whether a newer version of the app is out. The server is the system
 * property "update.server" (default http://127.0.0.1:8094, the stand-in of stubs/update):
 * GET /update?package=&lt;package&gt;&amp;versionCode=&lt;installed&gt; answers
 * {"versionCode":n,"versionName":"..."} of the newest release, 404 when there is none.
 */
public class UpdateManager {
    /**
     * Preference key for the user's choice to skip the start-up reminder; read and written through
     * MusicPreferences.
     */
    private static final String KEY_HIDE_REMINDER = "preference_hide_update_reminder";
    private static UpdateManager instance;

    /**
     * Copy-on-write, so listeners can be added or removed while the notify loop iterates a
     * snapshot.
     */
    private final List<UpdateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts as no update, so a listener added before any check hears hasUpdate false.
     */
    private UpdateState state = new UpdateState(false, null);

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public boolean isReminderHidden() {
        return MusicPreferences.getInstance().getBoolean(KEY_HIDE_REMINDER, false);
    }

    public void setReminderHidden(boolean hidden) {
        MusicPreferences.getInstance().putBoolean(KEY_HIDE_REMINDER, hidden);
    }

    /**
     * The listener hears the last state now and each new one until the activity is destroyed.
     */
    public void addListener(ComponentActivity activity, UpdateListener listener) {
        listeners.add(listener);
        listener.onUpdateCheckChanged(state);
        // Removal on ON_DESTROY keeps a destroyed activity's listener from being called and held
        // by the singleton.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                listeners.remove(listener);
            }
        });
    }

    /**
     * Checks now; a newer version is offered in a dialog, otherwise a toast tells the result.
     */
    public void checkUpdate(Activity activity) {
        check(activity, false);
    }

    /**
     * The reminder at the app's start, unless hidden: a quiet check that shows only a newer version.
     */
    public void remind(Activity activity) {
        if (!isReminderHidden()) {
            check(activity, true);
        }
    }

    /**
     * quiet means no loading dialog and no toast; only a found update produces a dialog.
     */
    private void check(Activity activity, boolean quiet) {
        if (!quiet) {
            LoadingDialog.show(activity, activity.getString(R.string.common_waiting));
        }
        BackgroundExecutor.execute(() -> {
            UpdateState result = query(activity);
            MainThread.get().post(() -> {
                if (!quiet) {
                    LoadingDialog.dismiss();
                }
                // A failed query leaves the previous state untouched and tells no listener; only a
                // real answer replaces it.
                if (result != null) {
                    state = result;
                    for (UpdateListener listener : listeners) {
                        listener.onUpdateCheckChanged(result);
                    }
                }
                // Ends here for a finishing activity, or for a quiet check that failed or found
                // nothing; a non-quiet check goes on to a toast or the dialog.
                if (activity.isFinishing() || quiet && (result == null || !result.hasUpdate())) {
                    return;
                }
                if (result == null) {
                    ToastUtil.show(activity, R.string.update_check_failed);
                } else if (result.hasUpdate()) {
                    showUpdateDialog(activity, result);
                } else {
                    ToastUtil.show(activity, R.string.update_latest);
                }
            });
        });
    }

    /**
     * The state the server reports, or null when it could not be asked.
     */
    private static UpdateState query(Context context) {
        HttpURLConnection connection = null;
        try {
            // The installed versionCode is both sent to the server and compared with its answer.
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // The server base is read from the system property update.server, with a local
            // default.
            String server = System.getProperty("update.server", "http://127.0.0.1:8094");
            URL url = new URL(server + "/update?package=" + Uri.encode(context.getPackageName()) + "&versionCode=" + installed);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // 404 means the server knows no release: reported as no update rather than as a
            // failure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return new UpdateState(false, null);
            }
            JSONObject json = new JSONObject(StreamUtil.readString(connection.getInputStream(), "UTF-8"));
            // An update exists only when the server's versionCode is strictly greater: server 42
            // against installed 41 gives true, 41 against 41 gives false; a missing versionCode
            // throws and the check counts as failed.
            return new UpdateState(json.getLong("versionCode") > installed, json.optString("versionName"));
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void showUpdateDialog(Activity activity, UpdateState result) {
        DialogHelper.Builder builder = DialogStyles.createDialog(activity);
        builder.title = activity.getString(R.string.update_available);
        builder.message = activity.getString(R.string.update_available_msg, result.getVersionName());
        builder.positiveText = activity.getString(R.string.update_now);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            openStore(activity);
        };
        DialogHelper.show(activity, builder);
    }

    private static void openStore(Activity activity) {
        String id = activity.getPackageName();
        try {
            // Tries a store app through the market scheme first; when no app handles it, opens the
            // same package page in a browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
