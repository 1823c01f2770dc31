package app.callback;

import android.os.Build;
import android.os.Environment;

import app.util2.LocalFileLoader;
import app.util2.PermissionHelper;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.MainActivity;

public class MainStoragePermissionCallback implements PermissionHelper.PermissionCallback {
    
    public final MainActivity activity;
    
    public MainStoragePermissionCallback(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onGranted(boolean first) {
        // A first grant loads the local files. From API 30 the second flag is whether all-files
        // access is already held; below that it is true.
        if (first) {
            if (Build.VERSION.SDK_INT >= 30) {
                LocalFileLoader.load(activity, true, Environment.isExternalStorageManager(), false);
            } else {
                LocalFileLoader.load(activity, true, true, false);
            }
        } else {
            // A false first flag shows the permission error instead of loading.
            activity.showMessage(activity.getResources().getString(R.string.error_permission));
        }
    }
    
    @Override
    public void onDenied(boolean first) {
    
    }
    
}
