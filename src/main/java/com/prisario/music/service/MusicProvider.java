/*
 * Exposes five database tables read-only under a fixed authority: each path is matched to a code
 * from 1 to 5, and that code picks both the MIME type and the table to query. Only query and
 * getType do anything; insert, update and delete change nothing and return null or 0. A URI that
 * matches no path gets null from both query and getType. The database helper is created once in
 * onCreate and a readable database is fetched on each query.
 */
package com.prisario.music.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.prisario.music.model.database.MusicDbHelper;

public class MusicProvider extends ContentProvider {
	/**
	 * Unmatched URIs map to NO_MATCH, which falls through every switch below.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	private MusicDbHelper dbHelper;

	static {
		uriMatcher.addURI("com.prisario.musicgrid.MusicProvider", "music", 1);
		uriMatcher.addURI("com.prisario.musicgrid.MusicProvider", "effect", 2);
		uriMatcher
				.addURI("com.prisario.musicgrid.MusicProvider", "playlist", 3);
		// The path name differs from its table: "musicmap" reads music_playlist, and "album" reads
		// album_picture.
		uriMatcher.addURI("com.prisario.musicgrid.MusicProvider", "musicmap", 4);
		uriMatcher.addURI("com.prisario.musicgrid.MusicProvider", "album", 5);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// All five types are directory types, since every path addresses a whole table rather than
		// one row.
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/music";
		case 2:
			return "vnd.android.cursor.dir/effect";
		case 3:
			return "vnd.android.cursor.dir/playlist";
		case 4:
			return "vnd.android.cursor.dir/musicmap";
		case 5:
			return "vnd.android.cursor.dir/album";
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new MusicDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Projection, selection, arguments and sort order pass straight to SQLiteDatabase.query
		// with no grouping or having clause; for example the "playlist" path, code 3, queries the
		// playlist table.
		switch (uriMatcher.match(uri)) {
		case 1:
			return this.dbHelper.getReadableDatabase().query("musictbl",
					projection, selection, selectionArgs, null, null, sortOrder);
		case 2:
			return this.dbHelper.getReadableDatabase().query("effect",
					projection, selection, selectionArgs, null, null, sortOrder);
		case 3:
			return this.dbHelper.getReadableDatabase().query("playlist",
					projection, selection, selectionArgs, null, null, sortOrder);
		case 4:
			return this.dbHelper.getReadableDatabase().query("music_playlist",
					projection, selection, selectionArgs, null, null, sortOrder);
		case 5:
			return this.dbHelper.getReadableDatabase().query("album_picture",
					projection, selection, selectionArgs, null, null, sortOrder);
		}
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
