/*
 * One shared instance runs the camera request through PermissionHelper. It then either starts the
 * scan screen or reports to the caller's PermissionCallback. The scanned text returns through the
 * calling activity's onActivityResult under REQUEST_SCAN.
 */
package app.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import app.util2.PermissionHelper;
import pelrivo.filetransfer.shareapp.R;

/**
 * Camera permission for the QR scanner. Once the camera is granted it starts the scanner for result
 * (request code 1); the scanner returns the text it read as extra "code".
 */
public class PermissionManager {

    public static final int REQUEST_SCAN = 1;
    /**
     * The scan screen is started by its class name string, so this class needs no compile-time
     * reference to it.
     */
    public static final String SCAN_ACTIVITY = "pelrivo.filetransfer.shareapp.activity.ScanActivity";

    private static final PermissionManager instance = new PermissionManager();

    /**
     * onDenied: the camera was denied for good, only the system settings can grant it. onError: a
     * message to show (camera denied this time, or the scanner could not start).
     */
    public interface PermissionCallback {
        void onDenied();

        void onError(String message);
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    public void request(final Activity activity, final PermissionCallback callback) {
        PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(boolean granted) {
                        // When granted is false the method returns without calling the caller's
                        // callback at all.
                        if (!granted) {
                            return;
                        }
                        // Any exception from starting the scanner, such as the activity class not
                        // being found, is reported as onError with scan_failure.
                        try {
                            activity.startActivityForResult(new Intent().setClassName(activity, SCAN_ACTIVITY), REQUEST_SCAN);
                        } catch (Exception e) {
                            callback.onError(activity.getResources().getString(R.string.scan_failure));
                        }
                    }

                    @Override
                    public void onDenied(boolean deniedForGood) {
                        // Example: a refusal the user can still be asked again gives onError with
                        // error_permission; a refusal for good gives onDenied.
                        if (deniedForGood) {
                            callback.onDenied();
                        } else {
                            callback.onError(activity.getResources().getString(R.string.error_permission));
                        }
                    }
                });
    }
}
