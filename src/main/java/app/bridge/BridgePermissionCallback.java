/*
 * Holds one runnable, end, and runs it when the permission request reports back through onGranted.
 */
package app.bridge;

import app.util2.PermissionHelper;

/**
 * Ends a permission request that the PC asked for, as its 59 s timeout would: the next permission://check reports
 * "finished"; the PC reads a refusal from the result there.
 */
public class BridgePermissionCallback implements PermissionHelper.PermissionCallback {
    public final Runnable end;

    public BridgePermissionCallback(Runnable end) {
        this.end = end;
    }

    @Override
    public void onGranted(boolean granted) {
        // end runs whether granted is true or false.
        end.run();
    }

    /**
     * A denial runs nothing here.
     */
    @Override
    public void onDenied(boolean deniedForGood) {
    }
}
