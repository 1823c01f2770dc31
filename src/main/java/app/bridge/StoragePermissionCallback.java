package app.bridge;

import app.util2.PermissionHelper;

/** Ends the storage permission request that the PC asked for: the next permission://check reports "finished". */
public class StoragePermissionCallback implements PermissionHelper.PermissionCallback {
    public final PermissionBridge bridge;

    public StoragePermissionCallback(PermissionBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onGranted(boolean granted) {
        Permissions.storageGranted = false;
    }

    @Override
    public void onDenied(boolean deniedForGood) {
        // the PC reads the refusal with permission://check
    }
}
