package lyric;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import util.AppConfig;
import util.AppContext;
import util.MusicPathUtil;

/**
 * Where lyric files of tracks are found and written: a .lrc file beside the track, or in the
 * app's own lyric folder when the track's folder can't be written.
 */
public abstract class LyricFiles {

    /**
     * The path to save a lyric of the music under the given name (characters not allowed in
     * file names become '_').
     */
    public static String getLyricPath(Music music, String name) {
        File folder = new File(music.getPath()).getParentFile();
        if (folder == null || !folder.canWrite()) {
            folder = AppContext.getInstance().getContext().getExternalFilesDir("lyrics");
        }
        return new File(folder, name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".lrc").getAbsolutePath();
    }

    /**
     * Writes the lyric as UTF-8, creating the folder when needed; false when it could not be
     * written.
     */
    public static boolean writeLyric(String lyric, String path) {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(lyric);
            return true;
        } catch (Exception e) {
            AppConfig.logError("LyricFiles", e);
            return false;
        }
    }

    /**
     * The .lrc file with the track's own name in the track's folder, null when there is none.
     */
    public static String findLyricFile(String musicPath) {
        if (musicPath == null) {
            return null;
        }
        File audio = new File(musicPath);
        String base = MusicPathUtil.getDisplayName(musicPath);
        for (String ext : new String[]{".lrc", ".LRC"}) {
            File file = new File(audio.getParentFile(), base + ext);
            if (file.isFile()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
