package model;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.prisario.music.entity.Music;

/**
 * Reads a track's audio format from its file.
 */
public class AudioInfoReader {
    private static final AudioInfoReader INSTANCE = new AudioInfoReader();

    public static AudioInfoReader getInstance() {
        return INSTANCE;
    }

    /**
     * The bit rate (bits per second) and the sample rate (Hz) of the first track of the file,
     * 0 for what can't be read. Without a bit rate in the file it is worked out from the size
     * and the duration.
     */
    public int[] readAudioInfo(Music music) {
        int[] info = new int[2];
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(music.getPath());
            if (extractor.getTrackCount() > 0) {
                MediaFormat format = extractor.getTrackFormat(0);
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    info[0] = format.getInteger(MediaFormat.KEY_BIT_RATE);
                }
                if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    info[1] = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
            }
        } catch (Exception e) {
            // unreadable file: the rates stay unknown
        } finally {
            extractor.release();
        }
        if (info[0] <= 0 && music.getDuration() > 0) {
            info[0] = (int) (music.getSize() * 8000L / music.getDuration());
        }
        return info;
    }
}
