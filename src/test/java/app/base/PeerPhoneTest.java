/*
 * Runs the app's connection features on loopback against a PeerPhone stub, using the peer, main,
 * events, seen, entry, connected, pick and nextScreen helpers that the tests use without declaring
 * them. In each test the peer sends a command (heart, probe, open, send, contact) and the app
 * answers. The test then waits with until for a line the peer logged, or for an event the app
 * posted. The app keeps its state in static DeviceInfo and AppConstants fields, so the test that
 * moves DeviceInfo.port restores it in finally.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrivo.filetransfer.shareapp.AppHost.until;

import android.app.NotificationManager;
import android.content.Intent;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.callback.HeartbeatTimerTask;
import app.net.socket.SocketManager;
import app.util2.ReceiveMessageEvent;
import app.util2.RefuseEvent;
import app.util2.SendMessageEvent;
import config.AppConstants;
import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.PeerSession;
import pelrivo.filetransfer.shareapp.MobieApp;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.FileTransActivity;
import stubs.PeerPhone;
import welnofen.filetransfer.syncdata.fonego.BridgeHost;

/**
 * Jobs 1-5, 7, 8, 10 and 12 (this device scans a peer) of the connect area: a peer phone (stubs/peer-phone) and the
 * app, on loopback. The tests that use the transfer port run in this sandbox, whose app holds the port first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PeerPhoneTest extends PeerSession {
    @Test
    public void commandServerRunsFromTheScreenAndMovesDownWhenItsPortIsTaken() throws Exception {
        peer.start();
        peer.heart();
        assertTrue(until(() -> seen("< heart reply " + DeviceInfo.deviceId)));
        int port = DeviceInfo.port;
        SocketManager manager = new SocketManager();
        // Holding 23450 open makes the server started next fall back one port lower, which is why
        // 23449 is expected.
        try (ServerSocket taken = new ServerSocket(23450)) {
            DeviceInfo.port = 23450;
            manager.start(new ConnectRequestCallback(main));
            assertTrue(until(() -> DeviceInfo.port == 23449 && manager.server != null));
            // A second stub aimed at the fallback port, on its own ports so that it does not clash
            // with the first peer.
            PeerPhone second = new PeerPhone();
            second.appPort = 23449;
            second.port = 23484;
            second.xfer = 23485;
            second.start();
            second.heart();
            assertTrue(until(() -> second.lines.contains("< heart reply " + DeviceInfo.deviceId)));
            second.stop();
        } finally {
            // Stops only the server started here.
            manager.server.stop();
            DeviceInfo.port = port;
        }
    }

    @Test
    public void probeRegistersThePeerAndOnlyAnotherAppGetsThisDevicesInfo() throws Exception {
        peer.start();
        peer.probe();
        assertTrue(until(() -> entry() != null));
        assertTrue(entry().isServer());
        assertEquals("127.0.0.1", entry().getIp());
        // The pause gives any PROB reply time to arrive before the check that none came. A peer of
        // the same app gets no device info.
        Thread.sleep(300);
        assertFalse(seen("< PROB"));
        peer.stop();
        // Once the peer stops, its entry has to disappear from the list.
        assertTrue(until(() -> entry() == null));

        // A new peer under another app name and on other ports. This one gets this device's name
        // and id in a PROB reply and is not marked as a server.
        peer = new PeerPhone();
        peer.appPort = DeviceInfo.port;
        peer.port = 23482;
        peer.xfer = 23483;
        peer.appName = "OtherApp";
        peer.start();
        peer.probe();
        assertTrue(until(() -> seen("< PROB " + DeviceInfo.deviceName + " " + DeviceInfo.deviceId)));
        assertFalse(entry().isServer());
    }

    @Test
    public void heartbeatsBothWaysAndASilentPeerIsDropped() throws Exception {
        peer.start();
        peer.probe();
        assertTrue(until(() -> entry() != null));
        peer.heart();
        assertTrue(until(() -> seen("< heart reply " + DeviceInfo.deviceId)));
        SubCmdDeviceInfo device = entry();
        // With the heart time 5 s old, HeartbeatTimerTask sends a heart. The peer's reply has to
        // bring the time back under 4 s.
        device.setHeartTime(System.currentTimeMillis() - 5000);
        new HeartbeatTimerTask(main).run();
        assertTrue(until(() -> seen("< heart") && System.currentTimeMillis() - device.getHeartTime() < 4000));
        // After 11 s of silence the same task drops the device from onlineDevices.
        device.setHeartTime(System.currentTimeMillis() - 11000);
        new HeartbeatTimerTask(main).run();
        assertFalse(DeviceInfo.onlineDevices.contains(device));
    }

    @Test
    public void connectRequestInFrontAnswersAllowAndRefuse() throws Exception {
        // connected() brings the peer to an accepted connection, so the peer is in activeDevices.
        connected();
        assertTrue(until(() -> seen("< CONN accept")));
        assertTrue(DeviceInfo.activeDevices.contains(entry()));
        // A further open while the app is in front shows the confirm dialog. Its cancel button has
        // to send reject.
        peer.open();
        assertTrue(until(() -> ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        assertTrue(until(() -> seen("< CONN reject")));
    }

    @Test
    public void connectRequestBehindPostsANotificationThenTheDialog() throws Exception {
        peer.start();
        peer.probe();
        assertTrue(until(() -> entry() != null));
        MobieApp.instance.startedActivityCount = 0; // no screen of the app is started: it is behind
        peer.open();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is looked up by the id the app posts it under.
        assertTrue(until(() -> shadowOf(manager).getNotification(0x1005) != null));
        // Moving the main looper two seconds on lets the delayed dialog show.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        assertTrue(until(() -> seen("< CONN reject")));
        // Refusing in the dialog also takes the notification away.
        assertEquals(null, shadowOf(manager).getNotification(0x1005));
    }

    @Test
    public void peersAnswerToThisDevicesRequestUpdatesTheDevice() throws Exception {
        peer.start();
        peer.probe();
        assertTrue(until(() -> entry() != null));
        // This device opens the connection, and the peer answers open by default.
        main.openConnection(entry());
        assertTrue(until(() -> seen("< CONN open")));
        // On acceptance the entry's token becomes this app's name, and FileTransActivity is the
        // next screen.
        assertTrue(until(() -> main.getString(R.string.app_name).equals(entry().getToken())));
        assertEquals(FileTransActivity.class.getName(), nextScreen().getComponent().getClassName());
        // Closing sets the token back to the empty string.
        peer.close();
        assertTrue(until(() -> "".equals(entry().getToken())));
        // With the peer set to reject, a second open has to post a RefuseEvent.
        peer.answer = "reject";
        main.openConnection(entry());
        assertTrue(until(() -> events.stream().anyMatch(e -> e instanceof RefuseEvent)));
    }

    @Test
    public void receivesAFileAndAContactOfALegacyPeerInNestedJson() throws Exception {
        BridgeHost.providers();
        // Protocol 2 makes the peer a legacy one: its XFER requests carry the JSON nested as a
        // string.
        peer.protocol = 2;
        connected();
        File file = new File(peer.dir, "notes.txt");
        Files.write(file.toPath(), new byte[2500]);
        peer.send(file);
        assertTrue(until(() -> seen("result notes.txt 0")));
        assertTrue(seen("< XFER push (nested string)"));
        // The 2500 bytes land under the same name in AppConstants.otherSaveDir.
        assertEquals(2500, new File(AppConstants.otherSaveDir, "notes.txt").length());
        peer.contact("Ann", "555");
        assertTrue(until(() -> seen("result Ann@#@555 0")));
        // A contact arrives under a file name that joins the name and the number with @#@.
        assertTrue(events.stream().anyMatch(e -> e instanceof ReceiveMessageEvent && ((ReceiveMessageEvent) e).state == 6
                && ((ReceiveMessageEvent) e).fileName.equals("Ann@#@555")));
        BridgeHost.stop();
    }

    /** The user picks a file on the transfer screen; the peer asks for it (ready) and reports the result. */
    void sendsAFileThatThePeerAsksFor(int protocol) throws Exception {
        peer.protocol = protocol;
        ActivityController<FileTransActivity> screen = connected();
        // pick chooses a 3000-byte file on the screen. The peer asks for it and logs how many
        // bytes it received.
        File file = pick(screen, "photo" + protocol + ".bin", 3000);
        assertTrue(until(() -> seen("received " + file.getName() + " 3000 bytes")));
        assertTrue(until(() -> events.stream().anyMatch(e -> e instanceof SendMessageEvent && ((SendMessageEvent) e).state == 3)));
    }

    @Test
    public void sendsAFileThatALegacyPeerAsksForInFrames() throws Exception {
        sendsAFileThatThePeerAsksFor(2);
    }

    @Test
    public void sendsAFileThatThePeerFetchesFromTheTransferPort() throws Exception {
        sendsAFileThatThePeerAsksFor(3);
    }

    /** Job 12: this device scans a peer's QR code (the JSON of "my QR code"), and can then send to it. */
    @Test
    public void thisDeviceScansAPeersQrCodeAndCanSendToIt() throws Exception {
        peer.start();
        // Request code 1 with the QR JSON in the code extra starts the connection. The intent of
        // the next started activity builds the transfer screen.
        main.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent().putExtra("code", peer.code()));
        ActivityController<FileTransActivity> screen = Robolectric.buildActivity(FileTransActivity.class, nextScreen()).setup();
        assertTrue(until(() -> seen("< CONN accept")));
        pick(screen, "scan.txt", 100);
        assertTrue(until(() -> seen("received scan.txt 100 bytes")));
    }

    @Test
    public void aClosedSocketReportsTheUnfinishedReceiveAsFailed() throws Exception {
        peer.protocol = 2;
        // hold makes the peer stop after the push, so the receive is still unfinished when drop
        // closes the socket. The app must then post state 7 and remove the peer entry.
        peer.hold = true;
        connected();
        File file = new File(peer.dir, "big.bin");
        Files.write(file.toPath(), new byte[5000]);
        peer.send(file);
        assertTrue(until(() -> seen("held push")));
        peer.drop();
        assertTrue(until(() -> events.stream().anyMatch(e -> e instanceof ReceiveMessageEvent && ((ReceiveMessageEvent) e).state == 7)));
        assertEquals(null, entry());
    }

    @Test
    public void aClosedSocketReportsTheUnfinishedSendAsFailed() throws Exception {
        aClosedSocketReportsTheUnfinishedSendAsFailed(3);
    }

    /** A legacy peer's request is held as a JSON string. */
    @Test
    public void aClosedSocketReportsALegacyPeersUnfinishedSendAsFailed() throws Exception {
        aClosedSocketReportsTheUnfinishedSendAsFailed(2);
    }

    void aClosedSocketReportsTheUnfinishedSendAsFailed(int protocol) throws Exception {
        peer.protocol = protocol;
        // The held peer stops at the file info, so drop finds the send unfinished and state 4 is
        // expected.
        peer.hold = true;
        ActivityController<FileTransActivity> screen = connected();
        pick(screen, "unsent.bin", 2000);
        assertTrue(until(() -> seen("held info")));
        peer.drop();
        assertTrue(until(() -> events.stream().anyMatch(e -> e instanceof SendMessageEvent && ((SendMessageEvent) e).state == 4)));
    }

    /** A peer gone from the network answers no ping: the command server closes its socket within seconds. */
    @Test
    public void aPeerThatAnswersNoPingIsClosedWithinSeconds() throws Exception {
        // A client that does the WebSocket upgrade and then never answers. The read loop ends only
        // at end of stream, that is, when the server closes the socket.
        try (Socket silent = new Socket(InetAddress.getLoopbackAddress(), DeviceInfo.port)) {
            silent.getOutputStream().write(("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            // Each read waits at most 10 s.
            silent.setSoTimeout(10000);
            InputStream in = silent.getInputStream();
            while (in.read() != -1) {
                // the handshake's answer and the pings, until the server closes the socket
            }
        }
    }

    @Test
    public void anUnknownPeersTransferIsNotHandled() throws Exception {
        peer.start();
        // The peer sends a file without having probed or connected. The app logs code 3 under
        // BaseTransferActivity and sends no XFER reply.
        peer.send(new File("pom.xml"));
        assertTrue(until(() -> ShadowLog.getLogsForTag("BaseTransferActivity").stream().anyMatch(log -> log.msg.endsWith("code 3"))));
        assertFalse(seen("< XFER"));
    }
}
