package app.bridge;

import app.util2.PermissionHelper;

/** Ends the contact permission request that the PC asked for: the next permission://check reports "finished". */
public class ShareFilesEvent implements PermissionHelper.PermissionCallback {
    public final PermissionBridge bridge;

    public ShareFilesEvent(PermissionBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onGranted(boolean granted) {
        Permissions.mediaGranted = false;
    }

    @Override
    public void onDenied(boolean deniedForGood) {
        // the PC reads the refusal with permission://check
    }
}
