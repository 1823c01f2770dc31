/*
 * Dialog action handler for the connect screen. Its negative button opens the system accessibility
 * settings page, but only while AccessibilityChecker reports the feature as off. Its positive
 * button does nothing.
 */
package app.callback;

import android.content.Intent;

import app.dialog.CustomDialog;
import app.util2.AccessibilityChecker;
import pelrivo.filetransfer.shareapp.activity.ConnectActivity;

public class AccessibilitySettingsCallback implements CustomDialog.ActionCallback {
    
    public final ConnectActivity activity;
    
    public AccessibilitySettingsCallback(ConnectActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive() {
    
    }
    
    @Override
    public void onNegative() {
        if (!AccessibilityChecker.isEnabled(activity)) {
            Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The result comes back to the activity's onActivityResult with request code 258.
            activity.startActivityForResult(intent, 258);
        }
    }
}
