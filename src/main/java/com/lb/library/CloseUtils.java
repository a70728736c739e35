package com.lb.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Quiet closing of database handles in finally blocks; null is allowed.
 */
public final class CloseUtils {
    private CloseUtils() {
    }

    public static void close(Cursor cursor) {
        // Skipping closed handles makes a second close harmless.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Closes the cursor, then the database it came from when one is given.
     */
    public static void close(Cursor cursor, SQLiteDatabase database) {
        // The cursor goes first, so it is never left open on a closed database.
        close(cursor);
        close(database);
    }

    public static void close(SQLiteDatabase database) {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }
}
