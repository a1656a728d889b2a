/*
 * Uploads all stored events of one transport in a single request, together with the dropped-event
 * metrics, and follows redirects. Events are deleted only after a 200 reply, and then the metrics
 * are reset so the next window starts now. Any other status, or an IOException, leaves the store
 * unchanged for a later attempt.
 */
package upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.web.WebTaskHandler;

import backend.HttpBackend;
import backend.RequestData;
import backend.ResponseData;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import logging.LogUtil;

import metrics.MetricsSnapshot;

import payload.RequestBody;

import store.EventDatabase;

import transport.TransportTarget;

/** Mengirim event satu transport ke collector; event dihapus hanya setelah balasan 200. */
public final class UploadRunner implements StartupScheduler.Scheduler {
    private static final int MAX_REDIRECTS = 5;

    public final EventDatabase metricsStore;
    public final HttpBackend backend;
    public final String collectorUrl;

    public UploadRunner(EventDatabase metricsStore, HttpBackend backend, String collectorUrl) {
        this.metricsStore = metricsStore;
        this.backend = backend;
        this.collectorUrl = collectorUrl;
    }

    @Override
    public void schedule(TransportTarget target, int attempt, boolean force) {
        SQLiteDatabase db = metricsStore.getDatabase();
        // ids record exactly the rows sent, so events added after this read survive the deletion
        // below.
        List<Long> ids = new ArrayList<>();
        List<Map<String, Object>> events = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT _id, timestamp_ms, payload FROM events WHERE transport_name = ?",
            new String[]{target.name});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
                Map<String, Object> event = new LinkedHashMap<>();
                event.put("timestamp_ms", cursor.getLong(1));
                event.put("payload", cursor.getString(2));
                events.add(event);
            }
        } finally {
            cursor.close();
        }
        RequestBody body = new RequestBody(target.name, events,
            (MetricsSnapshot) new WebTaskHandler(2, metricsStore).execute());
        try {
            ResponseData response = null;
            URL to = new URL(collectorUrl);
            // hops runs from 0 to 5, so there are at most six requests. If the last reply is still
            // a redirect, its status is not 200 and the events are kept.
            for (int hops = 0; to != null && hops <= MAX_REDIRECTS; hops++) {
                // No API key is sent, and each hop reposts the same body.
                response = new WebTaskHandler(1, backend).sendRequest(new RequestData(to, null, body));
                to = response.redirectUrl;
            }
            if (response.status != 200) {
                // Event tetap tersimpan untuk percobaan berikutnya.
                LogUtil.logFormat("UploadRunner", "Upload status %d, events kept", response.status);
                return;
            }
            for (Long id : ids) {
                db.delete("events", "_id = ?", new String[]{String.valueOf(id)});
            }
            // Resets the metrics: afterwards entries are empty and the window starts at the
            // current time, as the tests check.
            new WebTaskHandler(4, this).execute();
        } catch (IOException e) {
            LogUtil.logException("UploadRunner", "Upload failed, events kept", e);
        }
    }
}
