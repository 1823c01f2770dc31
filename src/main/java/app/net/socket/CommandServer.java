/*
 * Runs the WebSocket command server that peers of the transfer app talk to. Text frames are either
 * the literal heartbeat "heart" or JSON objects whose "cmd" picks a handler. PROB registers the
 * sender in DeviceInfo.deviceList, CONN and XFER go to BaseTransferActivity, and PUSH and PULL
 * record a file order on the matching entry of DeviceInfo.connectedDevices. Binary frames are file
 * chunks, and a closed session cleans up its device; both find the device by the peer's IP. All
 * handling goes through the SocketManager's listener, which must be a ConnectRequestCallback, and
 * a server-level error restarts the server one port lower.
 */
package app.net.socket;

import android.os.Environment;
import android.text.TextUtils;

import com.mobie.lib_tool.bean.CmdResponseInfo;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;
import com.mobie.lib_tool.bean.SubCmdWifiInfo;
import pelrivo.filetransfer.shareapp.R;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

import app.base.BaseTransferActivity;
import app.base.ConnectRequestCallback;
import app.bridge.MediaTypes;
import app.transfer.JsonUtils;
import app.util.AppUtils;

import org.java_websocket.WebSocket;

import config.AppConstants;
import config.DeviceInfo;

import org.java_websocket.handshake.ClientHandshake;

import org.java_websocket.server.WebSocketServer;

public class CommandServer extends WebSocketServer {

    public final SocketManager manager;

    public CommandServer(SocketManager manager, InetSocketAddress address) {
        super(address);
        this.manager = manager;
    }

    @Override
    public void onStart() {
        // Marks startup as done, which makes SocketManager's tick timer cancel itself before its
        // timeout fires.
        SocketManager.stopped = true;
    }

    @Override
    public void onOpen(WebSocket session, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket session, int code, String reason, boolean remote) {
        SocketManager.ServiceListener listener = this.manager.listener;
        if (listener != null) {
            ConnectRequestCallback callback = (ConnectRequestCallback) listener;
            // The peer is matched by IP to the first non-"pc" entry; when none matches,
            // cleanupDevice receives null.
            if (session.getRemoteSocketAddress() != null) {
                String ip = session.getRemoteSocketAddress().getAddress().getHostAddress();
                SubCmdDeviceInfo device = null;
                for (SubCmdDeviceInfo item : DeviceInfo.deviceList) {
                    if (item.getIp().equals(ip) && !item.getPlatform().equals("pc")) {
                        device = item;
                        break;
                    }
                }

                BaseTransferActivity.cleanupDevice(callback.activity, device);
            }
        }
    }

    @Override
    public void onMessage(WebSocket session, String message) {
        SocketManager.ServiceListener listener = this.manager.listener;
        // Without a listener, nothing is handled and no reply goes out.
        if (listener == null) {
            return;
        }

        ConnectRequestCallback callback = (ConnectRequestCallback) listener;
        // Only the heartbeat and a PROB from a device outside this app reach the send at the end;
        // every other branch returns first.
        String reply = "";
        if (message.equals("heart")) {
            reply = DeviceInfo.heartbeatReply;
        } else {
            if (!AppUtils.isValidJson(message)) {
                return;
            }
            if (session.getRemoteSocketAddress() == null) {
                return;
            }
            String ip = session.getRemoteSocketAddress().getAddress().getHostAddress();
            Map<String, Object> map = AppUtils.jsonToMap(message);
            if (map == null) {
                return;
            }
            Object requestEntity = map.get("request");
            // The payload comes from "request", else from "response". String.valueOf turns a
            // missing key into the text "null", so a message without "cmd" falls to the default
            // branch.
            Object obj = (requestEntity != null) ? requestEntity : map.get("response");

            String cmd = String.valueOf(map.get("cmd"));
            String result = String.valueOf(obj);

            switch (cmd) {
                case "PROB":
                    SubCmdDeviceInfo device = JsonUtils.fromJson(result, SubCmdDeviceInfo.class);
                    if (device == null) {
                        return;
                    }
                    // A device whose app name equals either of this app's name strings counts as
                    // the same app.
                    if (!TextUtils.isEmpty(device.getAppName()) && (device.getAppName().equals(callback.activity.getResources().getString(R.string.app_name)) || device.getAppName().equals(callback.activity.getResources().getString(R.string.app_name_)))) {
                        boolean containsItem = false;
                        for (SubCmdDeviceInfo item : DeviceInfo.deviceList) {
                            // Entries are matched by name and id, not by IP, and "pc" entries are
                            // left alone; a match is refreshed in place, so the list keeps one
                            // entry per device.
                            if (item.getDeviceName().equals(device.getDeviceName()) && item.getDeviceId().equals(device.getDeviceId()) && !item.getPlatform().equals("pc")) {
                                item.setHeartTime(System.currentTimeMillis());
                                item.setServer(true);
                                containsItem = true;
                                break;
                            }
                        }
                        if (!containsItem) {
                            device.setHeartTime(System.currentTimeMillis());
                            device.setServer(true);
                            DeviceInfo.deviceList.add(device);
                        }
                        // a device of this app gets no PROB reply
                        return;
                    } else {
                        boolean containsItem = false;
                        for (SubCmdDeviceInfo item : DeviceInfo.deviceList) {
                            if (item.getDeviceName().equals(device.getDeviceName()) && item.getDeviceId().equals(device.getDeviceId()) && !item.getPlatform().equals("pc")) {
                                item.setHeartTime(System.currentTimeMillis());
                                // A device from another app may report a new platform, name or
                                // protocol between probes, so the stored entry takes the new
                                // values.
                                item.setPlatform(device.getPlatform());
                                item.setDeviceName(device.getDeviceName());
                                item.setProtocolVersion(device.getProtocolVersion());
                                containsItem = true;
                                break;
                            }
                        }
                        if (!containsItem) {
                            device.setHeartTime(System.currentTimeMillis());
                            DeviceInfo.deviceList.add(device);
                        }
                    }
                    // The reply describes this device with its current name, IP, id and port,
                    // wrapped as a PROB response.
                    SubCmdDeviceInfo localDevice = new SubCmdDeviceInfo("Android", DeviceInfo.deviceName, DeviceInfo.ipAddress, DeviceInfo.deviceId, DeviceInfo.port, DeviceInfo.appVersion, 3);
                    CmdResponseInfo responseInfo = new CmdResponseInfo("PROB", AppUtils.toJsonString(localDevice));
                    reply = AppUtils.toJsonString(responseInfo);
                    break;

                case "CONN":

                    SubCmdDeviceInfo call = null;

                    // The sender is resolved by IP to the first non-"pc" device; call may be null
                    // and is passed on as is.
                    for (SubCmdDeviceInfo item : DeviceInfo.deviceList) {
                        if (item.getIp().equals(ip) && !item.getPlatform().equals("pc")) {
                            call = item;
                            break;
                        }
                    }
                    // Returns without the shared send at the end; any answer is left to
                    // handleConnCommand.
                    BaseTransferActivity.handleConnCommand(callback.activity, session, call, result);
                    return;
                case "XFER":
                    SubCmdDeviceInfo xferCall = null;

                    // Same IP lookup as for CONN.
                    for (SubCmdDeviceInfo item : DeviceInfo.deviceList) {
                        if (item.getIp().equals(ip) && !item.getPlatform().equals("pc")) {
                            xferCall = item;
                            break;
                        }
                    }
                    BaseTransferActivity.handleXferCommand(callback.activity, session, xferCall, result);
                    return;
                case "PUSH":
                    SubCmdWifiInfo pushInfo = JsonUtils.fromJson(result, SubCmdWifiInfo.class);
                    if (pushInfo == null) {
                        return;
                    }

                    SubCmdDeviceInfo pushDevice = null;
                    // The session joins the sending device's socket list, which is created on
                    // first use; the remote address was already checked for null above.
                    for (SubCmdDeviceInfo item : DeviceInfo.connectedDevices) {
                        if (!TextUtils.isEmpty(item.getIp()) && item.getIp().equals(session.getRemoteSocketAddress().getAddress().getHostAddress())) {
                            if (item.getSockets() == null) {
                                item.setSockets(new ArrayList<>());
                            }
                            item.getSockets().add(session);
                            pushDevice = item;
                            break;
                        }
                    }

                    String fileName = pushInfo.getPath();
                    // Checked before any extension is added; appending a suffix to the name cannot
                    // move the file into another directory.
                    if (!inSharedStorage(fileName)) {
                        return;
                    }

                    // A file in the image, video or audio folder without a matching extension gets
                    // one, so a path in AppConstants.imageDir named photo becomes photo.jpg.
                    if (fileName.startsWith(AppConstants.imageDir)) {
                        if (!MediaTypes.isImageFile(fileName, false)) {
                            fileName = fileName + ".jpg";
                        }
                    } else if (fileName.startsWith(AppConstants.videoDir)) {
                        if (!MediaTypes.isVideoFile(fileName)) {
                            fileName = fileName + ".mp4";
                        }
                    } else if (fileName.startsWith(AppConstants.audioDir)) {
                        if (!MediaTypes.isAudioFile(fileName)) {
                            fileName = fileName + ".mp3";
                        }
                    }

                    File file = new File(fileName);
                    // A parent directory that exists or can be created is required; otherwise the
                    // order is dropped.
                    boolean parentExists = file.getParentFile().exists();
                    if (!parentExists) {
                        parentExists = file.getParentFile().mkdirs();
                    }
                    if (!parentExists) {
                        return;
                    }
                    try {
                        int lastSlash = fileName.lastIndexOf("/");
                        int lastDot = fileName.lastIndexOf(".");
                        String originalPath = fileName;
                        int index = 1;
                        String filePath = originalPath;
                        // find a free name by appending " (n)" before the extension
                        while (true) {
                            file = new File(filePath);
                            if (!file.exists()) {
                                break;
                            }
                            // A dot before the last slash belongs to a directory name, so the
                            // number then goes at the end: a.txt becomes a (1).txt, but
                            // my.dir/file becomes my.dir/file (1).
                            if (lastSlash < lastDot) {
                                // Built from originalPath on every pass, so names run a (1), a (2)
                                // instead of piling up suffixes.
                                filePath = originalPath.substring(0, lastDot) + " (" + index + ")" + originalPath.substring(lastDot);
                            } else {
                                filePath = originalPath + " (" + index + ")";
                            }
                            index++;
                        }
                        // createNewFile claims the chosen name as an empty file. The order keeps
                        // both the requested path and the save path, and is stored only when a
                        // connected device matched; an exception leaves it unrecorded.
                        if (file.createNewFile()) {
                            if (pushDevice != null) {
                                pushDevice.setOrderPushID(pushInfo.getId());
                                pushDevice.setOrderPushPath(pushInfo.getPath());
                                pushDevice.setOrderPushSavePath(filePath);
                            }
                        }
                    } catch (Exception e) {
                    }
                    return;
                case "PULL":
                    SubCmdWifiInfo pullInfo = JsonUtils.fromJson(result, SubCmdWifiInfo.class);
                    if (pullInfo == null) {
                        return;
                    }
                    SubCmdDeviceInfo pullDevice = null;
                    // Same session registration as for PUSH.
                    for (SubCmdDeviceInfo item : DeviceInfo.connectedDevices) {
                        if (!TextUtils.isEmpty(item.getIp()) && item.getIp().equals(session.getRemoteSocketAddress().getAddress().getHostAddress())) {
                            if (item.getSockets() == null) {
                                item.setSockets(new ArrayList<>());
                            }
                            item.getSockets().add(session);
                            pullDevice = item;
                            break;
                        }
                    }
                    if (pullDevice != null) {
                        file = new File(pullInfo.getPath());
                        // Only an existing regular file inside shared storage becomes a pull
                        // order; nothing is replied.
                        if (file.exists() && !file.isDirectory() && inSharedStorage(pullInfo.getPath())) {
                            pullDevice.setOrderPullID(pullInfo.getId());
                            pullDevice.setOrderPullPath(pullInfo.getPath());
                        }
                    }
                    return;

                default:
                    return;
            }
        }
        // Sent on the same session the message arrived on.
        session.send(reply);
    }

    /**
     * True for a path inside the shared storage (which the PC also names /sdcard), the only place that PUSH and PULL
     * orders reach; ".." and links are resolved first.
     */
    private static boolean inSharedStorage(String path) {
        try {
            String canonical = new File(path).getCanonicalPath();
            return canonical.startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)
                    || canonical.startsWith(new File("/sdcard").getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onMessage(WebSocket session, ByteBuffer bytes) {
        SocketManager.ServiceListener listener = this.manager.listener;
        if (listener != null) {
            ConnectRequestCallback callback = (ConnectRequestCallback) listener;
            // Binary frames are file chunks; they are dropped when the peer's IP matches no
            // non-"pc" device.
            if (session.getRemoteSocketAddress() != null) {
                String ip = session.getRemoteSocketAddress().getAddress().getHostAddress();
                SubCmdDeviceInfo device = null;
                for (SubCmdDeviceInfo item : DeviceInfo.deviceList) {
                    if (item.getIp().equals(ip) && !item.getPlatform().equals("pc")) {
                        device = item;
                        break;
                    }
                }
                if (device != null) {
                    BaseTransferActivity.receiveFileChunk(callback.activity, session, device, bytes);
                }
                return;
            }
        }
    }

    @Override
    public void onError(WebSocket session, Exception err) {
        // An error of one connection leaves the server running; only a server error (bind) retries.
        if (session != null) {
            return;
        }
        // Clearing stopped lets a tick timer that is still running keep counting toward its
        // timeout. A timer already cancelled by onStart stays cancelled, and the new server's
        // onStart sets the flag again.
        SocketManager.stopped = false;

        try {
            // Dropping the reference lets start below build a fresh server, because start creates
            // one only when this field is null.
            if (this.manager.server != null) {
                this.manager.server.stop();
                this.manager.server = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // retry on the next lower port
        DeviceInfo.port = DeviceInfo.port - 1;

        // Reuses the same listener, so the restarted server reports to the same callback.
        this.manager.start(this.manager.listener);
    }
}
