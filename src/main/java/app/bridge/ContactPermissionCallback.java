/*
 * Calls the contact grant timeout runnable when the request ends.
 */
package app.bridge;

import tasks.TimeoutRunnables;

/** Ends the contact permission request that the PC asked for. */
public class ContactPermissionCallback extends BridgePermissionCallback {
    /**
     * The bridge argument is not kept; end is TimeoutRunnables.contactGrantTimeout.
     */
    public ContactPermissionCallback(PermissionBridge bridge) {
        super(TimeoutRunnables.contactGrantTimeout);
    }
}
