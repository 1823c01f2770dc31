/*
 * Each start command posts the notification again, and the first Action_Start then runs the
 * transfer task on a thread of its own. The task sits in a static field shared by the whole
 * process.
 */
package com.mobie.lib_socket.tcp.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mobie.keep.alive.AliveService;

import app.task.FileTransTask;
import config.DeviceInfo;

/**
 * Foreground service that holds the TCP transfer server: on "Action_Start" it runs one
 * FileTransTask on DeviceInfo.portXfer. Its notification opens pendingIntent.
 */
public class FileTransService extends Service {
    public static final int NOTIFICATION_ID = 1001;
    public static Context mContext;
    public static Context appContext;
    public static PendingIntent pendingIntent;
    public static FileTransTask transTask;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // pendingIntent has to be set before the service starts for the notification to open
        // anything; when it is null, the notification has no tap action.
        startForeground(NOTIFICATION_ID, AliveService.buildNotification(this, "FileTransService", pendingIntent));
        if (intent != null && "Action_Start".equals(intent.getAction())) {
            // The class lock around the null check means repeated Action_Start commands create at
            // most one FileTransTask.
            synchronized (FileTransService.class) {
                if (transTask == null) {
                    transTask = new FileTransTask(DeviceInfo.portXfer);
                    new Thread(transTask).start();
                }
            }
        }
        // A sticky restart delivers a null intent, which enters the foreground but starts no task.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }
}
