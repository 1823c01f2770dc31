/*
 * Dialog action handler whose negative button closes the connect activity, but only while the
 * nearby fragment is the current one. Otherwise, and for the positive button, nothing happens.
 */
package app.callback;

import app.dialog.CustomDialog;
import pelrivo.filetransfer.shareapp.activity.ConnectActivity;

public class ConnectFinishCallback implements CustomDialog.ActionCallback {
    
    public final ConnectActivity activity;
    
    public ConnectFinishCallback(ConnectActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive() {
    
    }
    
    @Override
    public void onNegative() {
        if (activity.currentFragment == activity.nearbyFragment) {
            activity.finish();
        }
    }
}
