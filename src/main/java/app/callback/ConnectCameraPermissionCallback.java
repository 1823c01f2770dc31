/*
 * Handles the outcome of a camera permission request made from the connect screen. An error
 * message goes to a MessageRunnable posted on the UI thread. A denial reuses the activity's shared
 * permission dialog, filling its message with the camera text plus the settings text before
 * showing it.
 */
package app.callback;

import app.base.PermissionManager;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.ConnectActivity;
import task.MessageRunnable;

public class ConnectCameraPermissionCallback implements PermissionManager.PermissionCallback {
    
    public final ConnectActivity activity;
    
    public ConnectCameraPermissionCallback(ConnectActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onError(String message) {
        // Because the message goes through runOnUiThread, this method can be called from any
        // thread.
        activity.runOnUiThread(new MessageRunnable(this, message));
    }
    
    @Override
    public void onDenied() {
        if (!activity.isDestroyed()) {
            // Skipped when the dialog is null or already showing, so a repeated denial neither
            // shows it twice nor rewrites its message while it is visible.
            if (activity.permissionDialog != null && !activity.permissionDialog.isShowing()) {
                activity.permissionDialog.config.message = activity.getResources().getString(R.string.permission_camera)
                        + activity.getResources().getString(R.string.dialog_settings_msg);
                activity.permissionDialog.show();
            }
        }
    }
}
