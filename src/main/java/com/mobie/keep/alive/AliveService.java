/*
 * Both actions pass through onStartCommand, which posts the notification before looking at the
 * action. buildNotification is static, and FileTransService reuses it with its own channel and
 * notification id.
 */
package com.mobie.keep.alive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Keep-alive foreground service: its ongoing notification keeps the process in the foreground while
 * the app runs. It is reached through startForegroundService for START and for STOP alike, so it
 * goes to the foreground first and then, for STOP, leaves it and stops.
 */
public class AliveService extends Service {
    public static final int NOTIFICATION_ID = 1002;
    public static final String CHANNEL_ID = "AliveService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Comes before the action check because a service started with startForegroundService must
        // call startForeground promptly, even when it is only being asked to stop.
        startForeground(NOTIFICATION_ID, buildNotification(this, CHANNEL_ID, null));
        // The intent is null when the system recreates the sticky service after its process was
        // killed; that case, like START, keeps running.
        if (intent != null && ServiceAction.STOP.name().equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to recreate the service if its process dies, while the STOP
        // path returns START_NOT_STICKY so a stopped service stays stopped.
        return START_STICKY;
    }

    /**
     * The ongoing notification of this app's foreground services, on a channel of its own.
     */
    public static Notification buildNotification(Context context, String channelId, android.app.PendingIntent contentIntent) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs on every call; creating a channel that already exists with the same values does
            // nothing. The channel's name is its id, and low importance means no sound.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW));
        }
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(appName)
                .setOngoing(true);
        // AliveService passes null, so tapping its notification opens nothing.
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        return builder.build();
    }
}
