/*
 * Captures the id, title, artist, music path and lyric path of a Music at construction, so later
 * changes to that Music do not reach an existing request. Equality and hashCode use only the music
 * path and lyric path, so a request made after a lyric path change differs from the one made
 * before. isExpired decides from a lyric path whether lyrics should be loaded again.
 */
package app.lyric;

import com.prisario.music.entity.Music;

import util.MusicUtil;

/**
 * 歌词加载请求参数封装
 */
public class LyricRequest {

    private int musicId;
    private String musicTitle;

    private String musicArtist;

    /** 音频文件路径 */
    private String musicPath;

    /** 歌词文件路径 */
    private String lyricPath;

    private int state;

    /**
     * 构造一个歌词加载请求。
     *
     * @param music 音乐
     */
    public LyricRequest(Music music) {
        this.musicId = music.getId();
        this.musicTitle = music.getTitle();
        this.musicArtist = music.getArtist();
        this.musicPath = music.getPath();
        this.lyricPath = music.getLyricPath();
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public int getMusicId() {
        return musicId;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LyricRequest request = (LyricRequest) o;

        return MusicUtil.isEqual(musicPath, request.musicPath) && MusicUtil.isEqual(lyricPath, request.lyricPath);
    }

    /**
     * 当前歌词路径是否过期
     *
     * @return true 需要重新加载歌词
     */
    public boolean isNoLyricExpired() {
        return isExpired(this.lyricPath);
    }

    /**
     * 歌词路径过期判断：路径为空，或以NONE开头且标记时间已超过一小时
     *
     * @param lyricPath 要访问的歌词路径
     * @return 是否过期，如果过期需要重新加载歌词
     */
    public boolean isExpired(String lyricPath) {
        if (lyricPath != null) {
            // 之前没加载到过歌词
            if (lyricPath.startsWith("NONE")) {
                // parseTime gets the path and 4, the length of the NONE prefix; a result of 0 or
                // less means the marker never expires. With marker time T, a now of T plus 2 hours
                // gives true and T plus 30 minutes gives false. A null path is always expired; any
                // other path never is.
                long value = TimeParser.parseTime(lyricPath, 4);
                if (value > 0) {
                    if (System.currentTimeMillis() - value > 60 * 60 * 1000L) {
                        // 超过一小时标记过期，需要重新加载
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, and a null field contributes 0.
        int result = 31 + (musicPath != null ? musicPath.hashCode() : 0);
        result = 31 * result + (lyricPath != null ? lyricPath.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LyricRequest{" +
                "musicId=" + musicId +
                ", musicTitle='" + musicTitle + '\'' +
                ", musicArtist='" + musicArtist + '\'' +
                ", musicPath='" + musicPath + '\'' +
                ", lyricPath='" + lyricPath + '\'' +
                ", state=" + state +
                '}';
    }
}
