package app.audio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;

import com.eliferun.music.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import app.core.MusicPreferences;
import data.MusicManager;
import util.StringUtils;

/**
 * Small helpers around tracks and lists: time and size texts, search highlighting, finding a
 * song in a list, what kind of track a Music is, the seek steps, and picking or saving images.
 */
public class IntentUtils {

    // ---- texts ----

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        // Negative times count as 0. For example, 3 725 000 ms is 3725 s, which gives "1:02:05",
        // and 65 000 ms gives "1:05".
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDuration(int millis) {
        return formatDuration((long) millis);
    }

    public static String formatTime(long millis) {
        return formatDuration(millis);
    }

    public static String formatTime(int millis) {
        return formatDuration((long) millis);
    }

    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    public static String formatFileSize(Context context, long bytes) {
        return formatSize(context, bytes);
    }

    public static String formatDate(long millis) {
        return StringUtils.formatDate(millis, "yyyy-MM-dd");
    }

    /** A count message such as "3 songs added to the queue". */
    public static String formatCount(Context context, int resId, int count) {
        return context.getString(resId, count);
    }

    /** The text with every occurrence of keyword (any case) in color. */
    public static CharSequence highlight(String text, String keyword, int color) {
        // Null or empty text is returned as it is. An empty keyword must stop here, because
        // indexOf("") matches at every step and the loop below would never end.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
        // The search goes on after the end of each match, so overlapping matches are colored only
        // once. For example, "aa" in "aaa" colors the first two letters.
        for (int i = lowerText.indexOf(lowerKeyword); i >= 0; i = lowerText.indexOf(lowerKeyword, i + lowerKeyword.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), i, i + lowerKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static CharSequence highlightText(String text, String keyword, int color) {
        return highlight(text, keyword, color);
    }

    // ---- songs in lists ----

    /** Index of the song in the list, -1 when it is not there. */
    public static int indexOf(List list, Music music) {
        return list == null ? -1 : list.indexOf(music);
    }

    /** Index of the song in the list, or def when it is not there. */
    public static int findIndex(List list, Music music, int def) {
        int index = indexOf(list, music);
        return index < 0 ? def : index;
    }

    /** Index of the entry itself, else of the same song, else 0 (the first page). */
    public static int indexOfMusic(List list, Music music) {
        if (list == null) return 0;
        for (int i = 0; i < list.size(); i++) {
            // Identity comes first, so when a song is queued twice the exact entry is found.
            if (list.get(i) == music) return i;
        }
        return findIndex(list, music, 0);
    }

    public static boolean isSameMusic(Music music, Music other) {
        // A null music is never the same song, even when other is null too.
        return music != null && music.equals(other);
    }

    /**
     * The tracks of the given sets, in order; with distinct each song comes once.
     */
    public static List<Music> getMusics(List sets, boolean distinct) {
        List<Music> musics = new ArrayList<>();
        for (Object set : sets) {
            // Every element of sets must be a MusicSet, or the cast throws.
            musics.addAll(MusicManager.getInstance().getMusicList((MusicSet) set));
        }
        // The LinkedHashSet keeps the first copy of each song (by Music.equals) in its original
        // order.
        return distinct ? new ArrayList<>(new LinkedHashSet<>(musics)) : musics;
    }

    public static List<Music> getMusicList(List sets, boolean distinct) {
        return getMusics(sets, distinct);
    }

    public static List<Music> collectMusicsFromSets(List sets, boolean distinct) {
        return getMusics(sets, distinct);
    }

    // ---- kinds of tracks ----

    /** A track opened by Uri (from another app), not one of the library. */
    public static boolean isUriMusic(Music music) {
        // A path holding "://" is taken as a Uri; a null path is not. music itself must not be
        // null.
        return music.getPath() != null && music.getPath().contains("://");
    }

    /** A track outside the library: it can't be favourited, added to lists or looked up. */
    public static boolean isUnsupported(Music music) {
        return music != null && isUriMusic(music);
    }

    public static boolean isUnsupportedMusic(Music music) {
        return isUnsupported(music);
    }

    /** A real track (not the empty one shown when nothing is queued). */
    public static boolean isValidMusic(Music music) {
        return music != null && music.isValid();
    }

    public static boolean isPlayable(Music music) {
        return isValidMusic(music);
    }

    /** A library track: real and not opened by Uri. */
    public static boolean isAvailable(Music music) {
        return isValidMusic(music) && !isUnsupported(music);
    }

    // ---- seek steps ----

    private static int getStepSeconds() {
        // The setting is in seconds and is 15 when unset. So the step is 15 → 15 000 ms, or -15
        // 000 ms backward.
        return MusicPreferences.getInstance().getInt("time_forward_backward", 15);
    }

    /** The forward step in ms, as set in the settings (15 s unless changed). */
    public static int getForwardStep() {
        return getStepSeconds() * 1000;
    }

    public static int getBackwardStep() {
        return -getForwardStep();
    }

    public static int getForwardSeekStep() {
        return getForwardStep();
    }

    public static int getBackwardSeekStep() {
        return getBackwardStep();
    }

    public static int getForwardIcon() {
        return R.drawable.vector_play_forward;
    }

    public static int getBackwardIcon() {
        return R.drawable.vector_play_backward;
    }

    // ---- images ----

    /** Opens the system picker for an image; the result comes to the activity with requestCode. */
    public static void pickImage(Activity activity, int requestCode) {
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.select_picture)), requestCode);
    }

    /**
     * Copies the image into the public Pictures folder and has it scanned into the gallery;
     * returns the saved file's path, or null when the copy failed.
     */
    public static String saveImageToGallery(Application application, File image, boolean isGif) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                application.getString(R.string.app_name));
        // The time in the name keeps a new save from overwriting an earlier one. The extension
        // follows isGif only.
        File target = new File(folder, "artwork_" + System.currentTimeMillis() + (isGif ? ".gif" : ".jpg"));
        // The result of mkdirs is not checked. A folder that can't be made shows up as the open
        // below failing, and null is returned.
        folder.mkdirs();
        try (InputStream in = new FileInputStream(image); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the file, which ends the loop.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return null;
        }
        // The file is scanned only after a full copy. With a null callback the scan runs without
        // anyone waiting for it.
        MediaScannerConnection.scanFile(application, new String[]{target.getAbsolutePath()}, null, null);
        return target.getAbsolutePath();
    }
}
