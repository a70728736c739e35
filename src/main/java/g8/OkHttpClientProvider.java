package g8;

import com.prisario.music.model.image.CustomOkHttpClientFactory;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the app, built on first use with the app's CustomOkHttpClientFactory;
 * Glide and the downloads share it.
 */
public class OkHttpClientProvider {
    private static final OkHttpClientProvider INSTANCE = new OkHttpClientProvider();

    private OkHttpClient client;

    public static OkHttpClientProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so concurrent first calls build only one client; later calls all get the same
     * instance.
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            new CustomOkHttpClientFactory().applyOkHttpClient(builder);
            client = builder.build();
        }
        return client;
    }
}
