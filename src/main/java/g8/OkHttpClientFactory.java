package g8;

import okhttp3.OkHttpClient;

/**
 * Sets up the builder of the shared OkHttp client (timeouts and the like).
 */
public interface OkHttpClientFactory {

    /**
     * Gets a fresh builder before build(); what it sets applies to the one shared client.
     */
    void applyOkHttpClient(OkHttpClient.Builder builder);
}
