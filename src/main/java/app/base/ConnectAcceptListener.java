/*
 * Holds the activity, peer device and peer socket given at construction and replies over that
 * socket. The accepting path either hands the reply to the transfer screen by starting it with the
 * peer's details in extras, or sends the accept itself when that screen is already current. The
 * current screen is judged by AppConstants.type, which DialogActivity sets on every resume.
 */
package app.base;

import android.content.Intent;

import com.mobie.lib_tool.bean.SubCmdConnectInfo;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import org.java_websocket.WebSocket;

import app.dialog.CustomDialog;
import app.util2.EventHelper;
import app.util2.PassiveConnectEvent;
import config.AppConstants;
import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.FileTransActivity;

/**
 * Answer to a peer's connect request. Allow (the button labelled dialog_allow, which calls
 * onNegative) marks the peer connected and opens the transfer screen for it, or, when that screen
 * is already on top, tells it and sends the accept. Refuse sends a reject.
 */
public class ConnectAcceptListener implements CustomDialog.ActionCallback {
    public final BaseTransferActivity activity;
    public final SubCmdDeviceInfo device;
    public final WebSocket session;

    public ConnectAcceptListener(BaseTransferActivity activity, SubCmdDeviceInfo device, WebSocket session, SubCmdConnectInfo connectInfo) {
        this.activity = activity;
        this.device = device;
        this.session = session;
    }

    @Override
    public void onPositive() {
        activity.sendResponse(session, device, "CONN", new SubCmdConnectInfo("reject", 1));
    }

    @Override
    public void onNegative() {
        device.setToken(activity.getResources().getString(R.string.app_name));
        // The contains check keeps at most one entry per device in activeDevices, so answering
        // twice for the same peer does not add it twice.
        if (!DeviceInfo.activeDevices.contains(device)) {
            DeviceInfo.activeDevices.add(device);
        }
        // AppConstants.type holds the simple class name of the last resumed DialogActivity, so
        // this branch runs only while the transfer screen is the most recently resumed one.
        if (AppConstants.type.equals("FileTransActivity")) {
            EventHelper.post(new PassiveConnectEvent(device.getDeviceName(), device.getDeviceId()));
            // No new screen is started on this path, so the accept has to go back on the peer's
            // session here.
            activity.sendResponse(session, device, "CONN", new SubCmdConnectInfo("accept"));
            return;
        }
        Intent intent = new Intent(activity, FileTransActivity.class);
        intent.putExtra("KEY_TRANS_DEVICE_NAME", device.getDeviceName());
        intent.putExtra("KEY_TRANS_DEVICE_IP", device.getIp());
        intent.putExtra("KEY_TRANS_DEVICE_ID", device.getDeviceId());
        intent.putExtra("KEY_CURRENT_PROTOCOL_VERSION", device.getProtocolVersion());
        // The transfer screen sends the accept.
        intent.putExtra("KEY_TRANS_IS_RESPONSE_ALLOW", true);
        activity.startActivity(intent);
    }
}
