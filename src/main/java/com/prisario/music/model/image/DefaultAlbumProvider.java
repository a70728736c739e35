package com.prisario.music.model.image;

import java.util.List;

/**
 * Album search of the store kind: /search?entity=album&term=artist album answers
 * {"results": [{"artworkUrl100": url}, ...]}.
 */
public class DefaultAlbumProvider extends AlbumProvider {

    @Override
    public String buildUrl(String artist, String album) {
        // Artist and album are joined by a space into one term and encoded together, so the space
        // becomes %20.
        return getServer() + "/search?entity=album&term=" + encode(artist + " " + album);
    }

    @Override
    public List<String> parseAlbums(String response) throws Exception {
        return readUrls(response, "results", "artworkUrl100");
    }
}
