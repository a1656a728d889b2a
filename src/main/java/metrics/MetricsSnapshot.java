/*
 * Immutable snapshot of dropped-event metrics, built by MetricsBuilder and encoded by HttpBackend
 * under window, entries, summary and namespace. CursorReader computes summary as page_count ×
 * page_size.
 */
package metrics;

import java.util.List;
import java.util.Map;

/** Metrik event yang dibuang sejak unggahan metrik terakhir. */
public final class MetricsSnapshot {
    /** {mulai, akhir} dalam ms. */
    public final long[] window;
    /** Per log source: log_source dan dropped (reason, count). */
    public final List<Map<String, Object>> entries;
    /** Ukuran store dalam byte. */
    public final Long summary;
    public final String namespace;

    public MetricsSnapshot(long[] window, List<Map<String, Object>> entries, Long summary, String namespace) {
        this.window = window;
        this.entries = entries;
        this.summary = summary;
        this.namespace = namespace;
    }
}
