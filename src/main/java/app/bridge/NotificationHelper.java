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

import welnofen.filetransfer.syncdata.fonego.FoneService;

import pelrivo.filetransfer.shareapp.R;

public class NotificationHelper {

    public static o0.m_2 notificationBuilder;

    public static Notification buildNotification(Context context, Boolean isActive) {
        Resources res = context.getResources();
        Bitmap largeIcon = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);

        String appName = res.getString(R.string.app_name);

        if (notificationBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "FoneService";
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                mNotificationManager.createNotificationChannel(new NotificationChannel(id, "主服务", importance));
                notificationBuilder = new o0.m_2(context, null);
                notificationBuilder.q = id;
            } else {
                notificationBuilder = new o0.m_2(context, null);
            }
            notificationBuilder.d(Notification.FLAG_ONGOING_EVENT, true);
            //专用于状态栏
            notificationBuilder.s.icon = R.mipmap.ic_notify;
            notificationBuilder.e = o0.m_2.b(appName);
            Intent mNotifyIntent = new Intent(context, FoneService.class);
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mNotifyIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.g = mPendingIntent;
            notificationBuilder.j = Notification.PRIORITY_DEFAULT;
            notificationBuilder.e(largeIcon);
            notificationBuilder.d(Notification.FLAG_ONLY_ALERT_ONCE, true);
        }

        if (!isActive) {
            notificationBuilder.c(appName + " is connecting");
        } else {
            notificationBuilder.c(appName + " has connected with your PC");
        }

        return notificationBuilder.a();
    }

    public static void showConnectionNotification(boolean isActive) {
        NotificationManager mNotificationManager = (NotificationManager) FoneService.context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(756789813, buildNotification(FoneService.context, isActive));
    }

}
