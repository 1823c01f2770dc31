/*
 * Dialog action handler whose negative button opens the system notification settings page for this
 * app. The positive button does nothing.
 */
package app.callback;

import android.content.Intent;
import android.os.Build;

import app.dialog.CustomDialog;
import pelrivo.filetransfer.shareapp.activity.MainActivity;

public class NotificationSettingsCallback implements CustomDialog.ActionCallback {
    
    public final MainActivity activity;
    
    public NotificationSettingsCallback(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive() {
    
    }
    
    @Override
    public void onNegative() {
        // 打开本应用的通知设置页面
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        // From API 26 the page takes the package through the android.provider extra. Earlier
        // releases get the app_package and app_uid extras instead.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        } else {
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }
        // NEW_TASK makes the settings page start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
