package purchase;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.prisario.music.activity.ActivityBillingPurchase;

import app.audio.AudioController;
import app.billing.BillingManager;
import billing.BillingStrings;
import util.AppContext;
import util.ToastUtil;

/**
 * Entry points the ad and menu flows end in: opening the paywall, and quitting the app.
 */
public class PurchaseHelper {

    public void showPurchase() {
        ActivityBillingPurchase.start(AppContext.get().getContext());
    }

    /**
     * Quits: playback stops (which also ends the playback service) and every task of the app is
     * closed.
     */
    public void exit() {
        Context context = AppContext.get().getContext();
        // Playback stops before the screens close.
        AudioController.getInstance().stopPlayback(false);
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only this app's tasks. Each is finished and dropped from the recent
        // tasks list.
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }

    /** The lock screen's quit entry: closes the lock screen with every other screen and quits. */
    public void unlockAll() {
        exit();
    }

    /**
     * The store had no details for the product, so no purchase flow can start: the user is told
     * and the details are asked for again.
     */
    public static void onProductUnavailable(Activity activity, String productId) {
        // The toast comes first. queryProducts then asks the store again, so a later tap can start
        // the flow.
        ToastUtil.show(activity, BillingStrings.BILLING_ERROR);
        BillingManager.getInstance().queryProducts();
    }
}
