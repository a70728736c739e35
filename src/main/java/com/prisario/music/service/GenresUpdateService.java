/*
 * Fills in genres for songs whose musictbl row says "Unknow" or "Unknown". It does this on the
 * IntentService worker thread. First it collects those row ids from the EffectManager database.
 * Then it asks MediaStore for each id's genre and writes all names back in one transaction.
 * Finally it tells PlayerController that the music data changed. Each database phase closes the
 * database through EffectManager before the next phase begins.
 */
package com.prisario.music.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import equalizer.EffectManager;
import com.prisario.music.model.player.module.PlayerController;
import com.lb.library.CloseUtils;

public class GenresUpdateService extends IntentService {

	public GenresUpdateService() {
		super("GenresUpdateServiceThread");
	}

	/**
	 * Any exception from startService is printed and swallowed, so callers never see a failed
	 * start.
	 */
	public static void start(Context context) {
		try {
			Intent intent = new Intent(context, GenresUpdateService.class);
			intent.setAction("GenresUpdate");
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Only intents built by start() carry this action; anything else is ignored.
		if (intent == null || !"GenresUpdate".equals(intent.getAction())) {
			return;
		}

		// Maps each row _id to a null genre that is filled in below. When no row matches, the
		// service returns without writing or notifying.
		SparseArray<String> ids = queryUnknownGenreIds();
		if (ids.size() == 0) {
			return;
		}

		final ContentResolver resolver = getContentResolver();
		for (int i = 0; i < ids.size(); i++) {
			// Only values are replaced, so indices stay valid while iterating. The musictbl _id is
			// passed to MediaStore as the audio id.
			ids.setValueAt(i, queryGenreName(resolver, ids.keyAt(i)));
		}

		SQLiteDatabase database = null;
		try {
			database = EffectManager.getInstance().getDatabase();
			// All updates commit together. If any execSQL throws, setTransactionSuccessful is
			// skipped and endTransaction rolls every row back.
			database.beginTransaction();
			String[] values = new String[2];
			for (int i = 0; i < ids.size(); i++) {
				values[0] = ids.valueAt(i);
				values[1] = String.valueOf(ids.keyAt(i));
				database.execSQL(
						"UPDATE musictbl SET genres = ? WHERE _id = ?", values);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction is called only when beginTransaction actually started one.
			if (database != null && database.inTransaction()) database.endTransaction();
			CloseUtils.close(database);
			EffectManager.getInstance().closeDatabase();
		}
		// This call sits after the finally block, so listeners are notified even when the update
		// failed.
		PlayerController.getInstance().notifyMusicDataChanged();
	}

	private static SparseArray<String> queryUnknownGenreIds() {
		SparseArray<String> ids = new SparseArray<String>();
		Cursor ed = null;
		try {
			ed = EffectManager.getInstance().getDatabase().rawQuery(
					"SELECT _id FROM musictbl WHERE genres IN (?,?)",
					new String[] { "Unknow", "Unknown" });
			if (ed != null) {
				while (ed.moveToNext()) {
					ids.put(ed.getInt(0), null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtils.close(ed);
			EffectManager.getInstance().closeDatabase();
		}
		return ids;
	}

	private static String queryGenreName(ContentResolver resolver,
			int genresId) {
		// This asks for the genres linked to one audio id, and only the first row's name is used.
		Uri genresUri = MediaStore.Audio.Genres.getContentUriForAudioId("external",
				genresId);
		String name = null;
		Cursor cursor = null;
		try {
			cursor = resolver
					.query(genresUri, new String[] { MediaStore.Audio.Genres.NAME },
							null, null, null);
			if (cursor != null && cursor.moveToFirst()
					&& cursor.getCount() > 0) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtils.close(cursor, null);
		}
		// The fallback "unknown" is lowercase and matches neither value in the IN list, so these
		// rows are not picked up again on a later run.
		if (TextUtils.isEmpty(name) || "null".equals(name)) {
			return "unknown";
		}
		return name;
	}
}
