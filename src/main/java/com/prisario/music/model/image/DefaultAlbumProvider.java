package com.prisario.music.model.image;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Album search of the store kind: /search?entity=album&term=artist album answers
 * {"results": [{"artworkUrl100": url}, ...]}.
 */
public class DefaultAlbumProvider extends AlbumProvider {

    @Override
    public String buildUrl(String artist, String album) {
        return getServer() + "/search?entity=album&term=" + encode(artist + " " + album);
    }

    @Override
    public List<String> parseAlbums(String response) throws Exception {
        List<String> urls = new ArrayList<>();
        JSONArray results = new JSONObject(response).optJSONArray("results");
        for (int i = 0; results != null && i < results.length(); i++) {
            String url = results.getJSONObject(i).optString("artworkUrl100", null);
            if (url != null) {
                urls.add(url);
            }
        }
        return urls;
    }
}
