/*
 * Handles the storage permission result for AccountInfoActivity. A grant loads local files through
 * LocalFileLoader and opens the image picker. A refusal shows the permission error message.
 * onDenied with show true fills in and opens the activity's permission dialog.
 */
package app.callback;

import android.os.Environment;

import app.util2.LocalFileLoader;
import app.util2.PermissionHelper;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.AccountInfoActivity;

/**
 * 账号信息授权回调处理类，用于处理存储权限的申请和回调结果。
 */
public class AccountInfoPermissionCallback implements PermissionHelper.PermissionCallback {
    private final AccountInfoActivity activity;
    /**
     * When true, loading the documents also depends on all-files access being granted.
     */
    private final boolean manageStorageNeeded;

    /**
     * The checkSdk argument is kept as manageStorageNeeded, and the caller decides its value.
     */
    public AccountInfoPermissionCallback(AccountInfoActivity activity, boolean checkSdk) {
        this.activity = activity;
        this.manageStorageNeeded = checkSdk;
    }

    /**
     * 当权限申请结果返回时调用。
     *
     * @param granted 布尔值，表示权限是否被授予。
     */
    @Override
    public void onGranted(boolean granted) {
        if (granted) {
            // If manageStorageNeeded is false, the flag is always true. Otherwise it follows
            // Environment.isExternalStorageManager(), so a plain grant without all-files access
            // passes false.
            boolean loadDocs = !manageStorageNeeded || Environment.isExternalStorageManager();
            LocalFileLoader.load(activity, true, loadDocs, false);
            // The picker opens on any grant, whatever loadDocs is.
            activity.openImagePicker();
        } else {
            // 如果权限被拒绝，则通知用户
            activity.showMessage(activity.getResources().getString(R.string.error_permission));
        }
    }

    /**
     * 当需要显示存储权限对话框时调用。
     *
     * @param show 布尔值，表示是否需要显示权限对话框。
     */
    @Override
    public void onDenied(boolean show) {
        if (show) {
            // If the activity has no dialog, nothing happens. If the dialog is already showing,
            // show is not called again.
            if (activity.permissionDialog != null && !activity.permissionDialog.isShowing()) {
                // 更新对话框消息，并显示对话框
                activity.permissionDialog.params.message = activity.getResources().getString(R.string.permission_storage) + activity.getResources().getString(R.string.dialog_settings_msg);
                // The message is set just before show, so each opening gets the storage text
                // followed by the settings hint.
                activity.permissionDialog.show();
            }
        }
    }
}
