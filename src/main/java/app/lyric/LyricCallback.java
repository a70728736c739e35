/*
 * Contract for receiving lyric load events; LyricLoader.request passes it to LyricQueue with each
 * request.
 */
package app.lyric;

import android.content.Context;

import u5.LyricResult;

/**
 * 歌词回调接口，用于接收歌词加载结果
 */
public interface LyricCallback {

    boolean isEnabled(Context context);

    boolean needsReload(LyricRequest request);

    void onRequestStart(LyricRequest request);

    void onLyricLoaded(LyricRequest request, LyricResult result);
}
