/*
 * One instance acts in two roles through two interfaces. As the LAN search callback, onDeviceFound
 * parses each announcement. It drops its own echo, refreshes devices already listed, and probes
 * each new device id once. As the popup list listener, onItemClick shares the files with the
 * tapped device. probedIds is the only state it keeps between calls.
 */
package app.callback;

import com.mobie.lib_tool.bean.CmdRequestInfo;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.lan.LanSearcher;
import app.util.AppUtils;
import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.MainActivity;
import pelrivo.filetransfer.shareapp.adapter.OuterShareDeviceAdapter;

/**
 * Mode 0: the LAN search callback. A peer's announcement {"deviceId","port","portXfer"} refreshes
 * a known device, and an unknown one is sent this device's PROB once, after which the peer answers
 * with its own PROB and enters the device list through the command server.
 * Mode 1: a tap on the connected-devices list of the share popup sends the shared files there.
 */
public class DeviceSearchCallback implements LanSearcher.Callback, OuterShareDeviceAdapter.OnItemClickListener {
    public final MainActivity activity;
    /**
     * Device ids already probed by this instance; it only grows, so each id is probed at most once
     * while the instance lives.
     */
    public final Set<String> probedIds = new HashSet<>();

    /**
     * mode is not stored; which role runs depends only on which interface method is called.
     */
    public DeviceSearchCallback(MainActivity activity, int mode) {
        this.activity = activity;
    }

    @Override
    public void onDeviceFound(String ip, String text) {
        Map<String, Object> map = AppUtils.jsonToMap(text);
        if (map == null || map.get("deviceId") == null || map.get("port") == null) {
            return;
        }
        String deviceId = String.valueOf(map.get("deviceId"));
        // This device's own announcement comes back through the search and is ignored.
        if (deviceId.equals(DeviceInfo.deviceId)) {
            return;
        }
        // The loop runs over a copy, so other code changing DeviceInfo.devices meanwhile cannot
        // disturb it.
        for (SubCmdDeviceInfo device : new ArrayList<>(DeviceInfo.devices)) {
            if (device != null && deviceId.equals(device.getDeviceId())) {
                device.setHeartTime(System.currentTimeMillis());
                return;
            }
        }
        // The id is recorded before the ports are parsed, so an announcement whose port fails to
        // parse is not probed again either.
        if (!probedIds.add(deviceId)) {
            return;
        }
        try {
            int port = Integer.parseInt(String.valueOf(map.get("port")));
            // A missing portXfer becomes 0. A port that does not parse as an int ends in the
            // catch, and nothing is sent.
            int portXfer = map.get("portXfer") == null ? 0 : Integer.parseInt(String.valueOf(map.get("portXfer")));
            SubCmdDeviceInfo peer = new SubCmdDeviceInfo(null, "unknown", "unknown", deviceId, ip, port, portXfer, 3);
            String appName = activity.getResources().getString(R.string.app_name);
            SubCmdDeviceInfo self = new SubCmdDeviceInfo(appName, "Android", DeviceInfo.deviceName, DeviceInfo.deviceId,
                    DeviceInfo.ipAddress, DeviceInfo.port, DeviceInfo.portXfer, 3);
            activity.connectAndSend(peer, AppUtils.toJsonString(new CmdRequestInfo("PROB", AppUtils.toJsonString(self))), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position) {
        // position indexes DeviceInfo.outerDevices, so the list must still match the adapter's
        // items when the tap arrives.
        activity.shareFilesTo(DeviceInfo.outerDevices.get(position), true);
    }
}
