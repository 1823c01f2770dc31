/*
 * Calls the call grant timeout runnable when the request ends.
 */
package app.bridge;

import tasks.TimeoutRunnables;

/** Ends the call permission request that the PC asked for. */
public class CallPermissionCallback extends BridgePermissionCallback {
    /**
     * The bridge argument is not kept; end is TimeoutRunnables.callGrantTimeout.
     */
    public CallPermissionCallback(PermissionBridge bridge) {
        super(TimeoutRunnables.callGrantTimeout);
    }
}
