package com.prisario.music.model.image;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Album search for Chinese locales: /cn/album?singer=artist&name=album answers
 * {"data": [{"pic": url}, ...]}.
 */
public class ChineseAlbumProvider extends AlbumProvider {

    @Override
    public String buildUrl(String artist, String album) {
        return getServer() + "/cn/album?singer=" + encode(artist) + "&name=" + encode(album);
    }

    @Override
    public List<String> parseAlbums(String response) throws Exception {
        List<String> urls = new ArrayList<>();
        JSONArray data = new JSONObject(response).optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            String url = data.getJSONObject(i).optString("pic", null);
            if (url != null) {
                urls.add(url);
            }
        }
        return urls;
    }
}
