package gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.eliferun.music.R;
import com.lb.library.StreamUtil;
import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.model.GiftCategory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.MusicPreferences;
import data.DataModel;
import executor.BackgroundExecutor;
import g8.OkHttpClientProvider;
import okhttp3.Request;
import okhttp3.Response;
import util.MainThread;
import util.ToastUtil;

/**
 * The gift wall: promoted apps loaded from the source the setting "gift_source" names, a local
 * JSON file or an http(s) address serving the same JSON ({"gifts": [{"title", "imageUrl",
 * "count", "url"}]}). Without a source there are no gifts. Listeners hear of every change.
 */
public class GiftManager {
    public static final String SOURCE_KEY = "gift_source";
    /** How many other gifts the gift screen lists under the shown one. */
    private static final int LIST_SIZE = 4;
    private static final GiftManager INSTANCE = new GiftManager();

    private final List<DataModel.OnDataChangedListener> listeners = new ArrayList<>();
    private GiftConfig config = new GiftConfig();
    private GiftCategory category = new GiftCategory();

    public static GiftManager getInstance() {
        return INSTANCE;
    }

    /** At the app's start: takes the options and loads the gifts of the configured source. */
    public void init(Context context, GiftConfig config) {
        this.config = config;
        load();
    }

    /** Loads the gift list again in the background. */
    public void load() {
        String source = MusicPreferences.getInstance().getString(SOURCE_KEY, null);
        // Without a source nothing is loaded, and the gifts already held stay as they are.
        if (source == null || source.isEmpty()) {
            return;
        }
        // Reading runs off the main thread. The category is replaced on the main thread, so
        // listeners and main-thread readers never see it change under them.
        BackgroundExecutor.execute(() -> {
            try {
                GiftCategory loaded = parse(read(source));
                if (config.isDebug()) {
                    Log.d("GiftManager", "loaded " + loaded.getGifts().size() + " gifts from " + source);
                }
                MainThread.get().post(() -> {
                    category = loaded;
                    notifyListeners();
                });
            } catch (Exception e) {
                Log.e("GiftManager", "gift load failed: " + e.getMessage());
            }
        });
    }

    private static String read(String source) throws Exception {
        if (source.startsWith("http://") || source.startsWith("https://")) {
            Request request = new Request.Builder().url(source).build();
            try (Response response = OkHttpClientProvider.getInstance().getClient().newCall(request).execute()) {
                // The body is read whatever the status code; a non-JSON body then fails in parse.
                return response.body().string();
            }
        }
        return StreamUtil.readString(new FileInputStream(source), "UTF-8");
    }

    private static GiftCategory parse(String text) throws Exception {
        GiftCategory category = new GiftCategory();
        // getJSONArray throws when "gifts" is missing, which fails the whole load.
        JSONArray gifts = new JSONObject(text).getJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            category.getGifts().add(GiftEntity.fromJson(gifts.getJSONObject(i)));
        }
        return category;
    }

    public GiftCategory getCurrentCategory() {
        return category;
    }

    /** The gifts not viewed yet, for the badge. */
    public int getCount() {
        // 0 until a load has finished.
        int count = 0;
        for (GiftEntity gift : category.getGifts()) {
            if (!gift.isViewed()) {
                count++;
            }
        }
        return count;
    }

    public void addListener(DataModel.OnDataChangedListener listener) {
        // A listener added twice is still told only once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DataModel.OnDataChangedListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Iterates over a copy, so a listener may remove itself inside onDataChanged.
        for (DataModel.OnDataChangedListener listener : new ArrayList<>(listeners)) {
            listener.onDataChanged();
        }
    }

    /**
     * Opens the gift screen with the first gift not viewed yet (else the first gift) and the next
     * ones in a row under it; without gifts the user is told there are none.
     */
    public void showGift(Activity activity) {
        List<GiftEntity> gifts = category.getGifts();
        if (gifts.isEmpty()) {
            ToastUtil.show(activity, R.string.gift_none);
            return;
        }
        // With viewed flags {true, false, false}, the second gift is shown and the other two are
        // listed.
        GiftEntity shown = gifts.get(0);
        for (GiftEntity gift : gifts) {
            if (!gift.isViewed()) {
                shown = gift;
                break;
            }
        }
        ArrayList<GiftEntity> others = new ArrayList<>();
        for (GiftEntity gift : gifts) {
            // Keeps list order, skips entries equal to the shown one and stops at LIST_SIZE; with
            // six gifts one is shown and four are listed.
            if (!gift.equals(shown) && others.size() < LIST_SIZE) {
                others.add(gift);
            }
        }
        GiftDisplayActivity.launch(activity, shown, others);
    }

    public void openGiftPage(Activity activity) {
        showGift(activity);
    }

    /** Opens the gift's page (its store listing) and counts it as viewed. */
    public void onGiftClick(GiftEntity gift) {
        // Marked viewed and listeners told before the page opens, so the badge drops even when no
        // app can open the address.
        gift.setViewed(true);
        notifyListeners();
        Context context = util.AppContext.get().getContext();
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gift.getUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("GiftManager", "no app opens " + gift.getUrl());
        }
    }
}
