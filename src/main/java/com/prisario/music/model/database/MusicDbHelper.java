package com.prisario.music.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library database.
 * <ul>
 * <li>musictbl: the tracks. _id is the MediaStore audio id (negative for tracks the app added
 * itself); status 1 normal, 0 deleted from the library, 2 source file deleted; hidden 0 shown,
 * 1 hidden track, 2 hidden with its folder; play_count and play_time (last play, ms) feed the
 * most played and recent play sets; date is when the track came into the library (ms).</li>
 * <li>playlist: the playlists; row 1 is the favourites, sort is the user's order.</li>
 * <li>music_playlist: the tracks of each playlist, sort is their order in it.</li>
 * <li>album_picture: artwork the user chose for a set: type is the set kind (or the playlist id),
 * name the set name.</li>
 * <li>effect: equalizer effects, bands as comma separated millibel levels.</li>
 * </ul>
 */
public class MusicDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "music.db";
    private static final int VERSION = 1;

    /** Names and 10-band levels of the preset effects, ids 2 and up in this order. */
    private static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk",
            "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock", "Acoustic", "Bass Boost", "Treble Boost",
            "Vocal Boost", "Headphone", "Deep", "Electronic", "Latin", "Loud", "Lounge", "Piano", "R&B"};
    /**
     * Row i holds the levels of PRESET_NAMES[i], so both arrays must keep the same length and
     * order; each row has five levels, one per pair of bands.
     */
    private static final int[][] PRESET_BANDS = {
            {0, 0, 0, 0, 0}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0},
            {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500},
            {450, 350, 100, 250, 350}, {600, 400, 0, 0, 0}, {0, 0, 0, 400, 600},
            {-200, 0, 400, 300, 0}, {400, 200, 0, 200, 400}, {500, 300, 100, -100, -300},
            {450, 150, -100, 300, 450}, {300, 0, -100, 200, 450}, {600, 300, 0, 300, 600},
            {-200, 100, 300, 100, -100}, {300, 150, 250, 300, 400}, {500, 700, 200, -100, 300}};

    public MusicDbHelper(Context context) {
        // No cursor factory, so the default cursors are used.
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so the id given on insert, MediaStore
        // or negative, is kept as the row id; path is UNIQUE, so a second row for one file is
        // refused.
        db.execSQL("CREATE TABLE musictbl (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER DEFAULT 0, genres TEXT, year INTEGER DEFAULT 0, track INTEGER DEFAULT 0,"
                + " duration INTEGER DEFAULT 0, size INTEGER DEFAULT 0, path TEXT UNIQUE, folder_path TEXT,"
                + " date INTEGER DEFAULT 0, lyric_path TEXT, lyric_offset INTEGER DEFAULT 0, album_art TEXT,"
                + " status INTEGER DEFAULT 1, status_time INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0,"
                + " play_count INTEGER DEFAULT 0, play_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " sort INTEGER DEFAULT 0, date INTEGER DEFAULT 0)");
        // A track can be in a playlist at most once.
        db.execSQL("CREATE TABLE music_playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " music_id INTEGER, playlist_id INTEGER, sort INTEGER DEFAULT 0, date INTEGER DEFAULT 0,"
                + " UNIQUE (music_id, playlist_id))");
        // At most one artwork per set kind and name.
        db.execSQL("CREATE TABLE album_picture (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                + " name TEXT, path TEXT, UNIQUE (type, name))");
        db.execSQL("CREATE TABLE effect (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " type INTEGER, bands TEXT)");

        ContentValues favorite = new ContentValues();
        // The favourites are inserted with id 1 to match MusicSet.FAVORITE; AUTOINCREMENT then
        // gives new playlists ids from 2.
        favorite.put("_id", 1);
        favorite.put("name", "Favorites");
        favorite.put("sort", 0);
        favorite.put("date", System.currentTimeMillis());
        db.insert("playlist", null, favorite);

        // The custom effect is id 1, type 1, with every band at 0.
        insertEffect(db, 1, "Custom", 1, new int[5]);
        for (int i = 0; i < PRESET_NAMES.length; i++) {
            // Presets get ids 2 up to PRESET_NAMES.length + 1, all of type 2.
            insertEffect(db, i + 2, PRESET_NAMES[i], 2, PRESET_BANDS[i]);
        }
    }

    private static void insertEffect(SQLiteDatabase db, int id, String name, int type, int[] bands) {
        // Five levels are spread over ten bands, each level covering two neighbouring bands.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            if (i > 0) builder.append(',');
            // Band i takes level i / 2, e.g. {500, 300, -200, 400, 400} is stored as
            // "500,500,300,300,-200,-200,400,400,400,400"; an array of fewer than five levels
            // throws.
            builder.append(bands[i / 2]);
        }
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        values.put("type", type);
        values.put("bands", builder.toString());
        db.insert("effect", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
