/*
 * Appends the exception to the caller's builder, which keeps that text, then logs it.
 */
package app.bridge;

import android.util.Log;

public class MessageLogger {
    public static void logException(Exception e, StringBuilder message, String tag) {
        Log.e(tag, message.append(e).toString());
    }
}
