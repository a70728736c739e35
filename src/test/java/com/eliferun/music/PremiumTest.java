/*
 * Robolectric tests that drive the main screen into the paywall, the gift wall and the feedback
 * screen, then check what the billing layer, the static ad flag and the gift list report after
 * each step. The helpers main() and next() build activities through setup and then idle the main
 * looper, so posted work has finished before any assertion reads a view. next() follows the intent
 * the previous activity recorded, so each test opens screens in the order a user would. Purchases
 * live in PlayStoreStandIn and ads are switched by ItemHeightUtil.adFlag; both are static, which
 * is why every test ends in forgetTheStore. Where a test needs app start-up work to run again, it
 * calls AdManager.initAdsAndBilling itself.
 */
package com.eliferun.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.PlayStoreStandIn;
import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.music.activity.ActivityBillingPurchase;
import com.prisario.music.activity.ActivityFeedback;
import com.prisario.music.activity.ActivitySubscriptionManager;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.test.info.TestOtherConfigure;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.audio.AudioController;
import app.billing.BillingManager;
import app.core.AdManager;
import app.core.FeedbackManager;
import app.core.MusicPreferences;
import config.ItemHeightUtil;
import ui.adapter.BaseItemAdapter;
import data.MusicManager;
import gift.GiftManager;

/** The paywall and its purchase checks, ads that never load, the gift wall, feedback. */
public class PremiumTest extends AppTest {
    /**
     * Product ids the paywall hands to the store; tests compare them with the last purchase flow
     * started and use them to mark a product bought.
     */
    private static final String LIFETIME = "musickg_lifetime_vip_case1";
    private static final String MONTHLY = "musickg_subs_month";

    /**
     * Both pieces of state are static and outlive a test: a purchase left in the store, or adFlag
     * left false, would change what the next test sees.
     */
    @After
    public void forgetTheStore() {
        PlayStoreStandIn.reset();
        ItemHeightUtil.adFlag = true;
    }

    /**
     * setup() runs the activity through create, start and resume; idling afterwards lets the work
     * it posts finish.
     */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Each call consumes one recorded intent, so calls must follow the order the screens were
     * started. The target is built from that same intent so its extras reach it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so ids inside included layouts are found too.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void thePaywallOffersBothProductsUnpaidUntilTheStoreReportsAPurchase() {
        MainActivity main = main();
        assertEquals(main.getString(R.string.go_premium), text(main, R.id.slidingmenu_vip_member_text));
        main.findViewById(R.id.slidingmenu_vip_member).performClick();
        ActivityBillingPurchase paywall = next(main, ActivityBillingPurchase.class);
        View lifetime = paywall.findViewById(R.id.vip_member_product_lifetime);
        View monthly = paywall.findViewById(R.id.vip_member_product_monthly);
        assertEquals("$9.99/lifetime", text(lifetime, R.id.vip_product_price));
        assertEquals("$19.98", text(lifetime, R.id.vip_product_price_original));
        assertEquals("$1.49/month", text(monthly, R.id.vip_product_price));
        assertEquals("$2.99", text(monthly, R.id.vip_product_price_original));
        // The lifetime offer starts out selected, which is why the first buy click below starts
        // the lifetime flow.
        assertTrue(lifetime.isSelected());
        ViewFlipper flipper = paywall.findViewById(R.id.billing_view_flipper);
        // Child 0 of the flipper is the offer; child 1 is the premium view shown after a purchase.
        assertEquals(0, flipper.getDisplayedChild());

        // the store's payment sheet is closed without paying: nothing is owned
        paywall.findViewById(R.id.vip_member_button).performClick();
        // The buy click reaches the store only through posted work, so the looper must idle before
        // the last flow's product id is read.
        ShadowLooper.idleMainLooper();
        assertEquals(LIFETIME, PlayStoreStandIn.getLastFlowProductId());
        // Selecting the monthly offer changes which product the same buy button requests.
        monthly.performClick();
        paywall.findViewById(R.id.vip_member_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MONTHLY, PlayStoreStandIn.getLastFlowProductId());
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(BillingManager.getInstance().hasPurchase());
        assertTrue(ItemHeightUtil.adFlag);

        // the store reports the subscription bought: premium shows, ads are off
        PlayStoreStandIn.setPurchased(MONTHLY);
        // The purchase update arrives through the looper; only after idling does the flipper move
        // to child 1 and adFlag turn off.
        ShadowLooper.idleMainLooper();
        assertEquals(1, flipper.getDisplayedChild());
        assertFalse(ItemHeightUtil.adFlag);
        assertEquals(main.getString(R.string.enjoying_vip_features), text(main, R.id.slidingmenu_vip_member_text));
        // Premium users no longer see the gift row in the sidebar.
        assertEquals(View.GONE, main.findViewById(R.id.slidingmenu_gift).getVisibility());

        ActivitySubscriptionManager.start(main);
        ActivitySubscriptionManager subscription = next(main, ActivitySubscriptionManager.class);
        assertEquals("The monthly subscription costs $1.49. The lifetime plan is paid once.", text(subscription, R.id.describe_3));
        // Subscribing again only records a start of the paywall; the test checks that intent
        // without building the activity.
        subscription.findViewById(R.id.subscribe).performClick();
        assertEquals(ActivityBillingPurchase.class.getName(),
                Shadows.shadowOf(subscription).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyAPurchaseOfTheAppsOwnProductsUnlocksPremium() throws Exception {
        main();
        // another app's product, bought on the same account, unlocks nothing
        PlayStoreStandIn.addInApp("other_app_pro", 990000L);
        PlayStoreStandIn.setPurchased("other_app_pro");
        ShadowLooper.idleMainLooper();
        assertTrue(ItemHeightUtil.adFlag);
        assertFalse(BillingManager.getInstance().hasPurchase());

        // the lifetime product, bought before, is found by the next start of the app
        dropSingletons();
        // Reset first, so that the lifetime product is the only purchase the new BillingManager
        // can find.
        PlayStoreStandIn.reset();
        PlayStoreStandIn.setPurchased(LIFETIME);
        AdManager.initAdsAndBilling(RuntimeEnvironment.getApplication());
        // Right after init the flag is still true: the purchase query answers on the looper, and
        // the flag flips only after idling.
        assertTrue(ItemHeightUtil.adFlag);
        ShadowLooper.idleMainLooper();
        assertFalse(ItemHeightUtil.adFlag);
        assertTrue(BillingManager.getInstance().getProduct(LIFETIME).isPurchased());
        assertFalse(BillingManager.getInstance().getProduct(MONTHLY).isPurchased());
    }

    @Test
    public void noAdEverLoadsAndTheAdStepsGoOn() {
        // With audio read permission granted the scan can take in the tracks added next.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        TestTracks.addThreeAndScan();
        MainActivity main = main();
        List<Music> all = MusicManager.getInstance().getMusicList(-1);
        // Plays all tracks, starting from the first, so that quitting later has a player to stop.
        AudioController.getInstance().setMusicAndPlay(all, all.get(0), 2);
        ShadowLooper.idleMainLooper();

        // the hidden-folders row waits for a features interstitial: none, so the screen opens at once
        main.findViewById(R.id.slidingmenu_hidden_folders).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.prisario.music.activity.ActivityHiddenFolders",
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // a shortcut's pending interstitial is tried once and shows nothing
        AdManager.setInterstitialPending(true);
        AdManager.showPendingInterstitial(main);
        assertFalse(main.isFinishing());
        // quitting waits for a reward ad: none, so the player stops at once
        main.findViewById(R.id.slidingmenu_quit).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AudioController.getInstance().isPlaying());
    }

    @Test
    public void theGiftWallListsTheGiftsOfTheConfiguredSource() throws Exception {
        MainActivity main = main();
        // No gift source is set yet, so the gift row shows a toast instead of opening the wall.
        main.findViewById(R.id.slidingmenu_gift).performClick();
        assertEquals(main.getString(R.string.gift_none), ShadowToast.getTextOfLatestToast());

        // Two gifts are written to a JSON file in app storage; their image urls are empty.
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gifts.json");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(("{\"gifts\": [{\"title\": \"Notes\", \"imageUrl\": \"\", \"count\": 12345, \"url\": \"market://details?id=notes\"},"
                    + "{\"title\": \"Clock\", \"imageUrl\": \"\", \"count\": 800, \"url\": \"market://details?id=clock\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The preference key points GiftManager at that file's absolute path.
        MusicPreferences.getInstance().putString(GiftManager.SOURCE_KEY, source.getAbsolutePath());
        // the next start of the app reads the source
        AdManager.initAdsAndBilling(RuntimeEnvironment.getApplication());
        // Gifts load away from the test thread, so the count is polled until both are in.
        TestTracks.waitFor(() -> GiftManager.getInstance().getCount() == 2);

        main.findViewById(R.id.slidingmenu_gift).performClick();
        GiftDisplayActivity wall = next(main, GiftDisplayActivity.class);
        assertEquals("Notes", text(wall, R.id.gift_title));
        // A count of 12345 is shown in thousands with one decimal, as 12.3K.
        assertEquals("12.3K downloads", text(wall, R.id.gift_count));
        ViewGroup others = wall.findViewById(R.id.gift_list);
        assertEquals("Clock", text(others.getChildAt(0), R.id.gift_item_title));
        // The list's second slot stays invisible because only one other gift exists.
        assertEquals(View.INVISIBLE, others.getChildAt(1).getVisibility());

        // The button opens the gift's market url, finishes the wall and takes the viewed gift off,
        // leaving a count of 1.
        wall.findViewById(R.id.gift_button).performClick();
        assertTrue(wall.isFinishing());
        Intent store = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=notes"), store.getData());
        assertEquals(1, GiftManager.getInstance().getCount());
        // the next time, the gift not viewed yet comes first
        main.findViewById(R.id.slidingmenu_gift).performClick();
        assertEquals("Clock", text(next(main, GiftDisplayActivity.class), R.id.gift_title));
    }

    /** Picks the image as the system's picker returns it. */
    private static void attach(ActivityFeedback feedback, RecyclerView list, File image, int added) {
        // Layout first, so the RecyclerView has view holders; the last position is the add cell.
        layout(feedback);
        View add = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.item_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Intent pick = Shadows.shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // The result is handed back the way the system's picker would return it, with the file's
        // uri as data.
        Shadows.shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        BaseItemAdapter adapter = (BaseItemAdapter) list.getAdapter();
        // While the adapter still holds Uri.EMPTY (the add cell), the images number itemCount − 1.
        // Once five are in, the add cell is gone and only added == 5 can end the wait; for fewer
        // images the add cell must still be there.
        TestTracks.waitFor(() -> adapter.getSourceList().contains(Uri.EMPTY) ? adapter.getItemCount() - 1 == added : added == 5);
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 480×800 specs give the window a real size, so RecyclerView binds its rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void feedbackHandsTagsTextAndImagesToAnEmailApp() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.slidingmenu_feedback).performClick();
        ActivityFeedback feedback = next(main, ActivityFeedback.class);
        // the start of the feedback screen itself is also on record
        Shadows.shadowOf(feedback).getNextStartedActivityForResult();
        ViewGroup tags = feedback.findViewById(R.id.feedback_tags);
        tags.getChildAt(1).performClick();
        tags.getChildAt(3).performClick();
        String first = ((TextView) tags.getChildAt(1)).getText().toString(), second = ((TextView) tags.getChildAt(3)).getText().toString();
        // Chosen tags are shown in click order, each with a leading # and a trailing space.
        assertEquals("#" + first + " #" + second + " ", text(feedback, R.id.feedback_tag_display));

        EditText input = feedback.findViewById(R.id.feedback_input);
        View submit = feedback.findViewById(R.id.feedback_submit);
        input.setText("no  go");
        // This short text leaves submit disabled; the padded sentence below enables it, and the
        // mail body later holds it trimmed.
        assertFalse(submit.isEnabled());
        input.setText("  The lyrics stop scrolling  ");
        assertTrue(submit.isEnabled());

        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        RecyclerView list = feedback.findViewById(R.id.feedback_attachment_recycler);
        for (int i = 0; i < 5; i++) {
            File image = new File(dir, "shot" + i + ".png");
            new FileOutputStream(image).close();
            // i + 1 is the number of images expected once this one is in.
            attach(feedback, list, image, i + 1);
        }
        // five images: no place to add another; removing one gives it back
        assertEquals(5, list.getAdapter().getItemCount());
        layout(feedback);
        // Removes positions 4, 3 and 2 from the end, laying out after each so the holders match
        // the shrunken list.
        for (int i = 4; i >= 2; i--) {
            list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_remove).performClick();
            layout(feedback);
        }
        // 3 items: the two images left plus the add cell that came back.
        assertEquals(3, list.getAdapter().getItemCount());

        submit.performClick();
        // Sending builds the mail intent off the main thread, so the test waits until one is
        // recorded.
        TestTracks.waitFor(() -> Shadows.shadowOf(feedback).peekNextStartedActivityForResult() != null);
        Intent chooser = Shadows.shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals(Collections.singletonList("feedback@example.com"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Music Player Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("The lyrics stop scrolling\n"));
        // The body ends with a category line that joins the chosen tags with a comma.
        assertTrue(body, body.endsWith("Category : " + first + "," + second));
        ArrayList<Uri> streams = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, streams.size());
        assertTrue(streams.get(0).toString(), streams.get(0).toString().endsWith("/shot0.png"));
        assertTrue(streams.get(1).toString().endsWith("/shot1.png"));
        // After the images a log file is attached as the last stream.
        assertTrue(streams.get(2).toString().endsWith("/recent_app.log"));
    }

    @Test
    public void feedbackThatFailsItsChecksSendsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackManager manager = new FeedbackManager(activity).setAppName("Music Player").setAppVersion("1")
                .setAuthority("com.eliferun.music.fileprovider").setContent("It crashes on start");
        // No email was set, so send shows an error toast instead of starting anything.
        manager.send();
        ShadowLooper.idleMainLooper();
        assertEquals("Error : Feedback email is null", ShadowToast.getTextOfLatestToast());
        manager.setEmail("feedback@example.com");
        // Seven images go over the limit, which gives the second error.
        for (int i = 0; i < 7; i++) manager.getImages().add(Uri.parse("content://images/" + i));
        PlaylistTest.allowTap();
        manager.send();
        ShadowLooper.idleMainLooper();
        assertEquals("Error : Feedback images is too many", ShadowToast.getTextOfLatestToast());
        // Neither send started a mail chooser.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void theTestConfigurationRoundTripsThroughJson() throws Exception {
        TestOtherConfigure configure = new TestOtherConfigure();
        configure.setDebug(true);
        configure.setHideEnterAd(true);
        configure.setAdmobVersion("23.6.0");
        configure.setPreloadAds(new String[]{"ADMOB_BANNER", "ADMOB_NATIVE"});
        // The second call does not replace the first list: after the round trip the first two
        // entries are read back.
        configure.setPreloadAds(new String[]{"ignored"});
        TestOtherConfigure read = new TestOtherConfigure();
        // Serialising to text and parsing again covers the whole JSON round trip, not just the
        // object.
        read.parseJsonObject(new JSONObject(configure.toJsonObject().toString()));
        assertEquals(configure.toString(), read.toString());
        assertEquals(Arrays.asList("ADMOB_BANNER", "ADMOB_NATIVE"), read.getPreloadAds());
        assertTrue(read.isHideEnterAd());
        // hideAllAds was never set, so it reads back false.
        assertFalse(read.isHideAllAds());
    }
}
