package app.bridge;

import tasks.TimeoutRunnablesAlt;

/** Ends the contact permission request that the PC asked for. */
public class ContactPermissionCallback extends BridgePermissionCallback {
    public ContactPermissionCallback(PermissionBridge bridge) {
        super(TimeoutRunnablesAlt.contactGrantTimeout);
    }
}
