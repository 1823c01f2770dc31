/*
 * Serves one accepted transfer socket on its own thread. run reads a 42-byte header from the peer,
 * then matches the peer's address against the shared device lists in DeviceInfo. If the address is
 * in activeDevices, the handler either streams the requested file out (sendFileData) or receives a
 * file into a temporary path, renames it and reports the result over the device's WebSocket. If
 * the address is only in connectedDevices, the handler waits for a pull or push order that other
 * code sets on the device, then serves or stores that file. Progress and results go out as
 * EventBus events, and releaseStreams ends every path by closing the streams and setting closed,
 * which also stops the waits.
 */
package app.transfer;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.AppUtils;
import org.greenrobot.eventbus.EventBus;
import app.util2.FileTypeUtils;
import app.util2.ReceiveMessageEvent;
import app.util2.SendMessageEvent;

import com.mobie.lib_tool.bean.CmdRequestInfo;
import com.mobie.lib_tool.bean.CmdResponseInfo;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;
import com.mobie.lib_tool.bean.SubCmdTransInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;

import config.AppConstants;
import config.DeviceInfo;

import com.google.gson.Gson;

import network.NetworkChecker;

import app.analytics.Analytics;

public class TransferSocketHandler
        implements Runnable {
    /**
     * Set to true only by releaseStreams. The two wait loops in run poll it, so calling close from
     * another thread is the only way to end a wait that has no order.
     */
    public boolean closed;
    /**
     * These are held as fields rather than locals so that releaseStreams can close whichever file
     * stream a transfer left open, including the one sendFileData opens and never closes itself.
     */
    public FileInputStream fileIn;
    public FileOutputStream fileOut;
    public InputStream inputStream;
    public OutputStream outputStream;
    public Socket socket;

    /**
     * Takes both socket streams at once. If either call throws, the failure is only logged, and
     * the stream that failed stays null for run to find.
     */
    public TransferSocketHandler(Socket socket) {
        this.networkChecker = new NetworkChecker(AppConstants.context);
        this.socket = socket;
        this.closed = false;
        try {
            if (this.outputStream == null) {
                this.outputStream = socket.getOutputStream();
            }
            if (this.inputStream == null) {
                this.inputStream = this.socket.getInputStream();
            }
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putString("APP_EXCEPTION", "initSocket:" + e);
            Analytics.getInstance().logEvent("TRANS_SERVER_SOCKET_ERROR", bundle);
        }
    }

    /**
     * For a handler whose socket is opened later, on its own thread.
     */
    protected TransferSocketHandler() {
        // networkChecker is final, so each constructor must assign it. This one leaves socket and
        // both streams null.
        this.networkChecker = new NetworkChecker(AppConstants.context);
    }

    public final NetworkChecker networkChecker;
    /**
     * This list is filled on the caller's thread and drained on the Timer's own thread, so events
     * keep their queued order.
     */
    public final List<ReceiveMessageEvent> pendingEvents = new ArrayList<>();
    public Timer timer;

    // Holds events until posting is possible, then flushes them once.
    public final void queueEvent(ReceiveMessageEvent event) {
        pendingEvents.add(event);
        // Only one timer runs at a time. Events queued while it waits join the same batch. After a
        // flush sets timer back to null, the next call starts a new one.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // While the app is inactive the tick returns at once and tries again a second
                    // later, so events can wait many ticks.
                    if (!AppConstants.isActive) return;
                    for (ReceiveMessageEvent evt : pendingEvents) {
                        EventBus.getDefault().post(evt);
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    pendingEvents.clear();
                }
            }, 1000, 1000);
        }
    }

    /**
     * Streams the file at the path in subCmdTransInfo to the peer in 1024-byte chunks and posts
     * progress events. Every failure posts the same event with progress -1 and code 4. Nothing
     * here closes fileIn; the caller's releaseStreams closes it.
     */
    public final void sendFileData(
            SubCmdDeviceInfo devInfo,
            SubCmdTransInfo subCmdTransInfo) {
        long id = subCmdTransInfo.getId();
        String fullPath = subCmdTransInfo.getPath();
        String fileName = subCmdTransInfo.getName();
        long size = subCmdTransInfo.getSize();
        String ip = devInfo.getIp();
        long totalSent = 0;

        try {
            // With no network, code 4 is posted before the file is even opened.
            if (!networkChecker.isNetworkAvailable()) {
                EventBus.getDefault().post(new SendMessageEvent(ip, fileName, fullPath, -1, 4, id));
                return;
            }
            fileIn = new FileInputStream(fullPath);

            byte[] b = new byte[1024];
            int numRead;
            int progress = -1;

            while ((numRead = fileIn.read(b, 0, 1024)) != -1) {
                totalSent += numRead;

                // The token is checked before each chunk is written. Clearing it elsewhere cancels
                // the send partway through, and the cancel posts code 4.
                if (TextUtils.isEmpty(devInfo.getToken())) {
                    EventBus.getDefault().post(new SendMessageEvent(ip, fileName, fullPath, -1, 4, id));
                    return;
                }

                // Progress is posted only when it rises to an even percent. With size 100000, the
                // first chunk gives 1024*100/100000 = 1, which is skipped, and the second gives 2,
                // which is posted. A size of 0 makes this division throw, and the catch reports
                // that as a failure.
                int newProgress = (int) (totalSent * 100L / size);
                if (newProgress > progress && newProgress % 2 == 0) {
                    progress = newProgress;
                    if (AppConstants.isActive) {
                        EventBus.getDefault().post(new SendMessageEvent(ip, fileName, fullPath, progress, 2, id));
                    }
                }
                // The send ends once the declared size is reached, even if the file is longer. The
                // chunk that crosses the size is still written whole.
                if (totalSent >= size) {
                    outputStream.write(b, 0, numRead);
                    return;
                } else {
                    outputStream.write(b, 0, numRead);
                }
            }

        } catch (Exception | OutOfMemoryError e) {
            // Code 4 is posted before logging, so listeners hear of the failure even if analytics
            // fails.
            EventBus.getDefault().post(new SendMessageEvent(ip, fileName, fullPath, -1, 4, id));
            Bundle b = new Bundle();
            b.putString("APP_EXCEPTION", "sendXferData:" + e);
            b.putString("TRANS_SERVER_ERROR_PLATFORM", "PHONE");
            Analytics.getInstance().logEvent("TRANS_SERVER_SOCKET_ERROR", b);
        }
    }


    /**
     * Write errors are only logged and never reach the caller. reply and the header answers in run
     * go on as if the write worked.
     */
    public void sendBytes(byte[] data) {
        try {
            outputStream.write(data);
        } catch (Exception | OutOfMemoryError e) {
            Bundle bundle = new Bundle();
            bundle.putString("APP_EXCEPTION", "sendXferCmd:" + e);
            Analytics.getInstance().logEvent("TRANS_SERVER_SOCKET_ERROR", bundle);
        }
    }

    /**
     * Reads the 42-byte header the peer sends: 'S' or 'R', 0, a little-endian long, a 32-character key.
     */
    protected boolean readHead(byte[] head) throws IOException {
        // readFully blocks until all 42 bytes arrive. If the peer closes first it throws
        // EOFException, which run's catch swallows, so this returns true whenever it returns at
        // all.
        new DataInputStream(this.inputStream).readFully(head, 0, 42);
        return true;
    }

    /**
     * Answers the header with an 8-byte little-endian long: 0 before receiving, the size before sending.
     */
    protected void reply(long value) throws IOException {
        // The value goes through sendBytes, so a failed write here is only logged.
        sendBytes(AppUtils.longToBytes(value));
    }

    /**
     * Runs in two phases on the same streams. The first reads the header and may answer it or
     * serve a send, then return. The second either waits for a connected device's push order or
     * receives a file for an active device. A first phase that does not return always falls
     * through to the second.
     */
    @Override
    public void run() {
        SubCmdDeviceInfo senderDevInfo = null;
        // The sender is the first active device with the peer's address. Whether it is null picks
        // the branch in both phases.
        Iterator<SubCmdDeviceInfo> iterator = DeviceInfo.activeDevices.iterator();
        while (iterator.hasNext()) {
            SubCmdDeviceInfo device = iterator.next();
            if (device.getIp().equals(this.socket.getInetAddress().getHostAddress())) {
                senderDevInfo = device;
                break;
            }
        }

        SubCmdDeviceInfo receiverDevInfo = null;
        // A second lookup by the same address in deviceList skips devices whose platform is "pc".
        // Its info contents and command client are used as fallbacks for the sender's.
        Iterator<SubCmdDeviceInfo> iterator2 = DeviceInfo.deviceList.iterator();
        while (iterator2.hasNext()) {
            SubCmdDeviceInfo device = iterator2.next();
            if (device.getIp().equals(this.socket.getInetAddress().getHostAddress())) {
                if (!device.getPlatform().equals("pc")) {
                    receiverDevInfo = device;
                    break;
                }
            }
        }

        if (this.socket != null) {
            if (this.inputStream != null) {
                try {
                    // Fixed 42-byte transfer header
                    byte[] head = new byte[1024];
                    // Byte 0 is the command, bytes 2 to 9 are a long, and bytes 10 to 41 are the
                    // key, which is compared with computeKey results. Only 42 of the 1024 bytes
                    // are ever filled.
                    if (readHead(head)) {
                        String cmd = new String(AppUtils.subBytes(head, 0, 1));
                        long fileID = AppUtils.bytesToLong(AppUtils.subBytes(head, 2, 8));
                        String fileToUid = new String(AppUtils.subBytes(head, 10, 32));
                        // The peer is not active, so it is served through orders set on its
                        // connectedDevices entry. The header long is used only for "S".
                        if (senderDevInfo == null) {
                            Iterator<SubCmdDeviceInfo> deviceIterator = DeviceInfo.connectedDevices.iterator();
                            while (deviceIterator.hasNext()) {
                                SubCmdDeviceInfo device = deviceIterator.next();
                                if (device.getIp().equals(this.socket.getInetAddress().getHostAddress())) {
                                    if (cmd.equals("R")) {
                                        // Wait until a pull request is registered for this device or the socket is released
                                        while (!this.closed) {
                                            // The loop spins without sleeping until both pull
                                            // fields are set, or until closed becomes true.
                                            if (!TextUtils.isEmpty(device.getOrderPullID()) && !TextUtils.isEmpty(device.getOrderPullPath())) {
                                                String orderPullID = device.getOrderPullID();
                                                String orderPullPath = device.getOrderPullPath();
                                                // Both fields are cleared before they are checked,
                                                // so each pull order is used at most once, even when
                                                // it is rejected.
                                                device.setOrderPullID(null);
                                                device.setOrderPullPath(null);
                                                // If the ID does not match, the loop ends with
                                                // closed still false, so the second phase goes on to
                                                // wait for a push order on this same socket.
                                                if (TextUtils.isEmpty(orderPullID) || !orderPullID.equals(fileToUid)) {
                                                    break;
                                                }
                                                if (!TextUtils.isEmpty(orderPullPath) && FileTypeUtils.computeKey(orderPullPath).equals(fileToUid)) {
                                                    long fileSize = new File(orderPullPath).length();
                                                    // The peer first gets the 8-byte length, then the
                                                    // raw bytes. sendFile releases the streams and sets
                                                    // closed, so the second phase's wait exits at once.
                                                    sendBytes(AppUtils.longToBytes(fileSize));
                                                    sendFile(orderPullPath);
                                                    break;
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    } else if (cmd.equals("S")) {
                                        // The header long becomes the push length. The second
                                        // phase waits on this value being at least 0, so an "S"
                                        // header opens the push wait for this device.
                                        device.setOrderPushLen(fileID);
                                        sendBytes(AppUtils.longToBytes(0L));
                                        break;
                                    }
                                }
                            }
                        } else if (cmd.equals("S")) {
                            // For an active sender, "S" records the total length, answers 0, and
                            // falls through to the receive branch of the second phase.
                            senderDevInfo.setTotalLen(fileID);
                            reply(0L);
                        } else if (cmd.equals("R")) {
                            // For an active sender, "R" stores the header long as the start value
                            // and looks for the pending send command. It uses the sender's copy
                            // first, then the receiver device's copy.
                            senderDevInfo.setStart(fileID);
                            String sendCmdData = senderDevInfo.getSendFileInfoContent();
                            if (TextUtils.isEmpty(sendCmdData)) {
                                sendCmdData = receiverDevInfo.getSendFileInfoContent();
                            }
                            if (!TextUtils.isEmpty(sendCmdData)) {
                                CmdRequestInfo sendCmdReqInfo = new Gson().fromJson(sendCmdData, CmdRequestInfo.class);
                                if (sendCmdReqInfo != null) {
                                    // The request is serialized back to JSON and parsed again to
                                    // turn its generic payload into a SubCmdTransInfo.
                                    String sendCmdReqData = AppUtils.toJsonString(sendCmdReqInfo.getRequest());
                                    SubCmdTransInfo sendInfo = new Gson()
                                            .fromJson(sendCmdReqData, SubCmdTransInfo.class);
                                    if (!TextUtils.isEmpty(fileToUid)) {
                                        // The key covers the path followed by the decimal size, so
                                        // for a path ending in a.jpg and a size of 2048 the text
                                        // hashed ends in "a.jpg2048". A file with the same path
                                        // but a new size does not match.
                                        String pathSizeKey = FileTypeUtils.computeKey(sendInfo.getPath() + sendInfo.getSize());
                                        if (fileToUid.equals(pathSizeKey)) {
                                            // The peer gets the file size before any data. After
                                            // the send the handler returns, so no receive follows
                                            // on this socket.
                                            reply(sendInfo.getSize());
                                            sendFileData(senderDevInfo, sendInfo);
                                            // the send is over: its socket carries no receive
                                            releaseStreams();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                }
            }
        }
        // The second phase is reached after any first-phase outcome that did not return, including
        // a header read that threw.
        if (this.socket != null) {
            if (senderDevInfo == null) {
                Iterator<SubCmdDeviceInfo> deviceIterator = DeviceInfo.connectedDevices.iterator();
                while (deviceIterator.hasNext()) {
                    SubCmdDeviceInfo device = deviceIterator.next();
                    if (!TextUtils.isEmpty(device.getIp()) && device.getIp().equals(this.socket.getInetAddress().getHostAddress())) {
                        // Wait until a push request is registered for this device or the socket is released
                        while (!this.closed) {
                            // The wait needs all four push fields, with a length of at least 0.
                            // Both the header's "S" and other code must have filled them before
                            // the receive can start.
                            if (!TextUtils.isEmpty(device.getOrderPushPath()) && !TextUtils.isEmpty(device.getOrderPushSavePath()) && !TextUtils.isEmpty(device.getOrderPushID()) && device.getOrderPushLen() >= 0L) {
                                String orderPushPath = device.getOrderPushPath();
                                String orderSavePath = device.getOrderPushSavePath();
                                String orderID = device.getOrderPushID();
                                long orderLen = device.getOrderPushLen();
                                // The order is cleared before it is validated, and the length is
                                // reset to -1, so a rejected order is gone too and does not fire
                                // again.
                                device.setOrderPushPath(null);
                                device.setOrderPushSavePath(null);
                                device.setOrderPushID(null);
                                device.setOrderPushLen(-1L);
                                // The key of the source path must equal the order ID. Any empty
                                // value or a mismatch ends the handler.
                                String computedKey = FileTypeUtils.computeKey(orderPushPath);
                                if (TextUtils.isEmpty(orderID)) {
                                    return;
                                }
                                if (TextUtils.isEmpty(orderPushPath)) {
                                    return;
                                }
                                if (TextUtils.isEmpty(computedKey)) {
                                    return;
                                }
                                if (!computedKey.equals(orderID)) {
                                    return;
                                }
                                if (TextUtils.isEmpty(orderSavePath)) {
                                    return;
                                }
                                try {
                                    File sendFile = new File(orderSavePath);
                                    if (!sendFile.exists()) {
                                        sendFile.createNewFile();
                                    }
                                    // This FileOutputStream truncates, so an existing file at the
                                    // save path is overwritten from its start.
                                    this.fileOut = new FileOutputStream(sendFile);
                                    long totalSentSize = 0L;
                                    byte[] b = new byte[1024];
                                    int numRead;
                                    while ((numRead = this.inputStream.read(b)) != -1) {
                                        this.fileOut.write(b, 0, numRead);
                                        totalSentSize += numRead;
                                        // Reading stops once orderLen bytes have arrived. If
                                        // orderLen is 0, the first chunk is still written before
                                        // the check.
                                        if (totalSentSize >= orderLen) {
                                            break;
                                        }
                                    }
                                    // The media scan runs after every loop exit, including a
                                    // stream that ended short of orderLen.
                                    MediaScannerConnection.scanFile(AppConstants.context, new String[]{orderSavePath}, null, null);
                                    releaseStreams();
                                    return;
                                } catch (Exception | OutOfMemoryError e) {
                                }
                                releaseStreams();
                                return;
                            }
                        }
                        return;
                    }
                }
                return;
            } else {
                // Receiving for an active sender needs both the receive info and the saved info.
                // Each falls back to the receiver device's copy when the sender's is empty.
                String sendCmdData = senderDevInfo.getReceiveFileInfoContent();
                String savedCmdData = senderDevInfo.getSavedFileInfoContent();
                if (TextUtils.isEmpty(sendCmdData) && receiverDevInfo != null) {
                    sendCmdData = receiverDevInfo.getReceiveFileInfoContent();
                }
                if (TextUtils.isEmpty(savedCmdData) && receiverDevInfo != null) {
                    savedCmdData = receiverDevInfo.getSavedFileInfoContent();
                }
                if (!TextUtils.isEmpty(sendCmdData)) {
                    if (!TextUtils.isEmpty(savedCmdData)) {
                        SubCmdTransInfo sendInfo = JsonUtils.fromJson(sendCmdData, SubCmdTransInfo.class);
                        SubCmdTransInfo saveInfo = JsonUtils.fromJson(savedCmdData, SubCmdTransInfo.class);
                        // The data is written to getFalsePath. getPath is only the name it takes
                        // once the receive is complete.
                        if (TextUtils.isEmpty(saveInfo.getFalsePath())) {
                            return;
                        }
                        try {
                            // With no network, code 7 is posted with the final path, and no file
                            // is created.
                            if (!networkChecker.isNetworkAvailable()) {
                                EventBus.getDefault().post(new ReceiveMessageEvent(senderDevInfo.getIp(), saveInfo.getName(), saveInfo.getPath(), -1, 7));
                                return;
                            }
                            // Both branches open the temp path for writing from offset 0.
                            // createNewFile only makes sure the file exists first.
                            File file = new File(saveInfo.getFalsePath());
                            if (!file.exists()) {
                                file.createNewFile();
                                this.fileOut = new FileOutputStream(new File(saveInfo.getFalsePath()));
                            } else {
                                // the peer was answered offset 0, so the file is written from its start
                                this.fileOut = new FileOutputStream(saveInfo.getFalsePath());
                            }
                            byte[] b = new byte[1024];
                            int numRead;
                            boolean receivedDone = false;
                            int progress = -1;
                            long totalReceived = 0L;
                            while ((numRead = this.inputStream.read(b)) != -1) {
                                // A cleared token ends the receive before the chunk is counted, so
                                // receivedDone stays false and the result is reported as a
                                // failure.
                                if (TextUtils.isEmpty(senderDevInfo.getToken())) {
                                    break;
                                }
                                totalReceived += numRead;
                                // Progress is measured against the sender's declared size, with
                                // the same even-percent rule as sendFileData. Events carry the
                                // temp path and code 5.
                                int newProgress = (int) (totalReceived * 100L / sendInfo.getSize());
                                if (newProgress > progress && newProgress % 2 == 0) {
                                    progress = newProgress;
                                    if (AppConstants.isActive) {
                                        EventBus.getDefault().post(new ReceiveMessageEvent(senderDevInfo.getIp(), saveInfo.getName(), saveInfo.getFalsePath(), progress, 5));
                                    }
                                }
                                // Only reaching the declared size counts as success. A stream that
                                // ends early leaves receivedDone false.
                                if (totalReceived >= sendInfo.getSize()) {
                                    receivedDone = true;
                                    this.fileOut.write(b, 0, numRead);
                                    break;
                                } else {
                                    this.fileOut.write(b, 0, numRead);
                                }
                            }
                            // Success carries 100 and code 6, failure -1 and code 7. If the app is
                            // inactive, the event waits in queueEvent rather than being dropped.
                            ReceiveMessageEvent result = new ReceiveMessageEvent(senderDevInfo.getIp(), saveInfo.getName(), saveInfo.getPath(), receivedDone ? 100 : -1, receivedDone ? 6 : 7);
                            if (AppConstants.isActive) {
                                EventBus.getDefault().post(result);
                            } else {
                                queueEvent(result);
                            }
                            // The file has its name and the receive is cleared before the peer hears the result:
                            // its next file is stored anew.
                            if (receivedDone) {
                                // The rename and media scan run only on success, so a failed
                                // receive leaves the partial data under the temp path.
                                FileTypeUtils.renameFile(saveInfo.getFalsePath(), saveInfo.getPath());
                                MediaScannerConnection.scanFile(AppConstants.context, new String[]{saveInfo.getPath()}, null, null);
                            }
                            // Only the sender's copies are cleared. A fallback copy taken from the
                            // receiver device stays as it was.
                            senderDevInfo.setReceiveFileInfoContent("");
                            senderDevInfo.setSavedFileInfoContent("");

                            // The last argument is 0 for success and -1 for failure. The peer
                            // reads the outcome from it.
                            SubCmdTransInfo responseTransInfo = new SubCmdTransInfo("info", sendInfo.getId(), sendInfo.getName(), sendInfo.getPath(), receivedDone ? 0 : -1);

                            // Older protocol versions expect the payload as a JSON string
                            boolean receiveInfoToJson = senderDevInfo.getProtocolVersion() >= 3;
                            CmdResponseInfo cmdResponse = new CmdResponseInfo("XFER", receiveInfoToJson ? responseTransInfo : AppUtils.toJsonString(responseTransInfo));

                            // The reply goes over the sender's command WebSocket if it is open,
                            // otherwise the receiver device's. If neither is open, the peer is not
                            // told.
                            WebSocketClient cmdClient = senderDevInfo.getCmdClient();
                            if ((cmdClient == null || !cmdClient.isOpen()) && receiverDevInfo != null) {
                                cmdClient = receiverDevInfo.getCmdClient();
                            }
                            if (cmdClient != null && cmdClient.isOpen()) {
                                cmdClient.send(AppUtils.toJsonString(cmdResponse));
                            }
                            releaseStreams();
                            return;
                        } catch (Exception | OutOfMemoryError e) {
                            // The failure path posts, clears the info and replies like a failed
                            // receive, but it does not rename. The code after the catch then
                            // reaches the final releaseStreams.
                            ReceiveMessageEvent errorMsg = new ReceiveMessageEvent(senderDevInfo.getIp(), saveInfo.getName(), saveInfo.getPath(), -1, 7);
                            if (AppConstants.isActive) {
                                EventBus.getDefault().post(errorMsg);
                            } else {
                                queueEvent(errorMsg);
                            }
                            senderDevInfo.setReceiveFileInfoContent("");
                            senderDevInfo.setSavedFileInfoContent("");
                            SubCmdTransInfo responseTransInfo = new SubCmdTransInfo("info", sendInfo.getId(), sendInfo.getName(), sendInfo.getPath(), -1);
                            boolean receiveInfoToJson = senderDevInfo.getProtocolVersion() >= 3;
                            CmdResponseInfo cmdResponse = new CmdResponseInfo("XFER", receiveInfoToJson ? responseTransInfo : AppUtils.toJsonString(responseTransInfo));
                            WebSocketClient cmdClient = senderDevInfo.getCmdClient();
                            if ((cmdClient == null || !cmdClient.isOpen()) && receiverDevInfo != null) {
                                cmdClient = receiverDevInfo.getCmdClient();
                            }
                            if (cmdClient != null && cmdClient.isOpen()) {
                                cmdClient.send(AppUtils.toJsonString(cmdResponse));
                            }
                        }
                    }
                }
            }
            // This is reached by first-phase outcomes that did not return and by the receive's
            // catch path.
            releaseStreams();
        }
    }

    /**
     * Other threads call this to stop a handler. Setting closed ends any order wait in run.
     */
    public void close() {
        releaseStreams();
    }

    /**
     * closed is set before anything is closed, so a waiting run sees it even if a close throws.
     * Closing a stream obtained from a Socket also closes the socket.
     */
    public void releaseStreams() {
        this.closed = true;
        try {
            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
            if (this.fileOut != null) {
                this.fileOut.close();
                this.fileOut = null;
            }
            if (this.fileIn != null) {
                this.fileIn.close();
                this.fileIn = null;
            }
            // Because closing the socket streams above has usually closed the socket already, this
            // branch is normally skipped and socket stays non-null. A second call therefore finds
            // nothing left to close.
            if ((this.socket != null) && (!this.socket.isClosed())) {
                this.socket.close();
                this.socket = null;
            }
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putString("APP_EXCEPTION", "releaseSocket:" + e);
            Analytics.getInstance().logEvent("TRANS_SERVER_SOCKET_ERROR", bundle);
        }
    }

    /**
     * Serves a pull order: streams the whole file in 1024-byte chunks and always releases the
     * streams afterward, whether it succeeds or fails. Unlike sendFileData, it posts no events and
     * has no token check.
     */
    public void sendFile(String fullPath) {
        try {
            File file = new File(fullPath);
            this.fileIn = new FileInputStream(fullPath);
            byte[] b = new byte[1024];
            int totalSent = 0;
            int numRead;
            while ((numRead = this.fileIn.read(b, 0, 1024)) != -1) {
                totalSent += numRead;
                // The length is read again on every chunk, so the send stops at the file's current
                // length, or at end of file, whichever comes first.
                if (totalSent >= file.length()) {
                    outputStream.write(b, 0, numRead);
                    break;
                } else {
                    outputStream.write(b, 0, numRead);
                }

            }
            releaseStreams();
        } catch (Exception | OutOfMemoryError e) {
            releaseStreams();
            Bundle b = new Bundle();
            b.putString("APP_EXCEPTION", "sendXferData:" + e);
            b.putString("TRANS_SERVER_ERROR_PLATFORM", "PC");
            Analytics.getInstance().logEvent("TRANS_SERVER_SOCKET_ERROR", b);
        }
    }
}
