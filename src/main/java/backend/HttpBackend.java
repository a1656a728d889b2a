/*
 * Holds the upload read timeout and a JSON encoder that turns a RequestBody, including its nested
 * MetricsSnapshot, into the collector's request document.
 */
package backend;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import metrics.MetricsSnapshot;

import payload.RequestBody;

/** Pengaturan HTTP untuk unggahan event (WebTaskHandler.sendRequest). */
public final class HttpBackend {
    public final int readTimeout;
    /**
     * The names given to add are the wire names. The metrics field is written through the
     * MetricsSnapshot encoder registered in the same builder, so both registrations must stay
     * together.
     */
    public final DataEncoder encoder = new JsonDataEncoderBuilder()
        .registerEncoder(RequestBody.class, (ObjectEncoder<RequestBody>) (body, ctx) -> ctx
            .add("transport_name", body.transportName)
            .add("events", body.events)
            .add("metrics", body.metrics))
        .registerEncoder(MetricsSnapshot.class, (ObjectEncoder<MetricsSnapshot>) (metrics, ctx) -> ctx
            .add("window", metrics.window)
            .add("entries", metrics.entries)
            .add("summary", metrics.summary)
            .add("namespace", metrics.namespace))
        .build();

    public HttpBackend(int readTimeout) { this.readTimeout = readTimeout; }
}
