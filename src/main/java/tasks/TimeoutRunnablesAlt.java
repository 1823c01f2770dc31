package tasks;

import android.util.Log;

import app.bridge.Permissions;
import config.DeviceInfo;

/** Posted 59 s after the PC asks for a permission: the request counts as ended, so the PC may ask again. */
public class TimeoutRunnablesAlt {
    public static final Runnable callGrantTimeout = () -> Permissions.contactsGranted = false;
    public static final Runnable contactGrantTimeout = () -> Permissions.mediaGranted = false;

    /** Posted by SocketManager when the command server has not reported its start after 30 s. */
    public static final Runnable TIMEOUT_RUNNABLE = () -> Log.e("SocketManager", "command server not started on port " + DeviceInfo.port);
}
