/*
 * Handles taps on the local file categories. Each position needs a permission group: positions 0,
 * 1 and 3 need media access, 2 needs the "other" permissions, and 4 to 6 need storage access. When
 * the group is missing, the tap starts a request or shows the all-files dialog and stops there.
 * Otherwise it opens FileChooseActivity for that category and finishes this screen. Check-change
 * events are ignored.
 */
package app.callback;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import app.util2.PermissionHelper;
import config.PermissionArrays;
import pelrivo.filetransfer.shareapp.activity.FileChooseActivity;
import pelrivo.filetransfer.shareapp.activity.LocalActivity;
import pelrivo.filetransfer.shareapp.adapter.LocalAdapter;

public class LocalItemClickListener implements LocalAdapter.OnItemActionListener {
    public final LocalActivity activity;
    
    public LocalItemClickListener(LocalActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(int position) {
        // Starts true and is cleared by whichever branch finds its group missing. Positions above
        // 6, and any position whose group is held, fall through to opening the chooser.
        boolean hasPermission = true;
        boolean hasMedia = PermissionHelper.hasMediaPermission(activity);
        boolean hasStorage = PermissionHelper.hasDocPermission(activity);
        boolean hasOther = PermissionHelper.hasOtherPermission(activity);
        if (!hasMedia && (position == 0 || position == 1 || position == 3)) {
            String[] permissions;
            // Picks the media array by release: one for API 34 and up, one for API 33, and the
            // storage array below that.
            if (Build.VERSION.SDK_INT >= 34) {
                permissions = PermissionArrays.mediaApi34;
            } else if (Build.VERSION.SDK_INT == 33) {
                permissions = PermissionArrays.mediaApi33;
            } else {
                permissions = PermissionArrays.storage;
            }
            if (!PermissionHelper.hasPermissions(activity, permissions)) {
                //未授权
                PermissionHelper.requestPermissions(activity, permissions, new LocalMediaPermissionCallback(activity));
            }
            // The tap ends without navigating whether or not a request was started, so the user
            // has to tap again after granting.
            hasPermission = false;
        } else if (!hasOther && position == 2) {
            String[] permissions = PermissionArrays.other;
            if (!PermissionHelper.hasPermissions(activity, permissions)) {
                //未授权
                PermissionHelper.requestPermissions(activity, permissions, new LocalOtherPermissionCallback(activity));
            }
            hasPermission = false;
        } else if (!hasStorage && (position == 4 || position == 5 || position == 6)) {
            // From API 30, storage goes through the all-files access dialog rather than a runtime
            // request. If that access is already held but hasDocPermission still returned false,
            // nothing is shown.
            if (Build.VERSION.SDK_INT >= 30) {
                if (!Environment.isExternalStorageManager()) {
                    activity.storagePermissionDialog.show(activity);
                }
            } else if (Build.VERSION.SDK_INT >= 23) {
                String[] permissions = PermissionArrays.storage;
                if (!PermissionHelper.hasPermissions(activity, permissions)) {
                    //未授权
                    PermissionHelper.requestPermissions(activity, permissions, new StoragePermissionCallback(activity));
                }
            }
            hasPermission = false;
        }
        
        if (hasPermission) {
            activity.clickedPosition = position;
            
            final Intent intent = new Intent(activity, FileChooseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("KEY_SELECT_ENTER", "LocalActivity");
            // Skip types are one-based: position 0 becomes type 1, and position 6 becomes type 7.
            bundle.putInt("KEY_SKIP_TYPE", activity.clickedPosition + 1);
            bundle.putBoolean("KEY_PLATFORM_IS_IOS", activity.isIos);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            // Finishing here removes this screen from the back stack once the chooser opens.
            activity.finish();
        }
    }
    
    @Override
    public void onItemCheckChange(int position, boolean isCheck) {
    
    }
}
