package app.bridge;

import app.util2.PermissionHelper;

/** Ends the call permission request that the PC asked for: the next permission://check reports "finished". */
public class CallPermissionCallback implements PermissionHelper.PermissionCallback {
    public final PermissionBridge bridge;

    public CallPermissionCallback(PermissionBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onGranted(boolean granted) {
        Permissions.contactsGranted = false;
    }

    @Override
    public void onDenied(boolean deniedForGood) {
        // the PC reads the refusal with permission://check
    }
}
