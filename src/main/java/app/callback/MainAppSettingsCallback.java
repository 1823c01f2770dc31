/*
 * Dialog action handler whose negative button sets checkPermissionOnResume on the main activity,
 * then opens this app's settings page through the application context. The positive button does
 * nothing.
 */
package app.callback;

import app.dialog.CustomDialog;
import app.util2.AppUtil;
import config.AppConstants;
import pelrivo.filetransfer.shareapp.activity.MainActivity;

public class MainAppSettingsCallback implements CustomDialog.ActionCallback {
    public final MainActivity activity;
    
    public MainAppSettingsCallback(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive() {
    
    }
    
    @Override
    public void onNegative() {
        activity.checkPermissionOnResume = true;
        AppUtil.openAppSettings(AppConstants.appContext);
    }
}
