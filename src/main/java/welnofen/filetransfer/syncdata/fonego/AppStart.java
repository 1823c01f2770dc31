/*
 * Start screen that registers broadcast receivers for starting and stopping FoneService and for
 * battery changes. It also records the screen size in static fields. On Android 8.0 and later the
 * start and stop receivers are registered here at run time. onDestroy unregisters each receiver
 * under the same null and version checks. When a debugger is attached, the service is started
 * directly on a fixed port, and the layout follows the orientation both at creation and on
 * configuration changes.
 */
package welnofen.filetransfer.syncdata.fonego;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;

import pelrivo.filetransfer.shareapp.R;

import app.base.DialogActivity;

import app.bridge.BatteryReceiver;

import app.util2.ReceiverUtil;
import app.util2.StatusBarUtil;

public class AppStart extends DialogActivity {
    public ServiceStart startReceiver;
    public ServiceStop stopReceiver;
    public BatteryReceiver batteryReceiver;


    /**
     * Static so other code can read the display size once this activity has run. screenDiagonal is
     * in inches.
     */
    public static int screenWidth, screenHeight;
    public static double screenDiagonal;

    @Override
    public void setupWindow() {
        StatusBarUtil.setStatusBarStyle(this, true);

        // Since Android 8.0, most implicit broadcasts no longer reach manifest-declared receivers,
        // so from that level these receivers are registered in code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("welnofen.filetransfer.syncdata.fonego.start");
            startReceiver = new ServiceStart();
            ReceiverUtil.registerReceiverCompat(this, startReceiver, intentFilter, true);
            IntentFilter stopIntentFilter = new IntentFilter();
            stopIntentFilter.addAction("welnofen.filetransfer.syncdata.fonego.stop");
            // Unplugging the power also stops the service, through the same receiver.
            stopIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            stopReceiver = new ServiceStop();
            ReceiverUtil.registerReceiverCompat(this, stopReceiver, stopIntentFilter, true);
        }

        IntentFilter batteryIntentFilter = new IntentFilter();
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        batteryReceiver = new BatteryReceiver();
        ReceiverUtil.registerReceiverCompat(this, batteryReceiver, batteryIntentFilter, false);

        DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);
        screenWidth = m.widthPixels;
        screenHeight = m.heightPixels;
        // Pixels divided by dpi give inches. For 1080x1920 at 480 dpi the sides are 2.25 and 4.0,
        // their squares are 5.0625 and 16, and the diagonal is sqrt(21.0625), about 4.59.
        double dw = (double) screenWidth / (double) m.densityDpi;
        dw = Math.pow(dw, 2);
        double dh = (double) screenHeight / (double) m.densityDpi;
        dh = Math.pow(dh, 2);
        screenDiagonal = Math.sqrt(dw + dh);

        // If running in debug mode start server right away
        if (Debug.isDebuggerConnected()) {
            Log.d("FoneGo", "Debugger connected");
            // The port must be set before the start, because FoneService reads the static port in
            // its onCreate.
            FoneService.port = 45678;
            Intent startService = new Intent(getApplicationContext(), FoneService.class);
            // From API 26 this start uses startForegroundService, so the service must call
            // startForeground, which FoneService does in onCreate.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(startService);
            } else {
                startService(startService);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called only when the activity handles orientation changes itself. The layout is swapped
        // for the landscape or portrait version, and any other orientation value leaves it
        // unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_start_land);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_start_port);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();


        if (null != batteryReceiver) {
            unregisterReceiver(batteryReceiver);
        }

        // Same version guard as the registration, so receivers that were never registered below
        // Android 8.0 are not unregistered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (startReceiver != null) {
                unregisterReceiver(startReceiver);
            }

            if (stopReceiver != null) {
                unregisterReceiver(stopReceiver);
            }
        }

    }

    @Override
    public int getLayoutId() {
        // Any orientation other than landscape, including undefined, falls back to the portrait
        // layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return R.layout.activity_start_land;
        }
        return R.layout.activity_start_port;
    }
}
