package app.callback;

import app.util2.LocalFileLoader;
import app.util2.PermissionHelper;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.MainActivity;

public class MainFilePermissionCallback implements PermissionHelper.PermissionCallback {
    
    public final MainActivity activity;
    
    public MainFilePermissionCallback(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onGranted(boolean first) {
        // A first grant loads the contacts (only the last flag set). A false first flag
        // shows the permission error instead.
        if (first) {
            LocalFileLoader.load(activity, false, false, true);
        } else {
            activity.showMessage(activity.getResources().getString(R.string.error_permission));
        }
    }
    
    @Override
    public void onDenied(boolean first) {
    
    }
    
}
