/*
 * Result of one upload request. UploadRunner keeps following redirectUrl until it is null, and
 * deletes events only when status is 200.
 */
package backend;

import java.net.URL;

public final class ResponseData {
    public final int status;
    /** Location dari redirect 301/302/307, selain itu null. */
    public final URL redirectUrl;
    /** nextRequestWaitMillis dari balasan 200. */
    public final long waitMillis;

    public ResponseData(int status, URL redirectUrl, long waitMillis) {
        this.status = status;
        this.redirectUrl = redirectUrl;
        this.waitMillis = waitMillis;
    }
}
