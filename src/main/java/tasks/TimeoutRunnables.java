package tasks;

import app.bridge.Permissions;

/** Posted 59 s after the PC asks for a permission: the request counts as ended, so the PC may ask again. */
public class TimeoutRunnables {
    public static final Runnable messageGrantTimeout = () -> Permissions.phoneGranted = false;
    public static final Runnable storageGrantTimeout = () -> Permissions.storageGranted = false;
}
