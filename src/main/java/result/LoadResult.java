package result;

import java.util.List;

/**
 * What the hidden folders screen loads in one go: the hidden folders and the hidden tracks.
 */
public class LoadResult {
    /**
     * Raw lists that stay null until their setter is called.
     */
    private List folders;
    private List musics;

    public List getFolders() {
        return folders;
    }

    public void setFolders(List folders) {
        this.folders = folders;
    }

    public List getMusics() {
        return musics;
    }

    public void setMusics(List musics) {
        this.musics = musics;
    }
}
