package com.eliferun.music;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import data.MusicManager;

/**
 * Test (and HostLauncher -Dmusic) data: audio files on the device's storage, listed by a media store (the device has one;
 * Robolectric has none), with the tags the media retriever reads and the media info the media
 * player plays; and the library scan over them.
 */
public final class TestTracks {
    private static final List<Object[]> ROWS = new ArrayList<>();
    private static Object registeredFor;
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_ADDED};

    private TestTracks() {
    }

    /** The device's media store: its audio rows. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection, arguments and order are ignored: every query returns all
            // rows, in the order they were added.
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : ROWS) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The store is read-only: inserts give null, and deletes and updates change no rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes folder/fileName (100 KB, so the small-file filter keeps it) with these tags. */
    public static File add(String folder, String fileName, String title, String artist, String album, int durationMs) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Zeros, not real audio: the tags come from the retriever's shadow, keyed by path.
            out.write(new byte[100 * 1024]);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return list(file, title, artist, album, durationMs);
    }

    /** Lists a file on the device's storage in the media store with these tags, and plays it for durationMs. */
    public static File list(File file, String title, String artist, String album, int durationMs) {
        String path = file.getAbsolutePath();
        // Metadata and media info are keyed by the absolute path, so the app must open the file by
        // that same path to see them.
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // Each test gets a new application, so a new one means a new device: old rows are dropped
        // and the provider is registered again before this row is added.
        if (registeredFor != RuntimeEnvironment.getApplication()) {
            // a new test: a new device
            ROWS.clear();
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
            registeredFor = RuntimeEnvironment.getApplication();
        }
        // Ids start at 1. Masking the album's hash to 16 bits keeps the album id non-negative, and
        // tracks of one album share it. Size is 102400 for a file from add(), and the date is in
        // seconds.
        ROWS.add(new Object[]{ROWS.size() + 1, path, title, artist, album, album.hashCode() & 0xffff, durationMs,
                file.length(), System.currentTimeMillis() / 1000});
        return file;
    }

    /** Three tracks on two albums by two artists, scanned into the library. */
    public static void addThreeAndScan() {
        // Ann has two tracks on "First" and Bob one on "Second".
        add("Music/First", "one.mp3", "Alpha", "Ann", "First", 180_000);
        add("Music/First", "two.mp3", "Beta", "Ann", "First", 200_000);
        add("Music/Second", "three.mp3", "Gamma", "Bob", "Second", 220_000);
        scan();
    }

    public static int scan() {
        return MusicManager.getInstance().scanMusic(null, null);
    }

    /** Runs the main looper until the condition holds (background work posts back to it), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // A condition already true returns at once without idling. The sleep lets background
        // threads run, and the deadline fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
