/*
 * Turns rows of log_event_dropped into MetricsBuilder entries, one per log source, each with its
 * list of reason/count pairs. It then adds the time window since the last metrics upload and the
 * store size in bytes, and builds the snapshot. The cursor is read but not closed here;
 * EventDatabase.withCursor closes it.
 */
package reader;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import metrics.DropReason;
import metrics.MetricsBuilder;

import store.EventDatabase;

/** Membaca baris log_event_dropped (log_source, reason, events_dropped_count) ke metrik. */
public final class CursorReader {
    public final int kind; // 3 = metrik event yang dibuang
    public final EventDatabase store;
    public final Map<String, List<Map<String, Object>>> names;
    public final MetricsBuilder counter;

    public CursorReader(EventDatabase store, Map names, MetricsBuilder counter, int kind) {
        this.kind = kind;
        this.store = store;
        this.names = names;
        this.counter = counter;
    }

    public Object apply(Cursor cursor) {
        while (cursor.moveToNext()) {
            String source = cursor.getString(0);
            // Rows with the same source share one list in names.
            List<Map<String, Object>> dropped = names.get(source);
            if (dropped == null) {
                dropped = new ArrayList<>();
                names.put(source, dropped);
            }
            Map<String, Object> drop = new LinkedHashMap<>();
            // Column 1 is an ordinal, so it must be a valid DropReason index; the map keeps reason
            // before count.
            drop.put("reason", DropReason.values()[cursor.getInt(1)]);
            drop.put("count", cursor.getLong(2));
            dropped.add(drop);
        }
        for (Map.Entry<String, List<Map<String, Object>>> source : names.entrySet()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("log_source", source.getKey());
            entry.put("dropped", source.getValue());
            counter.entries.add(entry);
        }
        SQLiteDatabase db = store.getDatabase();
        // The window start comes from the single global_log_event_state row and the end from the
        // store's clock, for example {1000000, 1500000} in the tests.
        counter.window = new long[]{
            DatabaseUtils.longForQuery(db, "SELECT last_metrics_upload_ms FROM global_log_event_state", null),
            store.clock.getTime()};
        // Store size in bytes; for example, 4 pages of 4096 bytes give 16384.
        counter.summary = DatabaseUtils.longForQuery(db, "PRAGMA page_count", null)
            * DatabaseUtils.longForQuery(db, "PRAGMA page_size", null);
        return counter.build();
    }
}
