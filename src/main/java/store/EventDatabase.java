/*
 * SQLite store for queued events, per-source dropped-event counts and the time of the last metrics
 * upload. The clock and maximum age are injected so tests can control time. Callers get the
 * writable database through getDatabase. runQuery wraps a StoreQuery in a transaction, and
 * withCursor guarantees a cursor is closed after a CursorReader reads it.
 */
package store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import metrics.DropReason;

import reader.CursorReader;

/** Store event aplikasi (SQLite): events, log_event_dropped, global_log_event_state. */
public final class EventDatabase extends SQLiteOpenHelper {
    public interface Clock {
        long getTime();
    }

    public static final class Config {
        /** Umur maksimum event sebelum dihapus sebagai MESSAGE_TOO_OLD. */
        public final long maxAgeMs;

        public Config(long maxAgeMs) { this.maxAgeMs = maxAgeMs; }
    }

    public final Clock clock;
    public final Config config;

    public EventDatabase(Context context, String name, Clock clock, Config config) {
        super(context, name, null, 1);
        this.clock = clock;
        this.config = config;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, transport_name TEXT NOT NULL,"
            + " timestamp_ms INTEGER NOT NULL, payload TEXT)");
        // The (log_source, reason) primary key keeps one counter row per pair, which recordDropped
        // relies on.
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL,"
            + " events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))");
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)");
        // Seeds the single state row with the creation time, so the first metrics window starts
        // when the database is created.
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[]{clock.getTime()});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public SQLiteDatabase getDatabase() { return getWritableDatabase(); }

    /** Menambah jumlah event yang dibuang untuk logSource dan reason ini. */
    public void recordDropped(long count, DropReason reason, String logSource) {
        SQLiteDatabase db = getDatabase();
        int code = reason.ordinal();
        // Ensures the row exists at 0 without touching an existing count, so the UPDATE always
        // adds; dropping 2 and then 1 for cct leaves 3.
        db.execSQL("INSERT OR IGNORE INTO log_event_dropped VALUES (?, ?, 0)", new Object[]{logSource, code});
        db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ?"
            + " WHERE log_source = ? AND reason = ?", new Object[]{count, logSource, code});
    }

    public static Object withCursor(Cursor cursor, CursorReader reader) {
        try {
            return reader.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    public Object runQuery(StoreQuery query) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = query.apply(db);
            // The transaction is committed only when apply returns normally; an exception skips
            // this line and endTransaction rolls everything back.
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
