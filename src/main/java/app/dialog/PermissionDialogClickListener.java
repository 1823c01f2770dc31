/*
 * Click handler for the higher-permission dialog. Mode 0 only dismisses it; any other mode, when a
 * callback is set, opens the system all-files-access settings page for the app's package with
 * request code 256 and sets AppConstants.pendingSettings, then dismisses the dialog either way.
 */
package app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import listener.FileTypeSelectListener;

import app.base.DialogActivity;
import config.AppConstants;

public final class PermissionDialogClickListener implements View.OnClickListener {

    public final int mode;
    public final HigherPermissionDialog owner;

    public PermissionDialogClickListener(HigherPermissionDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                if (owner.dialog != null) {
                    owner.dialog.dismiss();
                }
                return;
            default:
                // The callback must be a FileTypeSelectListener whose target is a DialogActivity,
                // or the casts below throw ClassCastException.
                if (owner.callback != null) {
                    // The callback carries the activity that asks for all-files access
                    DialogActivity activity = (DialogActivity) ((FileTypeSelectListener) owner.callback).target;
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, 256);
                    AppConstants.pendingSettings = true;
                }
                if (owner.dialog != null) {
                    owner.dialog.dismiss();
                }
                return;
        }
    }
}
