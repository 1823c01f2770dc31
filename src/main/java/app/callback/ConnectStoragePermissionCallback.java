/*
 * Handles the result of a storage permission request on the connect screen. Grants are ignored. A
 * denial with the first flag set fills the activity's shared permission dialog with the storage
 * text plus the settings text and shows it.
 */
package app.callback;

import app.util2.PermissionHelper;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.ConnectActivity;

public class ConnectStoragePermissionCallback implements PermissionHelper.PermissionCallback {
    
    public final ConnectActivity activity;
    
    public ConnectStoragePermissionCallback(ConnectActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onGranted(boolean first) {
    
    }
    
    @Override
    public void onDenied(boolean first) {
        // A false first flag leaves the denial silent. The dialog is also skipped when absent or
        // already showing.
        if (first) {
            if (activity.permissionDialog != null && !activity.permissionDialog.isShowing()) {
                activity.permissionDialog.config.message = activity.getResources().getString(R.string.permission_storage)
                        + activity.getResources().getString(R.string.dialog_settings_msg);
                activity.permissionDialog.show();
            }
        }
    }
}
