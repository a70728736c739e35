/*
 * Static helpers for strings, intents, telephony, window flags, file sharing and dialogs. Both
 * share methods build each stream URI the same way: a FileProvider content URI when
 * BuildUtil.needsContentUri says so, otherwise a plain file URI. The dialog methods build on
 * DialogStyles: createTypefaceDialog adjusts its themed builder, and showUpdateDialog fills that
 * builder with update text and shows it.
 */
package app.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.eliferun.music.R;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.WelcomeActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.BuildUtil;
import app.util.ActivityLauncher;
import util.ListUtils;
import util.MusicUtil;
import common.PackageUtils;
import util.ToastUtil;

import dialog.BaseDialog;
import dialog.DialogHelper;
import dialog.DialogUtils;

/**
 * General-purpose helper methods.
 */
public abstract class AppUtils {

    // --- String ---

    public static boolean isBlank(String text) {
        // Trimming first makes whitespace-only input count as blank: null, "" and "   " all give
        // true, while " a " gives false.
        return text == null || "".equals(text.trim());
    }

    // --- Intent ---

    public static Intent createWelcomeIntent(Context context) {
        // Builds a launcher-style main intent aimed at WelcomeActivity; every intent made here
        // carries hideEnterAd set to true.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("hideEnterAd", true);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, WelcomeActivity.class);
        // setFlags replaces any flags already on this intent with this fixed value rather than
        // adding to them.
        intent.setFlags(270532640);
        return intent;
    }

    public static PendingIntent getServicePendingIntent(Context context, int requestCode,
                                                         Intent intent, int flags) {
        // When BuildUtil.supportsForegroundService is true the PendingIntent starts the service as
        // a foreground service; otherwise a plain service start is used, with the same request
        // code, intent and flags.
        if (BuildUtil.supportsForegroundService()) {
            return PendingIntent.getForegroundService(context, requestCode, intent, flags);
        }
        return PendingIntent.getService(context, requestCode, intent, flags);
    }

    // --- Telephony ---

    public static int getCallState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getCallState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the telephony service is missing or the lookup threw, so callers get 0 in
        // both cases.
        return 0;
    }

    // --- App info ---

    public static boolean isFirstInstall(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True only when the install time equals the last update time, so the package has not been
        // updated since install; if the lookup failed, pi stays null and the result is false.
        return pi != null && pi.firstInstallTime == pi.lastUpdateTime;
    }

    // --- Window & Screen ---

    public static void setShortEdgesMode(Activity activity) {
        // The cutout-mode field exists only from API 28, so on older releases the method does
        // nothing.
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = 1;
            // Changing the field alone does not update the window; setAttributes passes the edited
            // attributes back so they take effect.
            window.setAttributes(lp);
        }
    }

    public static void setKeepScreenOn(Activity activity, boolean on) {
        Window window = activity.getWindow();
        // A null window makes the call a no-op; otherwise the same flag value is added or cleared
        // depending on the on argument.
        if (window != null) {
            if (on) {
                window.addFlags(128);
            } else {
                window.clearFlags(128);
            }
        }
    }

    // --- Share ---

    public static void shareMusic(Context context, Music music) {
        // Nothing happens for a null track or an empty path.
        if (music != null && !TextUtils.isEmpty(music.getPath())) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("*/*");
                Uri uri = null;
                if (BuildUtil.needsContentUri()) {
                    File file = new File(music.getPath());
                    // getUriForFile throws when the file lies outside the provider's configured
                    // paths; the catch below turns that into the share_failed toast.
                    uri = FileProvider.getUriForFile(context,
                            context.getString(R.string.file_provider_name), file);
                }
                // Reached when no content URI is needed, giving a file URI built from the same
                // path.
                if (uri == null) {
                    uri = Uri.fromFile(new File(music.getPath()));
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // MainActivity is excluded from the chooser so this app's own screen is not
                // offered as a share target.
                ComponentName[] excludeComponents = new ComponentName[]{
                        new ComponentName(context, MainActivity.class)};
                Intent chooser = Intent.createChooser(share,
                        context.getString(R.string.dlg_share_music));
                chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludeComponents);
                context.startActivity(chooser);
            } catch (Exception e) {
                ToastUtil.showResource(context, R.string.share_failed);
                e.printStackTrace();
            }
        }
    }

    public static void shareMusicList(Context context, List musicList) {
        try {
            // Lists longer than 300 tracks are refused with a toast before any URI is built;
            // exactly 300 still goes through.
            if (ListUtils.size(musicList) > 300) {
                ToastUtil.showResource(context, R.string.share_too_much_files);
                return;
            }
            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList uris = new ArrayList();
            for (Object item : musicList) {
                // Each element must be a Music; any other type throws ClassCastException, which
                // the outer catch reports with the share_failed toast.
                Music music = (Music) item;
                Uri uri = null;
                if (BuildUtil.needsContentUri()) {
                    File file = new File(music.getPath());
                    uri = FileProvider.getUriForFile(context,
                            context.getString(R.string.file_provider_name), file);
                }
                if (uri == null) {
                    uri = Uri.fromFile(new File(music.getPath()));
                }
                uris.add(uri);
            }
            // All URIs go out as one EXTRA_STREAM list on a SEND_MULTIPLE intent, so one chooser
            // handles the whole batch.
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            share.setType("*/*");
            context.startActivity(Intent.createChooser(share,
                    context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtil.showResource(context, R.string.share_failed);
            e.printStackTrace();
        }
    }

    /**
     * Builds a "clear" label for a MusicSet of type 1, -2 or -11; other sets get an empty string.
     */
    public static String buildSetLabel(Context context, MusicSet musicSet) {
        // Only sets with id 1, -2 or -11 get a label; musicSet must not be null because getId is
        // called on it directly.
        if (musicSet.getId() == 1 || musicSet.getId() == -2 || musicSet.getId() == -11) {
            String label = context.getString(R.string.clear);
            // When omitsSpaces is true the raw name is appended directly, so a label "Clear" and
            // name "Rock" give "ClearRock"; otherwise a space and the MusicUtil-formatted name
            // follow.
            if (ActivityLauncher.omitsSpaces(context)) {
                return label + musicSet.getName();
            }
            return label + " " + MusicUtil.formatName(musicSet.getName());
        }
        return "";
    }

    /**
     * Shows a dialog offering to update the app.
     */
    public static void showUpdateDialog(Activity activity) {
        // Starts from the themed builder with a non-bold title and default typeface, so this
        // dialog matches others made through createTypefaceDialog.
        DialogHelper.Builder builder = createTypefaceDialog(activity);
        builder.tag = "UpdateVersion";
        builder.title = activity.getString(R.string.update_for_resource);
        builder.message = activity.getString(R.string.update_for_resource_msg);

        builder.positiveText = activity.getString(R.string.update_now);
        builder.negativeText = activity.getString(R.string.cancel);
        // Only the positive button gets a listener here; it dismisses every dialog tracked by
        // DialogUtils before opening the market URL for this app's own package name.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.dismissAll();
                PackageUtils.openUrl(activity,
                        PackageUtils.getMarketUrl(activity.getPackageName()));
            }
        };
        DialogHelper.show(activity, builder);
    }

    /**
     * Creates a styled dialog using the default typeface.
     */
    public static DialogHelper.Builder createTypefaceDialog(Context context) {
        // DialogStyles fills the theme fields first; the title weight and typeface are set
        // afterward, so this order keeps them from being reset.
        DialogHelper.Builder builder = DialogStyles.createDialog(context);
        builder.boldTitle = false;
        builder.typeface = Typeface.DEFAULT;
        return builder;
    }

    /**
     * Creates a styled BaseDialog.Builder for list-style dialogs.
     */
    public static BaseDialog.Builder createListDialogStyle(Context context) {
        // Delegates unchanged to DialogStyles.createListDialog.
        return DialogStyles.createListDialog(context);
    }
}
