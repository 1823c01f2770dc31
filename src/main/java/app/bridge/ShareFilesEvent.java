package app.bridge;

import tasks.TimeoutRunnablesAlt;

/** Ends the contact permission request that the PC asked for. */
public class ShareFilesEvent extends BridgePermissionCallback {
    public ShareFilesEvent(PermissionBridge bridge) {
        super(TimeoutRunnablesAlt.contactGrantTimeout);
    }
}
