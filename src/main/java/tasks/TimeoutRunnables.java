/*
 * Holds shared, stateless Runnable constants. Because each is a single instance, the same object
 * can be posted to a Handler and later removed by reference.
 */
package tasks;

import android.util.Log;

import app.bridge.Permissions;
import config.DeviceInfo;

/**
 * Timeouts posted to the main thread. A grant timeout is posted 59 s after the PC asks for a permission: the request
 * counts as ended, so the PC may ask again.
 */
public class TimeoutRunnables {
    /**
     * Each of these only clears its flag in Permissions. It neither answers nor cancels anything
     * else.
     */
    public static final Runnable messageGrantTimeout = () -> Permissions.messageRequested = false;
    public static final Runnable storageGrantTimeout = () -> Permissions.storageRequested = false;
    public static final Runnable callGrantTimeout = () -> Permissions.callRequested = false;
    public static final Runnable contactGrantTimeout = () -> Permissions.contactRequested = false;

    /** Posted by SocketManager when the command server has not reported its start after 30 s. */
    public static final Runnable commandServerTimeout = () -> Log.e("SocketManager", "command server not started on port " + DeviceInfo.port);
}
