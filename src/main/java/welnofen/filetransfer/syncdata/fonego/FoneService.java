/*
 * Foreground service that runs a ServerHost on its own thread for as long as the service lives.
 * The port comes from the static field, which ServiceStart or AppStart set before starting the
 * service. The content resolver and application context are published in static fields. onDestroy
 * hands the server to a BackgroundTask on a new thread and leaves foreground mode.
 */
package welnofen.filetransfer.syncdata.fonego;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import tasks.BackgroundTask;

import app.bridge.NotificationHelper;
import app.bridge.ServerHost;

public class FoneService extends Service {
    public static int port;
    public static ContentResolver contentResolver;
    public static Context appContext;
    public ServerHost server;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.v("FoneGo", "onCreate");

        contentResolver = getContentResolver();
        appContext = getApplicationContext();

        Log.v("FoneGo", "Start ATcpServer on port " + port);
        server = new ServerHost(port, this);
        new Thread(server).start();

        Log.v("FoneGo", "Display notification");

        // Above API 33 the foreground service type must be passed, and data sync is declared here.
        if (Build.VERSION.SDK_INT > 33) {
            startForeground(756789813, NotificationHelper.buildNotification(getApplicationContext(), false), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(756789813, NotificationHelper.buildNotification(getApplicationContext(), false));
        }
    }

    @Override
    public void onDestroy() {
        //Stop server.
        new Thread(new BackgroundTask(server)).start();

        // Stop foreground mode
        stopForeground(true);

        Log.v("FoneGo", "Service is about to quit");
        super.onDestroy();
    }
}
