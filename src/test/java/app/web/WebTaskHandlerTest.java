/*
 * Drives WebTaskHandler against an in-memory EventDatabase with a settable clock. Kind 3 expires
 * events, kind 2 reads metrics, kind 4 resets them and kind 0 schedules stored transports.
 */
package app.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import metrics.MetricsSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.EventDatabase;

import upload.StartupScheduler;
import upload.UploadRunner;

@RunWith(RobolectricTestRunner.class)
public class WebTaskHandlerTest {
    /**
     * A single-element array, so the clock lambda sees changes made later in a test.
     */
    private final long[] now = {1_000_000L};
    /**
     * A null name makes SQLiteOpenHelper use an in-memory database. A max age of 600,000 ms puts
     * the cutoff at 400,000 while now is 1,000,000.
     */
    private final EventDatabase store = new EventDatabase(RuntimeEnvironment.getApplication(), null,
        () -> now[0], new EventDatabase.Config(600_000L));

    private void event(String transport, long timestampMs) {
        store.getDatabase().execSQL("INSERT INTO events (transport_name, timestamp_ms, payload) VALUES (?, ?, ?)",
            new Object[]{transport, timestampMs, "{}"});
    }

    private Map<Object, String> dropped(MetricsSnapshot snap) {
        Map<Object, String> counts = new HashMap<>();
        for (Map<String, Object> entry : snap.entries) {
            counts.put(entry.get("log_source"), entry.get("dropped").toString());
        }
        return counts;
    }

    @Test
    public void expiryCountsTooOldEventsThenMetricsAreReadAndReset() {
        event("cct", 100);
        event("cct", 399_999);
        event("cct", 400_000);
        event("fcm", 200);
        // Events at 100, 399,999 and 200 are older than the cutoff and are dropped. The event at
        // 400,000 sits exactly at the cutoff and is kept, leaving one row.
        assertEquals(3, new WebTaskHandler(3, store).execute());
        assertEquals(1, DatabaseUtils.queryNumEntries(store.getDatabase(), "events"));
        event("cct", 5);
        assertEquals(1, new WebTaskHandler(3, store).execute());

        now[0] = 1_500_000L;
        MetricsSnapshot snap = (MetricsSnapshot) new WebTaskHandler(2, store).execute();
        // The window starts at 1,000,000 because the schema was created on the first getDatabase
        // call, when the clock read that value.
        assertArrayEquals(new long[]{1_000_000L, 1_500_000L}, snap.window);
        // cct shows 3 because its drops from two expiry runs, 2 and then 1, add up in one row.
        assertEquals("[{reason=MESSAGE_TOO_OLD, count=3}]", dropped(snap).get("cct"));
        assertEquals("[{reason=MESSAGE_TOO_OLD, count=1}]", dropped(snap).get("fcm"));
        assertTrue(snap.summary > 0);

        now[0] = 2_000_000L;
        new WebTaskHandler(4, new UploadRunner(store, null, null)).execute();
        snap = (MetricsSnapshot) new WebTaskHandler(2, store).execute();
        assertTrue(snap.entries.isEmpty());
        assertEquals(2_000_000L, snap.window[0]);
    }

    @Test
    public void startupHandsEachStoredTransportToTheScheduler() {
        event("cct", 900_000);
        event("fcm", 900_000);
        event("cct", 950_000);
        List<String> scheduled = new ArrayList<>();
        new WebTaskHandler(0, new StartupScheduler(store,
            (target, attempt, force) -> scheduled.add(target.name + " " + attempt + " " + force))).execute();
        // Sorted because DISTINCT gives no order; cct appears once despite having two events.
        Collections.sort(scheduled);
        assertEquals(List.of("cct 1 false", "fcm 1 false"), scheduled);
    }
}
