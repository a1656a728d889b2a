/*
 * Reads the distinct transport names in events and wraps each in a TransportTarget; an empty table
 * gives an empty list. The cursor is closed even if building the list fails.
 */
package store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import transport.TransportTarget;

/** Query pada store event. */
public final class StoreQuery {
    public final int kind; // 3 = transport yang punya event tersimpan

    public StoreQuery(int kind) { this.kind = kind; }

    public Object apply(SQLiteDatabase db) {
        List<TransportTarget> targets = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT DISTINCT transport_name FROM events", new String[0]);
        try {
            while (cursor.moveToNext()) {
                targets.add(new TransportTarget(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return targets;
    }
}
