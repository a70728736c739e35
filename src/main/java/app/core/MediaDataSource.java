/*
 * Points media extractors, metadata retrievers and players at a track's audio, choosing between
 * its file path and a media-store content Uri. All three setters share one rule. On Android Q or
 * later, a media-store track whose file cannot be read is opened through the Uri built from its
 * id. If that throws, the error is logged and the plain path is tried. setPlayerSource first
 * handles Uri-based music by parsing its path as a Uri.
 */
package app.core;

import android.content.ContentUris;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import app.audio.IntentUtils;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;

import util.AppConfig;
import util.AppContext;
import util.BuildUtil;

public abstract class MediaDataSource {

    /**
     * 为 MediaExtractor 设置数据源，文件不可读时改用媒体库 Uri
     */
    static public void setExtractorSource(MediaExtractor extractor, Music music) throws IOException {
        if (BuildUtil.isQOrLater() && music.isFromMediaStore()) {
            File file = new File(music.getPath());
            // Readable files keep using the direct path, even on Q and later.
            if (!file.canRead()) {
                try {
                    // For id 42 this opens the external audio content Uri with /42 appended. The
                    // null argument passes no extra headers.
                    extractor.setDataSource(AppContext.getInstance().getContext(), ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()), null);
                    return;
                } catch (Exception e) {
                    AppConfig.logError("SoundPlayer", e);
                }
            }
        }
        // This is also the fallback after a failed Uri attempt, so an unreadable file then
        // surfaces as this call's exception.
        extractor.setDataSource(music.getPath());
    }

    /**
     * 为 MediaMetadataRetriever 设置数据源，文件不可读时改用媒体库 Uri
     */
    static public void setRetrieverSource(MediaMetadataRetriever retriever, Music music) {
        if (BuildUtil.isQOrLater() && music.isFromMediaStore()) {
            File file = new File(music.getPath());
            if (!file.canRead()) {
                try {
                    retriever.setDataSource(AppContext.getInstance().getContext(), ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()));
                    return;
                } catch (Exception e) {
                    AppConfig.logError("SoundPlayer", e);
                }
            }
        }
        // No throws clause is needed, because this overload reports failures with unchecked
        // exceptions.
        retriever.setDataSource(music.getPath());
    }

    /**
     * 为 MediaPlayer 设置数据源，Uri 音乐直接按 Uri 设置，文件不可读时改用媒体库 Uri
     */
    static public void setPlayerSource(MediaPlayer player, Music music) throws IOException {
        if (IntentUtils.isUriMusic(music)) {
            // For Uri music the stored path is itself a Uri string, so the file check and
            // media-store lookup are skipped.
            player.setDataSource(AppContext.getInstance().getContext(), Uri.parse(music.getPath()));
            return;
        }

        if (BuildUtil.isQOrLater() && music.isFromMediaStore()) {
            File file = new File(music.getPath());
            if (!file.canRead()) {
                try {
                    player.setDataSource(AppContext.getInstance().getContext(), ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()));
                    return;
                } catch (Exception e) {
                    AppConfig.logError("SoundPlayer", e);
                }
            }
        }
        player.setDataSource(music.getPath());
    }
}
