/*
 * Logs the message, directly followed by the exception's toString, as an error under tag.
 */
package app.bridge;

import android.util.Log;

public class ErrorLogger {
    public static void logError(String message, Exception e, String tag) {
        Log.e(tag, message + e);
    }
}
