/*
 * A dialog callback for the connect screen that keeps no state. Only its negative answer acts,
 * opening this app's settings page.
 */
package app.callback;

import app.dialog.CustomDialog;
import app.util2.AppUtil;
import config.AppConstants;
import pelrivo.filetransfer.shareapp.activity.ConnectActivity;

public class ConnectAppSettingsCallback implements CustomDialog.ActionCallback {
    
    /**
     * The activity argument is not kept; settings open through the app-wide context instead.
     */
    public ConnectAppSettingsCallback(ConnectActivity activity) {
    
    }
    
    /**
     * The positive answer does nothing.
     */
    @Override
    public void onPositive() {
    
    }
    
    @Override
    public void onNegative() {
        AppUtil.openAppSettings(AppConstants.appContext);
    }
}
