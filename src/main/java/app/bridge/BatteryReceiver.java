/*
 * Each battery broadcast overwrites two static fields, so they always hold the most recent state.
 */
package app.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

/** Keeps the phone's battery state (ACTION_BATTERY_CHANGED) for the FoneGo bridge. */
public class BatteryReceiver extends BroadcastReceiver {
    /**
     * Stays -1 until the first broadcast arrives.
     */
    public static int level = -1;
    public static boolean charging;

    @Override
    public void onReceive(Context context, Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percent: level 45 at scale 50 gives 90. A missing level gives -1, and a scale of
        // 0 or less is treated as 100.
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / (scale > 0 ? scale : 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        Log.v("FoneGo", "battery " + level + "%, charging " + charging);
    }
}
