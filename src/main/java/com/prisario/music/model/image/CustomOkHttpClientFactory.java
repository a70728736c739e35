/*
 * Sets the timeouts on a shared OkHttp builder: 4 seconds to connect and 10 seconds each to read
 * and write; @Keep stops code shrinking from removing or renaming it.
 */
package com.prisario.music.model.image;

import androidx.annotation.Keep;

import g8.OkHttpClientFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@Keep
public class CustomOkHttpClientFactory implements OkHttpClientFactory {
    @Override
    public void applyOkHttpClient(OkHttpClient.Builder builder) {
        builder.connectTimeout((long) 4, TimeUnit.SECONDS)
                .readTimeout((long) 10, TimeUnit.SECONDS)
                .writeTimeout((long) 10, TimeUnit.SECONDS);
    }
}
