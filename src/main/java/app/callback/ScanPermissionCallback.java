package app.callback;

import app.base.PermissionManager;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.MainActivity;

/**
 * Camera permission answer for a scan started from the code popup: a refusal shows the settings
 * dialog with the camera text, an error is shown as a message.
 */
public class ScanPermissionCallback implements PermissionManager.PermissionCallback {
    public final MainActivity activity;

    public ScanPermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied() {
        if (activity.permissionDialog != null && !activity.permissionDialog.isShowing()) {
            activity.permissionDialog.params.message = activity.getResources().getString(R.string.permission_camera)
                    + activity.getResources().getString(R.string.dialog_settings_msg);
            activity.permissionDialog.show();
        }
    }

    @Override
    public void onError(String errorMessage) {
        activity.showMessage(errorMessage);
    }
}
