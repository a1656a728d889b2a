/*
 * Android log helpers that clip tags to 23 characters and format debug messages only when debug
 * logging is enabled for the tag.
 */
package logging;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {}

    /** Tag log Android paling panjang 23 karakter. */
    public static String tagFor(String name) {
        return name.length() > 23 ? name.substring(0, 23) : name;
    }

    public static void logException(String name, String message, Exception e) {
        Log.e(tagFor(name), message, e);
    }

    public static void logFormat(String name, String format, Object arg) {
        String tag = tagFor(name);
        // Checking first skips String.format entirely when the tag is not loggable.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(format, arg));
        }
    }
}
