/*
 * The answer to the media permission request decides what the local files screen loads or shows. A
 * grant loads the media, a plain refusal gives a toast, and a refusal for good opens the settings
 * dialog.
 */
package app.callback;

import android.os.Build;
import android.os.Environment;

import app.util2.LocalFileLoader;
import app.util2.PermissionHelper;
import app.util2.ToastUtil;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.LocalActivity;

/**
 * Media permission answer on the local files screen: a grant loads pictures, videos and music (and
 * the documents when all-files access is already held).
 */
public class LocalMediaPermissionCallback implements PermissionHelper.PermissionCallback {
    public final LocalActivity activity;

    public LocalMediaPermissionCallback(LocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(boolean granted) {
        if (granted) {
            // Before API 30 the short-circuit skips Environment.isExternalStorageManager, which
            // exists only from API 30. On older systems documents are always loaded.
            LocalFileLoader.load(activity, true, Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager(), false);
        } else {
            ToastUtil.show(activity, activity.getResources().getString(R.string.error_permission));
        }
    }

    @Override
    public void onDenied(boolean showSettings) {
        // When showSettings is false, nothing more happens.
        if (showSettings) {
            activity.showPermissionDialog(activity.getResources().getString(R.string.permission_storage));
        }
    }
}
