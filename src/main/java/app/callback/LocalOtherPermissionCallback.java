package app.callback;

import app.util2.LocalFileLoader;
import app.util2.PermissionHelper;
import app.util2.ToastUtil;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.LocalActivity;

/**
 * Contacts permission answer on the local files screen: a grant loads the contacts.
 */
public class LocalOtherPermissionCallback implements PermissionHelper.PermissionCallback {
    public final LocalActivity activity;

    public LocalOtherPermissionCallback(LocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(boolean granted) {
        if (granted) {
            LocalFileLoader.load(activity, false, false, true);
        } else {
            ToastUtil.show(activity, activity.getResources().getString(R.string.error_permission));
        }
    }

    @Override
    public void onDenied(boolean showSettings) {
        if (showSettings) {
            activity.showPermissionDialog(activity.getResources().getString(R.string.permission_contacts));
        }
    }
}
