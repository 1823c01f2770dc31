/*
 * Calls the storage grant timeout runnable when the request ends.
 */
package app.bridge;

import tasks.TimeoutRunnables;

/** Ends the storage permission request that the PC asked for. */
public class StoragePermissionCallback extends BridgePermissionCallback {
    /**
     * The bridge argument is not kept; end is TimeoutRunnables.storageGrantTimeout.
     */
    public StoragePermissionCallback(PermissionBridge bridge) {
        super(TimeoutRunnables.storageGrantTimeout);
    }
}
