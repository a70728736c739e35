/*
 * Builds the Chinese-locale cover search URL from the encoded singer and album name, and reads the
 * answer's picture URLs from each "pic" field of its "data" array.
 */
package com.prisario.music.model.image;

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
        return readUrls(response, "data", "pic");
    }
}
