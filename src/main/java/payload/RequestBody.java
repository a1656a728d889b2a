/*
 * One upload batch for a single transport, produced by UploadRunner and serialized by HttpBackend
 * as transport_name, events and metrics; each event map holds timestamp_ms and payload.
 */
package payload;

import java.util.List;
import java.util.Map;

import metrics.MetricsSnapshot;

/** Satu batch: event tersimpan satu transport (timestamp_ms, payload) dengan metriknya. */
public final class RequestBody {
    public final String transportName;
    public final List<Map<String, Object>> events;
    public final MetricsSnapshot metrics;

    public RequestBody(String transportName, List<Map<String, Object>> events, MetricsSnapshot metrics) {
        this.transportName = transportName;
        this.events = events;
        this.metrics = metrics;
    }
}
