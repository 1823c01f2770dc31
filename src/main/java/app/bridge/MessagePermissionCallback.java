/*
 * Calls the message grant timeout runnable when the request ends.
 */
package app.bridge;

import tasks.TimeoutRunnables;

/** Ends the message permission request that the PC asked for. */
public class MessagePermissionCallback extends BridgePermissionCallback {
    /**
     * The bridge argument is not kept; end is TimeoutRunnables.messageGrantTimeout.
     */
    public MessagePermissionCallback(PermissionBridge bridge) {
        super(TimeoutRunnables.messageGrantTimeout);
    }
}
