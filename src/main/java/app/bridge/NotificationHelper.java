/*
 * Builds and posts the ongoing status-bar notification that says whether the PC link is connecting
 * or connected. One static builder is created lazily on first use and set up once with channel,
 * icons and tap intent. Later calls only change the text, and posting under a fixed ID replaces
 * the shown notification instead of adding another.
 */
package app.bridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import welnofen.filetransfer.syncdata.fonego.AppStart;
import welnofen.filetransfer.syncdata.fonego.FoneService;

import pelrivo.filetransfer.shareapp.R;

public class NotificationHelper {

    public static NotificationCompat.Builder notificationBuilder;

    /**
     * The channel is created only while the builder is still null; on Android O and later a
     * channel must exist before posting. The first context passed is the one the builder keeps,
     * and later contexts only supply resources.
     */
    public static Notification buildNotification(Context context, boolean isActive) {
        Resources res = context.getResources();
        Bitmap largeIcon = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);

        String appName = res.getString(R.string.app_name);

        if (notificationBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "FoneService";
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                mNotificationManager.createNotificationChannel(new NotificationChannel(id, "主服务", importance));
                notificationBuilder = new NotificationCompat.Builder(context, (String) null);
                notificationBuilder.setChannelId(id);
            } else {
                notificationBuilder = new NotificationCompat.Builder(context, (String) null);
            }
            notificationBuilder.setOngoing(true);
            //专用于状态栏
            notificationBuilder.setSmallIcon(R.mipmap.ic_notify);
            notificationBuilder.setContentTitle(appName);
            Intent mNotifyIntent = new Intent(context, AppStart.class);
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; tapping the
            // notification opens AppStart.
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mNotifyIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(mPendingIntent);
            notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            notificationBuilder.setLargeIcon(largeIcon);
            // Keeps later text updates through repeated notify calls from alerting again.
            notificationBuilder.setOnlyAlertOnce(true);
        }

        if (!isActive) {
            notificationBuilder.setContentText(appName + " is connecting");
        } else {
            notificationBuilder.setContentText(appName + " has connected with your PC");
        }

        return notificationBuilder.build();
    }

    /**
     * Uses the application context held by the service, so it can be called from anywhere once
     * that is set.
     */
    public static void showConnectionNotification(boolean isActive) {
        NotificationManager mNotificationManager = (NotificationManager) FoneService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(756789813, buildNotification(FoneService.appContext, isActive));
    }

}
