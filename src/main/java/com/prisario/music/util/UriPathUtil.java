package com.prisario.music.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import util.AppConfig;

/**
 * A file path for a picked picture: a file uri's own path, the media store's path of a content
 * uri, or else a copy of its content in the cache folder. Null when it can't be read.
 */
public class UriPathUtil {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any failure of the query, such as a provider without the DATA column, is logged and
        // falls through to the copy.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // The media store path is used only when the file can be read directly.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).canRead()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            AppConfig.logError("UriPathUtil", e);
        }
        // Each call makes a new cache file named by the current time; nothing here deletes a
        // successful copy.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // The data is copied in 8 KB chunks until read returns -1.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            AppConfig.logError("UriPathUtil", e);
            // A partial copy is removed on any failure, including a null stream, whose read
            // throws.
            copy.delete();
            return null;
        }
    }
}
