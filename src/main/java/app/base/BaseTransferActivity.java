/*
 * Runs the command and file-transfer protocol between this device and a peer over WebSockets. With
 * a non-null session it answers a peer that connected here; with a null session it replies through
 * the device's own clients via connectAndSend. handleConnCommand handles CONN: token login for
 * unregistered peers, and accept, reject, open and close for registered ones. handleXferCommand
 * handles XFER: it announces files to receive, starts sends and reports their end. Transfer state
 * sits on SubCmdDeviceInfo as JSON strings plus a byte counter; receiveFileChunk fills the temp
 * file, and onChunkReceived, onReceiveFailed or cleanupDevice end it. Results go out as events and
 * into the history kept by updateFileInfo.
 */
package app.base;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mobie.lib_tool.bean.CmdInfo;
import com.mobie.lib_tool.bean.CmdRequestInfo;
import com.mobie.lib_tool.bean.CmdResponseInfo;
import com.mobie.lib_tool.bean.FileInfo;
import com.mobie.lib_tool.bean.SubCmdConnectInfo;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;
import com.mobie.lib_tool.bean.SubCmdTransInfo;
import com.tencent.bugly.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.util2.AllowEvent;
import app.util2.ConnectStateEvent;
import app.util2.EventHelper;
import app.util2.FileTransAllowEvent;
import app.util2.FileTypeUtils;
import app.util2.NamedId;
import app.util2.RefuseEvent;
import app.util2.ReceiveMessageEvent;
import app.util2.SendMessageEvent;
import app.util2.SerializedPrefs;
import app.util2.ToastUtil;
import app.dialog.CustomDialog;
import model.HistoryRecord;
import config.AppConstants;
import config.DeviceInfo;
import app.net.socket.CallbackSocketClient;
import app.net.socket.ClientHub;
import app.net.socket.SocketManager;
import com.google.gson.Gson;
import app.transfer.TransferClient;
import app.transfer.JsonUtils;
import app.registry.CallbackRegistry;
import tasks.OpenTransferRunnable;
import app.util.AppUtils;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;

/**
 * Base for screens that take part in transfers. The static handlers serve both directions: with a
 * WebSocket they answer a peer that connected to this device, and with a null session they
 * answer through the device's own CmdClient or file client.
 */
public abstract class BaseTransferActivity extends DialogActivity {
    public static final int STATE_IDLE = 0;

    /**
     * Listener of this device's clients to one peer; the clients read the activity and the device
     * from it.
     */
    public abstract static class DeviceListener implements ClientHub.ClientListener {
        /**
         * Both fields are final, so a listener stays tied to the activity and device it was built
         * for.
         */
        public final BaseTransferActivity activity;
        public final SubCmdDeviceInfo device;

        public DeviceListener(BaseTransferActivity activity, SubCmdDeviceInfo device) {
            this.activity = activity;
            this.device = device;
        }

        /**
         * Called with each text frame the client receives; connectAndSend supplies the body that
         * handles heartbeats and PROB, CONN and XFER.
         */
        public abstract void onMessage(String text);
    }

    /**
     * The incoming connect request dialog (ConnectRequestTask).
     */
    public CustomDialog dialog;

    /**
     * Splits peers by registration. A null or "unknown" device may only send "wifi" (token login)
     * or "close"; any other subcmd, or none, gets a notice. A registered device gets accept,
     * reject, open and close, and a missing subcmd goes to onInvalidCommand. The "wifi" and
     * "close" branches read the session's remote address, so they need a non-null session.
     */
    public static void handleConnCommand(final BaseTransferActivity activity, final WebSocket session, final SubCmdDeviceInfo subCmdDeviceInfo, String json) {
        // Gson gives null for empty JSON; both branches check for null before reading subcmd.
        final SubCmdConnectInfo subCmdConnectInfo = new Gson().fromJson(json, SubCmdConnectInfo.class);
        // Every path that reaches the final runOnUiThread sets notice first (the empty
        // subcmd, unknown subcmd and tokenless close cases); all other paths return early.
        PeerCommandNotice notice = null;
        // getDeviceName() is called directly, so a registered device must carry a non-null name.
        if (subCmdDeviceInfo == null || subCmdDeviceInfo.getDeviceName().equals("unknown")) {
            if (subCmdConnectInfo == null || TextUtils.isEmpty(subCmdConnectInfo.getSubcmd())) {
                notice = new PeerCommandNotice(activity, 1);
            } else if (subCmdConnectInfo.getSubcmd().equals("wifi")) {

                boolean flag = false;
                // Looks for the first connected device whose token getT() equals the token the
                // peer sent; later matches are not visited.
                Iterator iterator = DeviceInfo.connectedDevices.iterator();
                while (iterator.hasNext()) {
                    SubCmdDeviceInfo transferDevice = (SubCmdDeviceInfo) iterator.next();
                    if (transferDevice.getT().equals(subCmdConnectInfo.getToken())) {
                        flag = true;
                        // The matched device learns the peer's IP from the session, and the
                        // session joins its socket list.
                        transferDevice.setIp(session.getRemoteSocketAddress().getAddress().getHostAddress());
                        // The list is created on demand so the first session of a device can be
                        // added.
                        if (transferDevice.getSockets() == null) {
                            transferDevice.setSockets(new ArrayList<>());
                        }
                        transferDevice.getSockets().add(session);
                        transferDevice.setSockets(transferDevice.getSockets());
                        break;
                    }
                }
                // On a match the peer gets "accept" and a sticky NamedId(1, address) is posted.
                // Otherwise it gets "reject" with code 1 and NamedId(0, address). If the session
                // closed in between, nothing is sent or posted.
                if (flag) {
                    SubCmdConnectInfo acceptInfo = new SubCmdConnectInfo("accept");
                    CmdResponseInfo acceptResponse = new CmdResponseInfo("CONN", acceptInfo);
                    if (!session.isOpen()) {
                        return;
                    }
                    session.send(AppUtils.toJsonString(acceptResponse));
                    EventHelper.postSticky(new NamedId(1, session.getRemoteSocketAddress().getAddress().getHostAddress()));
                    return;
                }
                SubCmdConnectInfo rejectInfo = new SubCmdConnectInfo("reject", 1);
                CmdResponseInfo rejectResponse = new CmdResponseInfo("CONN", rejectInfo);
                if (!session.isOpen()) {
                    return;
                }
                session.send(AppUtils.toJsonString(rejectResponse));
                EventHelper.postSticky(new NamedId(0, session.getRemoteSocketAddress().getAddress().getHostAddress()));
                return;
            } else if (subCmdConnectInfo.getSubcmd().equals("close")) {
                String hostAddress = session.getRemoteSocketAddress().getAddress().getHostAddress();
                // The close is only posted, as NamedId(-1, address), while AppConstants.type
                // records ConnectActivity as the current screen; on other screens it is dropped.
                if (AppConstants.type.equals("ConnectActivity")) {
                    EventHelper.postSticky(new NamedId(-1, hostAddress));
                }
                return;
            } else {
                notice = new PeerCommandNotice(activity, 0);
            }
        } else {
            if (subCmdConnectInfo == null || TextUtils.isEmpty(subCmdConnectInfo.getSubcmd())) {
                activity.onInvalidCommand(subCmdDeviceInfo.getProtocolVersion());
                return;
            }

            String subcmd = subCmdConnectInfo.getSubcmd();


                switch (subcmd) {
                    case "accept":
                        // Any non-empty token marks the link as accepted. The legacy send loop and
                        // receiveFileChunk stop once it is empty, and "close" clears it.
                        subCmdDeviceInfo.setToken(activity.getResources().getString(R.string.app_name));
                        // FileTransActivity only gets an event. Any other screen opens the
                        // transfer screen on the UI thread, and MainActivity also gets an
                        // AllowEvent.
                        if (AppConstants.type.equals("FileTransActivity")) {
                            EventHelper.post(new FileTransAllowEvent());
                            return;
                        } else {
                            activity.runOnUiThread(new OpenTransferRunnable(activity, subCmdDeviceInfo));
                            if (AppConstants.type.equals("MainActivity")) {
                                EventHelper.post(new AllowEvent());
                                return;
                            }
                            return;
                        }
                    case "reject":
                        EventHelper.post(new RefuseEvent());
                        return;
                    case "open":
                        // The request is shown on the UI thread. The task gets the session, so the
                        // answer can go back over the same link, with null meaning this device's
                        // own client.
                        activity.runOnUiThread(new ConnectRequestTask(activity, subCmdDeviceInfo, session, subCmdConnectInfo, 0));
                        return;
                    case "close":
                        if (TextUtils.isEmpty(subCmdDeviceInfo.getToken())) {
                            notice = new PeerCommandNotice(activity, 2);
                            // break, not return, so control reaches the runOnUiThread at the end
                            // and shows notice 2.
                            break;
                        }
                        subCmdDeviceInfo.setToken("");
                        // Removing through the iterator avoids a ConcurrentModificationException.
                        // Only the first active device with the same name and id is dropped.
                        Iterator iterator = DeviceInfo.activeDevices.iterator();
                        while (iterator.hasNext()) {
                            SubCmdDeviceInfo acceptedDevice = (SubCmdDeviceInfo) iterator.next();
                            if (acceptedDevice.getDeviceName().equals(subCmdDeviceInfo.getDeviceName()) && acceptedDevice.getDeviceId().equals(subCmdDeviceInfo.getDeviceId())) {
                                iterator.remove();
                                break;
                            }
                        }
                        if (AppConstants.type.equals("FileTransActivity")) {
                            EventHelper.post(new ConnectStateEvent());
                            return;
                        }
                        return;
                    default:
                        return;
                }
        }
       activity.runOnUiThread(notice);
    }

    /**
     * Unregistered peers get notice 3 before any parsing. After that, "info" with type 0 reports
     * the outcome of a file this device sent, and any other "info" announces a file to receive.
     * "pull" and "push" with an empty name start sending the stored file; with a name they report
     * that the send has ended.
     */
    public static void handleXferCommand(final BaseTransferActivity activity, final WebSocket socketConnection, final SubCmdDeviceInfo device, String json) {
        if (device == null || device.getDeviceName().equals("unknown")) {
            activity.runOnUiThread(new PeerCommandNotice(activity, 3));
            return;
        }
        final SubCmdTransInfo subCmdTransInfo = JsonUtils.fromJson(json, SubCmdTransInfo.class);
        if (subCmdTransInfo == null || TextUtils.isEmpty(subCmdTransInfo.getSubcmd())) {
            activity.onInvalidCommand(device.getProtocolVersion());
            return;
        }
        // Counts bytes sent, for the progress of the legacy send loop.
        long sentLength = 0;
        switch (subCmdTransInfo.getSubcmd()) {
            case "info":
                if (subCmdTransInfo.getType() == 0) {
                    // Result -1 becomes send state 4 with progress -1; any other result becomes
                    // state 3 at 100.
                    if (subCmdTransInfo.getResult() == -1) {
                        EventHelper.post(new SendMessageEvent(device.getIp(), subCmdTransInfo.getName(), subCmdTransInfo.getPath(), -1, 4, subCmdTransInfo.getId()));
                        return;
                    } else {
                        EventHelper.post(new SendMessageEvent(device.getIp(), subCmdTransInfo.getName(), subCmdTransInfo.getPath(), 100, 3, subCmdTransInfo.getId()));
                        return;
                    }
                }
                final String path = subCmdTransInfo.getPath();
                String name = subCmdTransInfo.getName();
                final long id = subCmdTransInfo.getId();
                // For this kind of entry, with type 2, no file is written. The name holds a
                // contact name and number separated by the str_normal_udid resource string, and
                // the pair is saved as a contact.
                if (FileTypeUtils.isUdidFile(activity, path) && subCmdTransInfo.getType() == 2) {
                    String contactPath = "";
                    String contactName = "";
                    try {
                        String[] split = name.split(activity.getResources().getString(pelrivo.filetransfer.shareapp.R.string.str_normal_udid));
                        String namePart = split[0];
                        // If the separator is absent, split[1] throws; the catch below turns that
                        // into a reply with result -1.
                        String numberPart = split[1];
                        contactName = namePart + activity.getResources().getString(pelrivo.filetransfer.shareapp.R.string.str_normal_udid) + numberPart;
                        contactPath = activity.getResources().getString(pelrivo.filetransfer.shareapp.R.string.str_contact_udid) + System.currentTimeMillis();
                        FileTypeUtils.saveContact(activity, namePart, numberPart);
                        // The reply's direction follows the link: "pull" when answering through
                        // this device's command client, "push" over the peer's session. Result 0
                        // reports success.
                        Object baseRequestData = new SubCmdTransInfo(socketConnection == null ? "pull" : "push", id, name, path, 0);
                        // Below protocol 3 the nested request travels as a JSON string, not an
                        // object.
                        if (device.getProtocolVersion() < 3) {
                            baseRequestData = AppUtils.toJsonString(baseRequestData);
                        }
                        CmdResponseInfo cmdResponseInfo = new CmdResponseInfo("XFER", baseRequestData);
                        if (socketConnection == null) {
                            if (device.getCmdClient() != null && device.getCmdClient().isOpen()) {
                                device.getCmdClient().send(AppUtils.toJsonString(cmdResponseInfo));
                            }
                        } else if (socketConnection.isOpen()) {
                            socketConnection.send(AppUtils.toJsonString(cmdResponseInfo));
                        }
                        // State 6 at 100 is a finished receive; the catch posts state 7 at -1.
                        // There contactName and contactPath stay empty if the split failed before
                        // they were set.
                        EventHelper.post(new ReceiveMessageEvent(device.getIp(), contactName, contactPath, 100, 6));
                        return;
                    } catch (Exception | OutOfMemoryError e) {
                        Object failedRequestData = new SubCmdTransInfo(socketConnection == null ? "pull" : "push", id, name, path, -1);
                        if (device.getProtocolVersion() < 3) {
                            failedRequestData = AppUtils.toJsonString(failedRequestData);
                        }
                        CmdResponseInfo failedResponseInfo = new CmdResponseInfo("XFER", failedRequestData);
                        if (socketConnection == null) {
                            if (device.getCmdClient() != null && device.getCmdClient().isOpen()) {
                                device.getCmdClient().send(AppUtils.toJsonString(failedResponseInfo));
                            }
                        } else if (socketConnection.isOpen()) {
                            socketConnection.send(AppUtils.toJsonString(failedResponseInfo));
                        }
                        EventHelper.post(new ReceiveMessageEvent(device.getIp(), contactName, contactPath, -1, 7));
                        activity.runOnUiThread(new PeerCommandNotice(activity, 4));
                    }

                } else {
                    // The raw announcement is kept. receiveFileChunk reads the expected size from
                    // it, and onReceiveFailed reports the peer's id, name and path from it.
                    device.setReceiveFileInfoContent(json);
                    // The folder is picked from the name: image, video or audio, with the other
                    // folder as the default.
                    String saveDir = AppConstants.otherSaveDir;
                    if (FileTypeUtils.isImage(name)) {
                        saveDir = AppConstants.imageSaveDir;
                    } else if (FileTypeUtils.isVideo(name)) {
                        saveDir = AppConstants.videoSaveDir;
                    } else if (FileTypeUtils.isAudio(name)) {
                        saveDir = AppConstants.audioSaveDir;
                    }
                    try {
                        // baseFileName drops any directory part, so "x/y.jpg" gives "y.jpg". It
                        // throws IOException for an empty, "." or ".." name, which the catch at
                        // the end turns into a failure reply. The result of
                        // AppUtils.uniqueFileName is the final name.
                        String uniqueFileName = AppUtils.uniqueFileName(saveDir, baseFileName(name), 1);
                        String targetPath = saveDir + File.separator + uniqueFileName;
                        // Create the target file once and remove it again to check the name can be used
                        File file = null;
                        try {
                            file = new File(targetPath);
                            file.createNewFile();
                        } catch (Exception e) {
                            // a failed test creation is ignored; the file is cleaned up below
                        } finally {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                        }
                        // The temp file is named by the current time in milliseconds, in the same
                        // folder. Only when it is freshly created does anything get saved or sent
                        // to the peer.
                        String tempPath = saveDir + File.separator + System.currentTimeMillis();
                        File tempFile = new File(tempPath);
                        if (!tempFile.exists() && tempFile.createNewFile()) {
                            // The saved copy holds the unique name, final path and temp path (as
                            // falsePath). receiveFileChunk appends to falsePath, and cleanupDevice
                            // reports using name and path. It is stored before the peer is asked:
                            // the transfer port reads it as soon as the peer answers.
                            subCmdTransInfo.setName(uniqueFileName);
                            subCmdTransInfo.setPath(targetPath);
                            subCmdTransInfo.setFalsePath(tempPath);
                            device.setSavedFileInfoContent(AppUtils.toJsonString(subCmdTransInfo));
                            // Protocol 3 or higher with a server device opens a TransferClient to
                            // the device's transfer port with an "R" header. Otherwise a ready
                            // reply goes over the command link.
                            boolean legacy = device.getProtocolVersion() < 3;
                            if (!legacy && device.isServer()) {
                                // Header: 'R', 0, 8-byte size, 32-char hash of path and size at bytes 10..41
                                byte[] header = new byte[42];
                                header[0] = "R".getBytes()[0];
                                header[1] = 0;
                                // The size field here is 0; the "S" header of a send carries the
                                // file size.
                                byte[] sizeBytes = AppUtils.longToBytes(0L);
                                System.arraycopy(sizeBytes, 0, header, 2, sizeBytes.length);
                                // The key uses the peer's original path, captured in path before
                                // setPath replaced it, followed by the announced size.
                                String hash = FileTypeUtils.computeKey(path + subCmdTransInfo.getSize());
                                int index = 0;
                                int next = 0;
                                // Copies the first byte of each of the first 32 characters of the
                                // key: character 0 goes to header[10], character 31 to header[41].
                                // The key must be at least 32 characters long.
                                while (index < 32) {
                                    next++;
                                    header[index + 10] = hash.substring(index, next).getBytes()[0];
                                    index = next;
                                }
                                final TransferClient disconnectCallback = new TransferClient(device.getIp(), device.getPortXfer());
                                // The client starts on its own thread before the header is handed
                                // to it, and it is kept in CallbackRegistry.disconnectCallbacks.
                                new Thread(disconnectCallback).start();
                                disconnectCallback.sendBytes(header);
                                CallbackRegistry.disconnectCallbacks.add(disconnectCallback);
                            } else {
                                Object readyRequestData = new SubCmdTransInfo(socketConnection == null ? "pull" : "push", id);
                                if (legacy) {
                                    readyRequestData = AppUtils.toJsonString(readyRequestData);
                                }
                                CmdResponseInfo readyResponseInfo = new CmdResponseInfo("XFER", readyRequestData);
                                if (socketConnection == null) {
                                    // A reply without a session goes through the device's file
                                    // client, which connectAndSend opens if the device has none
                                    // yet.
                                    activity.connectAndSend(device, AppUtils.toJsonString(readyResponseInfo), true);
                                } else if (socketConnection.isOpen()) {
                                    socketConnection.send(AppUtils.toJsonString(readyResponseInfo));
                                }
                            }
                        }
                    } catch (IOException e) {
                        // The reported info may already carry the new name and paths. A fresh
                        // parse of json supplies the peer's own id, name and path for the reply.
                        activity.onReceiveFailed(socketConnection, device, subCmdTransInfo, new Gson().fromJson(json, SubCmdTransInfo.class));
                        activity.runOnUiThread(new PeerCommandNotice(activity, 5));
                    }
                }
                return;
            case "pull":
            case "push":
                // An empty name is the peer's signal to start sending; a name means the peer
                // reports the result.
                if (TextUtils.isEmpty(subCmdTransInfo.getName())) {
                    boolean legacy = device.getProtocolVersion() < 3;
                    // Reads the send request stored on the device; it must be set before this
                    // signal arrives.
                    CmdInfo cmdInfo = new Gson().fromJson(device.getSendFileInfoContent(), CmdRequestInfo.class);
                    if (legacy) {
                        // Legacy requests hold the nested request as a JSON string, hence the
                        // cast.
                        SubCmdTransInfo sendInfo = new Gson().fromJson((String) cmdInfo.getRequest(), SubCmdTransInfo.class);
                        File sendFile = new File(sendInfo.getPath());
                        try (FileInputStream fileInputStream = new FileInputStream(sendFile)) {
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = fileInputStream.read(buffer, 0, 1024);
                                if (read == -1) {
                                    break;
                                } else if (!TextUtils.isEmpty(device.getToken())) {
                                    sentLength += read;
                                    if (socketConnection == null) {
                                        if (device.getFileClient() != null && device.getFileClient().isOpen()) {
                                            device.getFileClient().send(buffer);
                                        }
                                    } else if (socketConnection.isOpen()) {
                                        socketConnection.send(buffer);
                                    }
                                    // Progress is the share of the file length sent so far. For a
                                    // 3000-byte file the first 1024 bytes give 102400 / 3000 = 34;
                                    // after all three reads it is 100. An empty file ends at the
                                    // first read, before any division.
                                    EventHelper.post(new SendMessageEvent(device.getIp(), sendInfo.getName(), sendInfo.getPath(), (int) ((100 * sentLength) / sendFile.length()), 2, sendInfo.getId()));
                                } else {
                                    EventHelper.post(new SendMessageEvent(device.getIp(), sendInfo.getName(), sendInfo.getPath(), -1, 4, sendInfo.getId()));
                                    break;
                                }
                            }
                            fileInputStream.close();
                            // After the loop ends, the history records state 3 for this file under
                            // its id; the catch records state 4.
                            FileInfo sentFileInfo = new FileInfo(sendInfo.getName(), sendInfo.getPath(), 3, 1, sendInfo.getId());
                            activity.updateFileInfo(device.getDeviceName(), device.getDeviceId(), sentFileInfo);
                            return;
                        } catch (Exception | OutOfMemoryError e) {
                            EventHelper.post(new SendMessageEvent(device.getIp(), sendInfo.getName(), sendInfo.getPath(), -1, 4, sendInfo.getId()));
                            FileInfo failedFileInfo = new FileInfo(sendInfo.getName(), sendInfo.getPath(), 4, 1, sendInfo.getId());
                            activity.updateFileInfo(device.getDeviceName(), device.getDeviceId(), failedFileInfo);
                            return;
                        }
                    } else {
                        // From protocol 3 on the request is an object, so it is serialised and
                        // parsed again to get a SubCmdTransInfo.
                        SubCmdTransInfo sendInfo = new Gson().fromJson(AppUtils.toJsonString(cmdInfo.getRequest()), SubCmdTransInfo.class);
                        // Only a server device opens the transfer client, with an "S" header;
                        // other devices do nothing here.
                        if (device.isServer()) {
                            // Header: 'S', 0, 8-byte size, 32-char hash of path and size at bytes 10..41
                            byte[] header = new byte[42];
                            header[0] = "S".getBytes()[0];
                            header[1] = 0;
                            byte[] sizeBytes = AppUtils.longToBytes(sendInfo.getSize());
                            System.arraycopy(sizeBytes, 0, header, 2, sizeBytes.length);
                            String hash = FileTypeUtils.computeKey(sendInfo.getPath() + sendInfo.getSize());
                            int index = 0;
                            int next = 0;
                            while (index < 32) {
                                next++;
                                header[index + 10] = hash.substring(index, next).getBytes()[0];
                                index = next;
                            }
                            final TransferClient disconnectCallback = new TransferClient(device.getIp(), device.getPortXfer());
                            new Thread(disconnectCallback).start();
                            disconnectCallback.sendBytes(header);
                            CallbackRegistry.disconnectCallbacks.add(disconnectCallback);
                            return;
                        }
                        return;
                    }
                } else {
                    // The peer's result decides the event: -1 is a failure (state 4), anything
                    // else is completion (state 3 at 100).
                    EventHelper.post((subCmdTransInfo.getResult() == -1 ?
                            new SendMessageEvent(device.getIp(), subCmdTransInfo.getName(), subCmdTransInfo.getPath(), -1, 4, subCmdTransInfo.getId()) :
                            new SendMessageEvent(device.getIp(), subCmdTransInfo.getName(), subCmdTransInfo.getPath(), 100, 3, subCmdTransInfo.getId())));
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Keeps only the last path element of name, so a peer cannot steer the file outside saveDir. A
     * null name counts as empty and throws, as do "." and "..".
     */
    private static String baseFileName(String name) throws IOException {
        String fileName = name == null ? "" : new File(name).getName();
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            throw new IOException("Invalid file name: " + name);
        }
        return fileName;
    }

    /**
     * Both stored infos are parsed on every chunk. An empty token ends the receive as failed. If a
     * stored copy was empty, its info is null and the access inside the try throws, so that case
     * also reaches onReceiveFailed, which accepts null infos.
     */
    public static void receiveFileChunk(BaseTransferActivity activity, WebSocket socketConnection, SubCmdDeviceInfo subCmdDeviceInfo, ByteBuffer byteBuffer) {
        SubCmdTransInfo receiveInfo = new Gson().fromJson(subCmdDeviceInfo.getReceiveFileInfoContent(), SubCmdTransInfo.class);
        SubCmdTransInfo savedInfo = new Gson().fromJson(subCmdDeviceInfo.getSavedFileInfoContent(), SubCmdTransInfo.class);
        if ( TextUtils.isEmpty(subCmdDeviceInfo.getToken())) {
            activity.onReceiveFailed(socketConnection, subCmdDeviceInfo, savedInfo, receiveInfo);
            return;
        }
        try {
            File file = new File(savedInfo.getFalsePath());
            // The temp file is normally created when the announcement arrives; this covers the
            // case where it is gone.
            if (!file.exists()) {
                file.createNewFile();
            }
            // Once the counter reaches the announced size, further chunks are ignored.
            if (subCmdDeviceInfo.getReceivedLength() < receiveInfo.getSize()) {
                FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                // The sender writes full 1024-byte buffers, so on the last chunk only the missing
                // bytes are kept. With a size of 2500 and 2048 received, 452 bytes are copied.
                if (receiveInfo.getSize() - subCmdDeviceInfo.getReceivedLength() >= 1024) {
                    fileOutputStream.write(byteBuffer.array());
                } else {
                    // Last chunk: only write the bytes still missing
                    byte[] remaining = new byte[(int) (receiveInfo.getSize() - subCmdDeviceInfo.getReceivedLength())];
                    System.arraycopy(byteBuffer.array(), 0, remaining, 0, remaining.length);
                    fileOutputStream.write(remaining);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                // The full array length is passed; onChunkReceived caps the total at the announced
                // size.
                activity.onChunkReceived(socketConnection, subCmdDeviceInfo, savedInfo, receiveInfo, byteBuffer.array().length);
            }
        } catch (Exception | OutOfMemoryError unused) {
            activity.onReceiveFailed(socketConnection, subCmdDeviceInfo, savedInfo, receiveInfo);
        }
    }

    /**
     * Called when a peer goes away. It drops the first listed device with the same name and id,
     * reports an unfinished receive as failed (state 7) and reports any pending send as failed
     * (state 4), clearing each piece of stored state it reports.
     */
    public static void cleanupDevice(BaseTransferActivity activity, SubCmdDeviceInfo subCmdDeviceInfo) {
        if (subCmdDeviceInfo == null) {
            return;
        }
        SubCmdDeviceInfo match = null;
                Iterator iterator = DeviceInfo.deviceList.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        SubCmdDeviceInfo listed = (SubCmdDeviceInfo) iterator.next();
                        if (listed.getDeviceName().equals(subCmdDeviceInfo.getDeviceName()) && listed.getDeviceId().equals(subCmdDeviceInfo.getDeviceId())) {
                            match = listed;
                            break;
                        }
                    } else {
                        break;
                    }
                }

                if (match != null) {
                    DeviceInfo.deviceList.remove(match);
                }

        if (!TextUtils.isEmpty(subCmdDeviceInfo.getReceiveFileInfoContent()) &&
                !TextUtils.isEmpty(subCmdDeviceInfo.getSavedFileInfoContent())) {
            SubCmdTransInfo receiveInfo = new Gson().fromJson(subCmdDeviceInfo.getReceiveFileInfoContent(), SubCmdTransInfo.class);
            SubCmdTransInfo savedInfo = new Gson().fromJson(subCmdDeviceInfo.getSavedFileInfoContent(), SubCmdTransInfo.class);
            // A finished receive has already been cleared by onChunkReceived, so only a transfer
            // cut off midway reaches this point.
            if (subCmdDeviceInfo.getReceivedLength() < receiveInfo.getSize()) {
                EventHelper.post(new ReceiveMessageEvent(
                        subCmdDeviceInfo.getIp(), savedInfo.getName(), savedInfo.getPath(), -1, 7
                ));
                // The state is cleared before the history update, so a later announcement starts
                // from 0.
                subCmdDeviceInfo.setReceivedLength(0L);
                subCmdDeviceInfo.setReceiveFileInfoContent("");
                subCmdDeviceInfo.setSavedFileInfoContent("");
                FileInfo fileInfo = new FileInfo(savedInfo.getName(), savedInfo.getPath(), 7, 0);
                activity.updateFileInfo(subCmdDeviceInfo.getDeviceName(), subCmdDeviceInfo.getDeviceId(), fileInfo);
            }
        }
        if (!TextUtils.isEmpty(subCmdDeviceInfo.getSendFileInfoContent())) {
            CmdInfo cmdInfo = new Gson().fromJson(subCmdDeviceInfo.getSendFileInfoContent(), CmdRequestInfo.class);
            // Legacy requests are stored as a JSON string, later versions as an object.
            SubCmdTransInfo subCmdTransInfo = new Gson().fromJson(subCmdDeviceInfo.getProtocolVersion() < 3 ? (String) cmdInfo.getRequest() : AppUtils.toJsonString(cmdInfo.getRequest()), SubCmdTransInfo.class);
            EventHelper.post(new SendMessageEvent(subCmdDeviceInfo.getIp(), subCmdTransInfo.getName(), subCmdTransInfo.getPath(), -1, 4, subCmdTransInfo.getId()));
            // Clearing the send request keeps a second cleanup from reporting the same failure
            // twice.
            subCmdDeviceInfo.setSendFileInfoContent("");
            FileInfo sendFileInfo = new FileInfo(subCmdTransInfo.getName(), subCmdTransInfo.getPath(), 4, 1, subCmdTransInfo.getId());
            activity.updateFileInfo(subCmdDeviceInfo.getDeviceName(), subCmdDeviceInfo.getDeviceId(), sendFileInfo);
        }
    }

    public void connectAndSend(final SubCmdDeviceInfo device, String message, boolean useFileClient) {
        if (device == null) {
            return;
        }
        DeviceListener listener = new DeviceListener(this, device) {
            @Override 
            public void onMessage(String text) {
                // Non-JSON messages are heartbeats carrying the device id
                if (!AppUtils.isValidJson(text)) {
                    Iterator iterator = DeviceInfo.deviceList.iterator();
                    while (true) {
                        if (iterator.hasNext()) {
                            SubCmdDeviceInfo deviceInfo = (SubCmdDeviceInfo) iterator.next();
                            if (deviceInfo.getDeviceId().equals(text)) {
                                deviceInfo.setHeartTime(System.currentTimeMillis());
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                }
                Map map = AppUtils.jsonToMap(text);
                if (map != null) {
                    // A reply carries its payload under "response", a request under "request";
                    // whichever is present is passed on as text.
                    Object obj = map.get("response");
                    if (obj == null) {
                        obj = map.get("request");
                    }
                    String cmd = map.get("cmd") + "";
                    String content = obj + "";
                    char c = '\uffff';
                    switch (cmd) {
                        case "CONN":
                            c = 1;
                            break;
                        case "PERM":
                            c = 3;
                            break;
                        case "PROB":
                            c = 0;
                            break;
                        case "XFER":
                            c = 2;
                            break;
                        default:
                            break;
                    }
                    if (c == 0) {
                        SubCmdDeviceInfo deviceJsonData = JsonUtils.fromJson(content, SubCmdDeviceInfo.class);
                        for (SubCmdDeviceInfo deviceInfo : DeviceInfo.deviceList) {
                            // PROB updates platform, name and protocol version of the first listed
                            // device with the same IP and id, unless that device's platform is
                            // "pc".
                            if (deviceInfo.getIp().equals(deviceJsonData.getIp()) && deviceInfo.getDeviceId().equals(deviceJsonData.getDeviceId()) && !deviceInfo.getPlatform().equals("pc")) {
                                deviceInfo.setPlatform(deviceJsonData.getPlatform());
                                deviceInfo.setDeviceName(deviceJsonData.getDeviceName());
                                deviceInfo.setProtocolVersion(deviceJsonData.getProtocolVersion());
                                break;
                            }
                        }
                    } else if (c == 1) {
                        // A null session makes the handlers reply through this device's own
                        // clients.
                        BaseTransferActivity.handleConnCommand(BaseTransferActivity.this, null, device, content);
                    } else if (c == 2) {
                        BaseTransferActivity.handleXferCommand( BaseTransferActivity.this, null, device, content);
                    }
                }
            }
        };

        // Double-checked locking creates the shared hub only once, even when several threads call
        // at the same time.
        if (ClientHub.instance == null) {
            synchronized (ClientHub.class) {
                if (ClientHub.instance == null) {
                    ClientHub.instance = new ClientHub();
                }
            }
        }
        ClientHub instance = ClientHub.instance;

        if (useFileClient) {
            if (device.getFileClient() == null) {
                URI uri = URI.create("ws://" + device.getIp() + ":" + device.getPort());
                WebSocketClient fileClient = new CallbackSocketClient(instance, uri, listener);
                try {
                    if (fileClient.getReadyState() == ReadyState.NOT_YET_CONNECTED) {
                        // Waits up to 1000 ms for the connection. After a timeout the client is
                        // still stored, so later calls reuse it instead of opening a new one, and
                        // the send below is skipped while it is not open.
                        fileClient.connectBlocking(1000L, TimeUnit.MILLISECONDS);
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the client is still stored on the device.
                    e.printStackTrace();
                }
                device.setFileClient(fileClient);
            }
        } else if (device.getCmdClient() == null) {
            // The command client uses the same address, port and client class as the file client.
            URI uri = URI.create("ws://" + device.getIp() + ":" + device.getPort());
            WebSocketClient cmdClient = new CallbackSocketClient(instance, uri, listener);
            try {
                if (cmdClient.getReadyState() == ReadyState.NOT_YET_CONNECTED) {
                    cmdClient.connectBlocking(1000L, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            device.setCmdClient(cmdClient);
        }
        if (useFileClient) {
            if (device.getFileClient() == null || !device.getFileClient().isOpen()) {
                return;
            }
            device.getFileClient().send(message);
        } else if (device.getCmdClient() == null || !device.getCmdClient().isOpen()) {
            return;
        } else {
            device.getCmdClient().send(message);
        }
    }

    /**
     * A registered peer sent CONN or XFER without a subcmd. Called off the UI thread.
     */
    public void onInvalidCommand(int protocolVersion) {
        // Only logs the peer's protocol version; the command itself is dropped.
        Log.w("BaseTransferActivity", "command without subcmd, peer protocol " + protocolVersion);
    }

    /**
     * Counts a received chunk and reports progress. Once the announced size is in, the temp file
     * gets its final name, the peer gets the result and the receive state is cleared.
     */
    public void onChunkReceived(WebSocket session, SubCmdDeviceInfo device, SubCmdTransInfo saved, SubCmdTransInfo receive, int length) {
        // The total is capped at the announced size. With a size of 2500, 2048 received and a
        // 1024-byte chunk, min(3072, 2500) = 2500 completes the file. With 1024 of 2500 received,
        // progress is 102400 / 2500 = 40.
        long received = Math.min(device.getReceivedLength() + length, receive.getSize());
        device.setReceivedLength(received);
        if (received < receive.getSize()) {
            EventHelper.post(new ReceiveMessageEvent(device.getIp(), saved.getName(), saved.getFalsePath(), (int) (received * 100 / receive.getSize()), 5));
            return;
        }
        // The temp file gets the final path, then the media scanner is told about it so it shows
        // up in media apps.
        FileTypeUtils.renameFile(saved.getFalsePath(), saved.getPath());
        MediaScannerConnection.scanFile(this, new String[]{saved.getPath()}, null, null);
        // The state is cleared before the reply, so a new announcement the peer sends in answer
        // starts from 0.
        device.setReceivedLength(0L);
        device.setReceiveFileInfoContent("");
        device.setSavedFileInfoContent("");
        EventHelper.post(new ReceiveMessageEvent(device.getIp(), saved.getName(), saved.getPath(), 100, 6));
        // The reply reports result 0 with the peer's own id, name and path, not the local unique
        // name.
        sendResponse(session, device, "XFER", new SubCmdTransInfo("info", receive.getId(), receive.getName(), receive.getPath(), 0));
        updateFileInfo(device.getDeviceName(), device.getDeviceId(), new FileInfo(saved.getName(), saved.getPath(), 6, 0));
    }

    /**
     * Ends a receive as failed: the temp file goes, the receive state is cleared and the peer gets
     * result -1. Either info may be null when its stored copy was empty.
     */
    public void onReceiveFailed(WebSocket session, SubCmdDeviceInfo device, SubCmdTransInfo saved, SubCmdTransInfo receive) {
        // Only the temp file is deleted; the final path never held data.
        if (saved != null && !TextUtils.isEmpty(saved.getFalsePath())) {
            new File(saved.getFalsePath()).delete();
        }
        device.setReceivedLength(0L);
        device.setReceiveFileInfoContent("");
        device.setSavedFileInfoContent("");
        // The event and the history use the saved info, which holds the local name. The reply uses
        // the announced info, which holds the peer's id. If both are null, only the state is
        // reset.
        SubCmdTransInfo info = saved != null ? saved : receive;
        if (info == null) {
            return;
        }
        EventHelper.post(new ReceiveMessageEvent(device.getIp(), info.getName(), info.getPath(), -1, 7));
        SubCmdTransInfo announced = receive != null ? receive : info;
        sendResponse(session, device, "XFER", new SubCmdTransInfo("info", announced.getId(), announced.getName(), announced.getPath(), -1));
        updateFileInfo(device.getDeviceName(), device.getDeviceId(), new FileInfo(info.getName(), info.getPath(), 7, 0));
    }

    /**
     * A response to the peer, nested as a JSON string below protocol 3; back over the session, or
     * through this device's command client.
     */
    public void sendResponse(WebSocket session, SubCmdDeviceInfo device, String cmd, Object data) {
        // Below protocol 3, data is serialised twice, so the response field is a JSON string
        // inside the outer JSON.
        String text = AppUtils.toJsonString(new CmdResponseInfo(cmd,
                device.getProtocolVersion() < 3 ? AppUtils.toJsonString(data) : data));
        if (session == null) {
            // Without a session the reply goes through the command client, opened on demand.
            connectAndSend(device, text, false);
        } else if (session.isOpen()) {
            session.send(text);
        }
    }

    /**
     * Sets the final state of a file in the stored history of that device (matched by file id,
     * or by path when the id is 0), or adds the file there.
     */
    public void updateFileInfo(String deviceName, String deviceId, FileInfo fileInfo) {
        // The whole history list is read, changed and written back on each call. A missing list
        // starts empty.
        List<HistoryRecord> history = SerializedPrefs.readList(this, "KEY_HISTORY_LIST");
        if (history == null) {
            history = new ArrayList<>();
        }
        HistoryRecord last = null;
        for (HistoryRecord record : history) {
            // Only records of this device id that have a file list are searched. The last one seen
            // becomes the target for a new file.
            if (record.files == null || !TextUtils.equals(record.deviceId, deviceId)) {
                continue;
            }
            last = record;
            for (FileInfo file : record.files) {
                // A non-zero id matches by id; id 0 matches by file path. The first match gets the
                // new state and is saved at once.
                if (fileInfo.getFileID() != 0 ? file.getFileID() == fileInfo.getFileID() : TextUtils.equals(file.getFilePath(), fileInfo.getFilePath())) {
                    file.setState(fileInfo.getState());
                    SerializedPrefs.writeList(this, "KEY_HISTORY_LIST", history);
                    return;
                }
            }
        }
        // A file with no row yet (a receive is listed under its temporary path) joins the device's last record.
        if (last == null) {
            // With no record for the device, a new one is started, stamped with the current time.
            last = new HistoryRecord(deviceName, deviceId, ToastUtil.formatNow("yyyy-MM-dd HH:mm:ss"), new ArrayList<>());
            history.add(last);
        }
        last.files.add(fileInfo);
        SerializedPrefs.writeList(this, "KEY_HISTORY_LIST", history);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts the shared socket manager with a callback tied to this activity each time such an
        // activity is created.
        SocketManager.getInstance().start(new ConnectRequestCallback(this));
    }
}
