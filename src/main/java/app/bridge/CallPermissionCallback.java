package app.bridge;

import tasks.TimeoutRunnablesAlt;

/** Ends the call permission request that the PC asked for. */
public class CallPermissionCallback extends BridgePermissionCallback {
    public CallPermissionCallback(PermissionBridge bridge) {
        super(TimeoutRunnablesAlt.callGrantTimeout);
    }
}
