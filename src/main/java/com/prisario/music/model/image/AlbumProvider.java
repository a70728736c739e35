package com.prisario.music.model.image;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An online cover search: the url of a search for an artist's album, and the picture urls in
 * its answer. The server is the system property "artwork.server" (default
 * http://127.0.0.1:8093, the stand-in of stubs/ArtworkServer).
 */
public abstract class AlbumProvider {

    public abstract String buildUrl(String artist, String album);

    /**
     * The picture urls of the answer; empty when it has none. Throws on an answer it can't read.
     */
    public abstract List<String> parseAlbums(String response) throws Exception;

    /**
     * The property is read on every call, so a change takes effect on the next url built.
     */
    protected static String getServer() {
        return System.getProperty("artwork.server", "http://127.0.0.1:8093");
    }

    /**
     * Null is sent as an empty value. Uri.encode escapes spaces, & and = so that each part stays
     * one query value.
     */
    protected static String encode(String text) {
        return Uri.encode(text == null ? "" : text);
    }

    /** The urlKey of each object in the answer's array arrayKey, skipping objects without one. */
    protected static List<String> readUrls(String response, String arrayKey, String urlKey) throws JSONException {
        List<String> urls = new ArrayList<>();
        // A missing key, or one that isn't an array, gives an empty list. A response that isn't a
        // JSON object throws.
        JSONArray array = new JSONObject(response).optJSONArray(arrayKey);
        for (int i = 0; array != null && i < array.length(); i++) {
            // An element that isn't an object throws. An object without urlKey gives null and is
            // skipped.
            String url = array.getJSONObject(i).optString(urlKey, null);
            if (url != null) {
                urls.add(url);
            }
        }
        return urls;
    }
}
