/*
 * Mutable holder that CursorReader fills field by field before calling build; entries must already
 * be a list when CursorReader adds to it.
 */
package metrics;

import java.util.List;
import java.util.Map;

public final class MetricsBuilder {
    public long[] window;
    public List<Map<String, Object>> entries;
    public Long summary;
    public String namespace;

    public MetricsSnapshot build() {
        return new MetricsSnapshot(window, entries, summary, namespace);
    }
}
