/*
 * Runnable that answers a remote device's connection request by asking the user to allow or refuse
 * it. In mode 0 it checks whether this app's process is the foreground process. If it is, it shows
 * a CustomDialog wired to ConnectAcceptListener. If it is not, it posts a high-importance
 * notification that opens ForegroundActivity, then reposts a mode-1 copy of itself on the main
 * looper. Any mode other than 0 shows the dialog at once with ConnectAcceptDialogListener. Both
 * dialog paths store the new dialog in the activity's shared dialog field.
 */
package app.base;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.mobie.lib_tool.ForegroundActivity;
import com.mobie.lib_tool.bean.SubCmdConnectInfo;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import config.AppConstants;
import app.dialog.CustomDialog;
import org.java_websocket.WebSocket;
import pelrivo.filetransfer.shareapp.MobieApp;
import pelrivo.filetransfer.shareapp.R;

import androidx.core.app.NotificationCompat;

//处理连接请求的任务
//分优先级
//1 app在前台，弹出alterdialog提示连接
//2 app在后台，弹出通知告诉有人申请连接，2秒后再弹出alterdialog
public final class ConnectRequestTask implements Runnable {
    @Override
    public final void run() {
        // Mode 0 is the first attempt. Every other value, including the 1 used by the delayed
        // repost, falls through to default.
        switch (mode) {
        case 0: {

            // The fields are copied into locals so both branches use the same request data.
            BaseTransferActivity baseTransferActivity = this.activity;
            SubCmdDeviceInfo subCmdDeviceInfo = this.device;
            WebSocket connectSession = this.session;
            SubCmdConnectInfo subCmdConnectInfo = this.connectInfo;
            // app在前台：本进程为前台进程
            boolean isAppRunning = false;
            // Foreground detection runs only when startedActivityCount is above zero. Otherwise, or if the
            // process query throws, the request takes the background path.
            if (MobieApp.instance.startedActivityCount > 0) {
                // The application context's process name is what gets matched against the running
                // process list.
                Context applicationContext = baseTransferActivity.getApplicationContext();
                try {
                    // If getRunningAppProcesses() returns null, the for-each throws. The empty
                    // catch then leaves isAppRunning false, so the notification path is taken.
                    for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) applicationContext
                            .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                        if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                && info.processName.equals(applicationContext.getApplicationInfo().processName)) {
                            isAppRunning = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
            if (isAppRunning) {
                // The dialog is built on AppConstants.context rather than the activity. It
                // replaces whatever the activity's dialog field held before.
                baseTransferActivity.dialog = new CustomDialog(AppConstants.context);
                CustomDialog cusDialog = baseTransferActivity.dialog;
                cusDialog.params.iconId = R.drawable.dialog_request_connection;
                cusDialog.params.message = baseTransferActivity.getResources().getString(R.string.connect_ask, subCmdDeviceInfo.getDeviceName());
                cusDialog.params.negativeText = baseTransferActivity.getResources().getString(R.string.dialog_refuse);
                cusDialog.params.positiveText = baseTransferActivity.getResources().getString(R.string.dialog_allow);
                if (!cusDialog.isShowing()) {
                    // The callback is attached before show(), so the allow or refuse choice
                    // reaches ConnectAcceptListener with the device, socket and connect info.
                    cusDialog.callback = new ConnectAcceptListener(baseTransferActivity, subCmdDeviceInfo, connectSession, subCmdConnectInfo);
                    cusDialog.show();
                }
            } else {
                final Intent intent = new Intent(baseTransferActivity, ForegroundActivity.class);
                // FLAG_IMMUTABLE gives the PendingIntent an explicit mutability, which newer
                // Android versions require. Request code 0 reuses the same PendingIntent slot on
                // every request.
                final PendingIntent pi = PendingIntent.getActivity(baseTransferActivity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                NotificationManager manager = (NotificationManager) baseTransferActivity.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                // Notification channels exist only from API 26. Creating "Connect_ID" again keeps
                // the existing channel and its settings, so this is harmless on repeated requests.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final NotificationChannel channel = new NotificationChannel("Connect_ID",
                            baseTransferActivity.getResources().getString(com.tencent.bugly.R.string.app_name) + " Connect",
                            NotificationManager.IMPORTANCE_HIGH);
                    if (manager != null) {
                        manager.createNotificationChannel(channel);
                    }
                }
                if (manager != null) {
                    String notifyText = baseTransferActivity.getResources().getString(R.string.str_notify_click,
                            subCmdDeviceInfo.getDeviceName());
                    // The builder must use the same "Connect_ID" channel id, or the notification
                    // is not shown on API 26 and above.
                    final NotificationCompat.Builder builder = new NotificationCompat.Builder(baseTransferActivity, "Connect_ID");
                    // The custom layout shows the launcher icon and the click prompt naming the
                    // requesting device.
                    final RemoteViews contentView = new RemoteViews(baseTransferActivity.getPackageName(),
                            R.layout.view_notify_background);
                    contentView.setImageViewResource(R.id.iv_icon, R.mipmap.ic_launcher);
                    contentView.setTextViewText(R.id.tv_title, notifyText);
                    builder.setContent(contentView);
                    builder.setSmallIcon(R.mipmap.ic_notify);
                    // DEFAULT_LIGHTS also sets FLAG_SHOW_LIGHTS.
                    builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    // Auto-cancel removes the notification once the user taps it to open
                    // ForegroundActivity.
                    builder.setAutoCancel(true);
                    builder.setContentIntent(pi);
                    // The fixed id 0x1005 makes a newer request replace the earlier notification
                    // instead of stacking a second one.
                    manager.notify(0x1005, builder.build());
                }
                // This runs even when manager is null. After 2 * 1000 = 2000 ms a mode-1 task
                // shows the dialog without checking the foreground state again.
                new Handler(Looper.getMainLooper()).postDelayed(new ConnectRequestTask(baseTransferActivity, subCmdDeviceInfo, connectSession, subCmdConnectInfo, 1), 2 * 1000L);
            }
            return;
        }

        default: {
            BaseTransferActivity baseTransferActivity = this.activity;
            SubCmdDeviceInfo subCmdDeviceInfo = this.device;
            WebSocket connectSession = this.session;
            SubCmdConnectInfo subCmdConnectInfo = this.connectInfo;
            // Same dialog setup as the foreground branch, but the answer goes to
            // ConnectAcceptDialogListener instead.
            baseTransferActivity.dialog = new CustomDialog(AppConstants.context);
            CustomDialog cusDialog = baseTransferActivity.dialog;
            cusDialog.params.iconId = R.drawable.dialog_request_connection;
            cusDialog.params.message = baseTransferActivity.getResources().getString(R.string.connect_ask,
                    subCmdDeviceInfo.getDeviceName());
            cusDialog.params.negativeText = baseTransferActivity.getResources().getString(R.string.dialog_refuse);
            cusDialog.params.positiveText = baseTransferActivity.getResources().getString(R.string.dialog_allow);
            if (!cusDialog.isShowing()) {
                cusDialog.callback = new ConnectAcceptDialogListener(baseTransferActivity, subCmdDeviceInfo, connectSession, subCmdConnectInfo);
                cusDialog.show();
            }
            return;
        }
        }
    }

    /**
     * Holds everything the listeners need to answer the peer. mode picks the branch in run().
     */
    public ConnectRequestTask(BaseTransferActivity activity, SubCmdDeviceInfo subCmdDeviceInfo, WebSocket connectSession,
            SubCmdConnectInfo subCmdConnectInfo, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.device = subCmdDeviceInfo;
        this.session = connectSession;
        this.connectInfo = subCmdConnectInfo;
    }

    /**
     * 0 runs foreground detection first; any other value goes straight to the dialog.
     */
    public final int mode;
    public final BaseTransferActivity activity;
    public final SubCmdDeviceInfo device;
    public final SubCmdConnectInfo connectInfo;
    /**
     * The requesting peer's socket, which is handed to whichever listener handles the user's
     * answer.
     */
    public final WebSocket session;
}
