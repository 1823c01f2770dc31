/*
 * Permission result handler for the main screen. It ignores grants and, on a denial with the first
 * flag set, shows the activity's notification dialog. Later denials do nothing.
 */
package app.callback;

import app.util2.PermissionHelper;
import pelrivo.filetransfer.shareapp.activity.MainActivity;

public class MainPermissionDialogCallback implements PermissionHelper.PermissionCallback {
    
    public final MainActivity activity;
    
    public MainPermissionDialogCallback(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onGranted(boolean first) {
    
    }
    
    @Override
    public void onDenied(boolean first) {
        if (first) {
            activity.notificationDialog.show();
        }
    }
    
}
