/*
 * Reads the collector's JSON reply and keeps only nextRequestWaitMillis.
 */
package payload;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Reader;

/** Balasan JSON server unggahan; hanya nextRequestWaitMillis yang dipakai. */
public final class ResponseParser {
    public final long delayMillis;

    private ResponseParser(long delayMillis) { this.delayMillis = delayMillis; }

    public static ResponseParser parse(Reader reader) throws IOException {
        JsonReader json = new JsonReader(reader);
        // Stays 0 when the field is absent, so {} parses to a delay of 0.
        long delayMillis = 0;
        json.beginObject();
        while (json.hasNext()) {
            if ("nextRequestWaitMillis".equals(json.nextName())) {
                delayMillis = json.nextLong();
            } else {
                // Unknown fields, including nested objects, are skipped whole so the reader stays
                // positioned on the next name.
                json.skipValue();
            }
        }
        json.endObject();
        return new ResponseParser(delayMillis);
    }
}
