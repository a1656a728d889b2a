/*
 * Multipurpose handler whose behaviour depends on the type of data and on kind. As an insets
 * listener it turns system bar insets into CSS safe-area values on the web activity; sendRequest
 * posts a gzip-compressed JSON payload for an HttpBackend and maps the reply to a ResponseData;
 * execute runs one database or scheduling job chosen by kind. Each entry point casts data to the
 * type it needs, so the handler must be built with the matching object.
 */
package app.web;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import backend.HttpBackend;
import backend.RequestData;
import backend.ResponseData;

import com.google.firebase.encoders.EncodingException;

import guard.GuardedSection;

import id.telvorix.app.SiRTWebActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import logging.LogUtil;

import metrics.DropReason;
import metrics.MetricsBuilder;
import metrics.MetricsSnapshot;

import payload.ResponseParser;

import reader.CursorReader;

import store.EventDatabase;
import store.StoreQuery;

import transport.TransportTarget;

import upload.StartupScheduler;
import upload.UploadRunner;

public final class WebTaskHandler implements OnApplyWindowInsetsListener, GuardedSection {
    public final int kind; // untuk execute: 2=muat metrik, 3=hapus event kedaluwarsa, 4=reset metrik, lainnya=jadwalkan ulang
    /**
     * Cast per entry point: SiRTWebActivity for insets, HttpBackend for sendRequest, EventDatabase
     * for kinds 2 and 3, UploadRunner for 4, StartupScheduler otherwise.
     */
    public final Object data;

    public WebTaskHandler(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return adjustViewport(insets);
    }

    public WindowInsetsCompat adjustViewport(WindowInsetsCompat insets) {
        SiRTWebActivity activity = (SiRTWebActivity) data;
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Insets come in pixels and are converted to density-independent units for CSS, e.g. a 63
        // px bar at density 2.625 gives round(24.0) = 24; negative results are clamped to 0.
        float density = activity.getResources().getDisplayMetrics().density;
        activity.safeAreaTop = Math.max(0, Math.round(bars.top / density));
        activity.safeAreaBottom = Math.max(0, Math.round(bars.bottom / density));
        activity.injectSafeAreaCss();
        // The insets are returned as received, not consumed.
        return insets;
    }

    public ResponseData sendRequest(RequestData request) throws IOException {
        HttpBackend backend = (HttpBackend) data;
        String tag = LogUtil.tagFor("CctTransportBackend");
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", request.url));
        }
        HttpURLConnection conn = (HttpURLConnection) request.url.openConnection();
        conn.setConnectTimeout(30000);
        // Connect timeout is fixed at 30 s, while the read timeout comes from the backend.
        conn.setReadTimeout(backend.readTimeout);
        conn.setDoOutput(true);
        // Redirects are not followed; 301, 302 and 307 go back to the caller with their Location
        // URL.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        conn.setRequestProperty("Content-Encoding", "gzip");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = request.apiKey;
        if (apiKey != null) {
            conn.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        try {
            OutputStream os = conn.getOutputStream();
            // Hand-written try-with-resources: the gzip stream closes first, then the raw stream,
            // and a close failure during an earlier error is added as suppressed instead of hiding
            // it.
            try {
                GZIPOutputStream gzip = new GZIPOutputStream(os);
                try {
                    backend.encoder.encode(request.payload,
                        new BufferedWriter(new OutputStreamWriter(gzip)));
                } catch (Throwable th) {
                    try {
                        gzip.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                // Closing the gzip stream writes its trailer; without it the server would receive
                // an incomplete body.
                gzip.close();
            } catch (Throwable th) {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Throwable th3) {
                        th.addSuppressed(th3);
                    }
                }
                throw th;
            }
            if (os != null) os.close();
        } catch (ConnectException | UnknownHostException e) {
            LogUtil.logException("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new ResponseData(500, null, 0L);
        } catch (EncodingException | IOException e) {
            LogUtil.logException("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new ResponseData(400, null, 0L);
        }
        // getResponseCode is outside the try, so its IOException propagates to the caller.
        int status = conn.getResponseCode();
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Status Code: %d", status));
        }
        LogUtil.logFormat("CctTransportBackend", "Content-Type: %s", conn.getHeaderField("Content-Type"));
        LogUtil.logFormat("CctTransportBackend", "Content-Encoding: %s", conn.getHeaderField("Content-Encoding"));
        // Redirect statuses skip body parsing and reach the Location handling at the end; any
        // other non-200 status returns with zero wait.
        if (status != 302 && status != 301 && status != 307) {
            if (status != 200) {
                return new ResponseData(status, null, 0L);
            }
            InputStream is = conn.getInputStream();
            ResponseData result;
            try {
                // The body is decompressed only if the server actually says it is gzip, since
                // Accept-Encoding is just a request.
                InputStream inputStream = "gzip".equals(conn.getHeaderField("Content-Encoding"))
                        ? new GZIPInputStream(is) : is;
                try {
                    // Only the parsed delay is kept, e.g. a delay of 60000 returns (200, null,
                    // 60000).
                    long waitMillis = ResponseParser.parse(new BufferedReader(new InputStreamReader(inputStream))).delayMillis;
                    result = new ResponseData(status, null, waitMillis);
                } catch (Throwable th) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
                if (inputStream != null) inputStream.close();
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            if (is != null) is.close();
            return result;
        }
        // Location is parsed as an absolute URL; a missing or malformed header throws
        // MalformedURLException to the caller.
        String location = conn.getHeaderField("Location");
        return new ResponseData(status, new URL(location), 0L);
    }

    @Override
    public Object execute() {
        switch (kind) {
            // Reads all dropped-event rows inside one transaction and hands the cursor, an empty
            // name map and the empty builder to CursorReader in mode 3; its result is returned as
            // the MetricsSnapshot.
            case 2: {
                EventDatabase store = (EventDatabase) data;
                MetricsBuilder counter = new MetricsBuilder();
                counter.window = null;
                counter.entries = new ArrayList<>();
                counter.summary = null;
                counter.namespace = "";
                HashMap names = new HashMap();
                SQLiteDatabase db = store.getDatabase();
                db.beginTransaction();
                try {
                    MetricsSnapshot snap = (MetricsSnapshot) EventDatabase.withCursor(
                        db.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            new String[0]),
                        new CursorReader(store, names, counter, 3));
                    // Marked successful before returning, so the finally block commits rather than
                    // rolls back.
                    db.setTransactionSuccessful();
                    return snap;
                } finally {
                    db.endTransaction();
                }
            }
            case 3: {
                EventDatabase es = (EventDatabase) data;
                // Events older than now minus maxAgeMs expire, e.g. now 1,000,000 and maxAgeMs
                // 600,000 give cutoff 400,000, so an event at 399,999 is removed.
                long cutoff = es.clock.getTime() - es.config.maxAgeMs;
                SQLiteDatabase db = es.getDatabase();
                db.beginTransaction();
                try {
                    // One argument array serves both the count and the delete, so both use the
                    // same cutoff.
                    String[] args = new String[]{String.valueOf(cutoff)};
                    Cursor cursor = db.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args);
                    try {
                        // Counts are recorded per transport as MESSAGE_TOO_OLD drops before the
                        // delete, in the same transaction, so they match the rows removed.
                        while (cursor.moveToNext()) {
                            es.recordDropped(cursor.getInt(0), DropReason.MESSAGE_TOO_OLD, cursor.getString(1));
                        }
                    } finally {
                        cursor.close();
                    }
                    int deleted = db.delete("events", "timestamp_ms < ?", args);
                    db.setTransactionSuccessful();
                    // Returns the number of deleted rows, boxed as an Integer.
                    return deleted;
                } finally {
                    db.endTransaction();
                }
            }
            // Clears all dropped-event counters and stamps the current clock time as the last
            // metrics upload in one transaction.
            case 4: {
                EventDatabase resetStore = ((UploadRunner) data).metricsStore;
                SQLiteDatabase db = resetStore.getDatabase();
                db.beginTransaction();
                try {
                    db.compileStatement("DELETE FROM log_event_dropped").execute();
                    // With no WHERE clause, every row of global_log_event_state is updated.
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + resetStore.clock.getTime())
                        .execute();
                    db.setTransactionSuccessful();
                    return null;
                } finally {
                    db.endTransaction();
                }
            }
            // Loads the stored transport targets through StoreQuery mode 3 and passes each one to
            // the scheduler with the same arguments, 1 and false.
            default: {
                StartupScheduler initializer = (StartupScheduler) data;
                Iterable<TransportTarget> targets = (Iterable<TransportTarget>) initializer.eventStore
                    .runQuery(new StoreQuery(3));
                for (TransportTarget target : targets) {
                    initializer.scheduler.schedule(target, 1, false);
                }
                return null;
            }
        }
    }
}
