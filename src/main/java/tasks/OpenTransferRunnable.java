/*
 * Builds an Intent for FileTransActivity carrying the peer's name, IP, device id and protocol
 * version, and starts it from the given activity. Every value is read from device when the
 * runnable runs, not when it is built.
 */
package tasks;

import android.content.Intent;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import app.base.BaseTransferActivity;
import pelrivo.filetransfer.shareapp.activity.FileTransActivity;

/**
 * Run on the UI thread when a peer accepted this device's connect request: opens the transfer screen
 * for that peer (which records the connection).
 */
public class OpenTransferRunnable implements Runnable {

    public final BaseTransferActivity activity;
    public final SubCmdDeviceInfo device;

    public OpenTransferRunnable(BaseTransferActivity activity, SubCmdDeviceInfo device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, FileTransActivity.class);
        intent.putExtra("KEY_TRANS_DEVICE_NAME", device.getDeviceName());
        intent.putExtra("KEY_TRANS_DEVICE_IP", device.getIp());
        intent.putExtra("KEY_TRANS_DEVICE_ID", device.getDeviceId());
        // Always false on this path.
        intent.putExtra("KEY_TRANS_IS_RESPONSE_ALLOW", false);
        intent.putExtra("KEY_CURRENT_PROTOCOL_VERSION", device.getProtocolVersion());
        activity.startActivity(intent);
    }
}
