/*
 * Process-wide static state about this device and its peers. init must run once before the id
 * fields are read, because until then uuid, deviceId and heartbeatReply are empty strings. The
 * lists in each peer group stay one object only as long as no code assigns a new list to one of
 * the names.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util2.AppUtil;

/**
 * This device's identity and addresses, and the peer lists. Several names of a peer list are the same
 * list object: the peers this device knows (found by LAN search or QR, or that probed its server), the
 * accepted connections, and the PC links.
 */
public class DeviceInfo {

    /**
     * Port of this device's command WebSocket server (lowered by one after a failed bind) and of its raw
     * transfer socket.
     */
    public static int port = 23460;
    /**
     * Starts one above the command port's default value.
     */
    public static int portXfer = 23461;

    /**
     * Persistent random id of this installation; uuid and deviceId are the same value.
     */
    public static String uuid = "";
    public static String deviceId = "";
    /**
     * Text this device's server answers to "heart": its deviceId.
     */
    public static String heartbeatReply = "";
    public static String deviceName = "";
    public static String deviceModel = "";
    public static String appVersion = "";
    public static String macAddress = "";
    public static String networkName = "";
    public static String ipAddress = "";

    /** Changed from socket threads and read on the main thread, so iterations see a snapshot. */
    public static List<SubCmdDeviceInfo> devices = new CopyOnWriteArrayList<>();
    /**
     * These three names alias devices, so an add or remove through any one of them shows in all of
     * them.
     */
    public static List<SubCmdDeviceInfo> onlineDevices = devices;
    public static List<SubCmdDeviceInfo> allDevices = devices;
    public static List<SubCmdDeviceInfo> deviceList = devices;

    public static ArrayList<SubCmdDeviceInfo> activeDevices = new ArrayList<>();
    /**
     * outerDevices and connectDevices are this same activeDevices list, not copies.
     */
    public static ArrayList<SubCmdDeviceInfo> outerDevices = activeDevices;
    public static ArrayList<SubCmdDeviceInfo> connectDevices = activeDevices;

    public static ArrayList<SubCmdDeviceInfo> connectedDevices = new ArrayList<>();
    public static ArrayList<SubCmdDeviceInfo> transferDevices = connectedDevices;

    public static ArrayList<SubCmdDeviceInfo> historyDevices = new ArrayList<>();

    /**
     * Fills this device's fields once at start-up.
     */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        // A missing or empty stored id makes a new one: a random UUID with its dashes removed,
        // which is 32 hex characters. apply saves it in the background, so later starts reuse the
        // same id.
        String id = prefs.getString("uuid", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uuid", id).apply();
        }
        uuid = id;
        deviceId = id;
        heartbeatReply = id;
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        // The user-set name from global settings, falling back to the hardware model when it is
        // unset or empty.
        deviceName = TextUtils.isEmpty(name) ? Build.MODEL : name;
        deviceModel = Build.MODEL;
        appVersion = AppUtil.getVersionName(context);
    }
}
