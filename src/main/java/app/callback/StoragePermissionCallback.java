/*
 * Handles the storage permission result for LocalActivity. A grant loads local files through
 * LocalFileLoader. A refusal shows a toast. onDenied with show true asks the activity to open its
 * permission dialog with the storage text. Unlike AccountInfoPermissionCallback, it never opens an
 * image picker.
 */
package app.callback;

import app.util2.LocalFileLoader;
import app.util2.PermissionHelper;
import app.util2.ToastUtil;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.LocalActivity;

/**
 * 存储空间的权限请求与回调处理
 */
public class StoragePermissionCallback implements PermissionHelper.PermissionCallback {
    private final LocalActivity activity;

    public StoragePermissionCallback(LocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied(boolean show) {
        if (show) {
            activity.showPermissionDialog(activity.getResources().getString(R.string.permission_storage));
        }
    }

    @Override
    public void onGranted(boolean granted) {
        if (granted) {
            // On a grant the loader runs with fixed flags, whereas AccountInfoPermissionCallback
            // computes its second flag.
            LocalFileLoader.load(activity, true, true, false);
        } else {
            // 存储空间权限被禁止
            ToastUtil.show(activity, activity.getResources().getString(R.string.error_permission));
        }
    }
}
