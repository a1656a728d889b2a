/*
 * Immutable target URL, optional API key and body for one upload request; UploadRunner always
 * passes a null key.
 */
package backend;

import java.net.URL;

import payload.RequestBody;

public final class RequestData {
    public final URL url;
    /** Dikirim sebagai X-Goog-Api-Key bila tidak null. */
    public final String apiKey;
    public final RequestBody payload;

    public RequestData(URL url, String apiKey, RequestBody payload) {
        this.url = url;
        this.apiKey = apiKey;
        this.payload = payload;
    }
}
