/*
 * Registers a broadcast receiver, passing the exported or not-exported flag only on SDK levels
 * above 33, which require it for context-registered receivers. Lower levels use the two-argument
 * call.
 */
package app.util2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class ReceiverUtil {
    public static void registerReceiverCompat(Context activity, BroadcastReceiver receiver, IntentFilter filter, boolean export) {
        if (Build.VERSION.SDK_INT > 33) {
            activity.registerReceiver(receiver, filter, export
                    ? Context.RECEIVER_EXPORTED
                    : Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }
}
