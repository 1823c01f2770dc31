/*
 * Looks up the tapped entry by position in the list given at construction and hands that entry to
 * MainActivity.shareFilesTo, passing true only when a match in the connected list was found.
 */
package callback;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import java.util.List;

import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.activity.MainActivity;
import pelrivo.filetransfer.shareapp.adapter.OuterShareDeviceAdapter;

/**
 * A tap on the online-devices list of the share popup. With mode 0 a device that is also
 * connected (same name and id in the connected list) gets the files directly; otherwise a
 * connect request is sent first.
 */
public class DeviceItemCallback implements OuterShareDeviceAdapter.OnItemClickListener {
    public final MainActivity activity;
    public final List<SubCmdDeviceInfo> devices;
    public final int mode;

    public DeviceItemCallback(MainActivity activity, List<SubCmdDeviceInfo> devices, int mode) {
        this.activity = activity;
        this.devices = devices;
        this.mode = mode;
    }

    @Override
    public void onItemClick(int position) {
        SubCmdDeviceInfo device = devices.get(position);
        // Only mode 0 checks the connected list; with any other mode every tap goes to
        // shareFilesTo with false.
        if (mode == 0) {
            for (SubCmdDeviceInfo connected : DeviceInfo.outerDevices) {
                // Both name and id must match: a connected entry with name "A" and id "7" matches
                // a tapped "A"/"7" but not "A"/"8". The tapped object is what gets passed on, not
                // the connected one.
                if (connected.getDeviceName().equals(device.getDeviceName())
                        && connected.getDeviceId().equals(device.getDeviceId())) {
                    activity.shareFilesTo(device, true);
                    return;
                }
            }
        }
        // Reached when mode isn't 0 or nothing matched, including when DeviceInfo.outerDevices is
        // empty.
        activity.shareFilesTo(device, false);
    }
}
