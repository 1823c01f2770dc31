/*
 * Drives ConnectActivity under Robolectric in its QR, PIN, USB and Nearby modes against a PcPeer
 * on loopback, and checks which panel each mode's fragment shows as a link opens, fails and
 * closes. A test gets its screen in one of two ways: open builds it straight from an intent, and
 * attached walks the main screen's scan flow and then has the PC attach with the scanned token.
 * The screen is kept in a field so that leave can reset its connection after every test. The
 * events list gathers the NamedId events delivered to the on subscriber, so the tests can check
 * what the app posted.
 */
package pelrivo.filetransfer.shareapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrivo.filetransfer.shareapp.AppHost.until;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import app.net.socket.CommandServer;
import app.net.socket.SocketManager;
import app.util2.ConnectEvent;
import app.util2.NamedId;
import config.AppConstants;
import app.base.BaseTransferActivity;
import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.PeerSession;
import pelrivo.filetransfer.shareapp.R;
import stubs.PcPeer;
import welnofen.filetransfer.syncdata.fonego.BridgeHost;

/** Jobs 6, 9 and 11: the connect screen in each mode, with a PC (stubs/pc) on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConnectActivityTest extends PeerSession {
    /**
     * The screen of the current test, set by open, attached or the USB test; it stays null if a
     * test never builds one, and leave then skips the reset.
     */
    ConnectActivity screen;
    /**
     * JUnit makes a new test instance for every test method, so each test starts with a fresh PC
     * peer.
     */
    PcPeer pc = new PcPeer();
    /**
     * A copy-on-write list, so the streams that until polls can read it while events are added,
     * without a ConcurrentModificationException.
     */
    final List<NamedId> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(NamedId event) {
        events.add(event);
    }

    @Before
    public void pointThePcAtTheApp() {
        // The PC must dial the port the app listens on, so it is pointed there before every test.
        pc.appPort = DeviceInfo.port;
    }

    @After
    public void leave() throws Exception {
        if (screen != null) {
            // Drops whatever link the test left open before the next test builds its own screen;
            // BridgeHost.pump then runs as it does after each build.
            screen.resetConnection();
        }
        BridgeHost.pump(100);
    }

    /** The connect screen as the main screen opens it, with the system's part (the services it starts). */
    ConnectActivity open(String type, String token, boolean connecting) throws Exception {
        // connect_type chooses the mode ("QR_CODE", "PIN_CODE" or "Nearby" in these tests),
        // connect_token is the token the screen expects, and connect_ing is the connecting flag
        // the main screen passes.
        Intent intent = new Intent(main, ConnectActivity.class).putExtra("connect_type", type)
                .putExtra("connect_token", token).putExtra("connect_ing", connecting);
        // setup takes the activity through create, start and resume, so its fragments and panels
        // exist before the test reads them.
        screen = Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
        BridgeHost.pump(0);
        return screen;
    }

    static boolean shown(View panel) {
        return panel.getVisibility() == View.VISIBLE;
    }

    /** The user scans a PC's QR code on the main screen; the PC attaches by its token once the API request is over. */
    void attached(String token) throws Exception {
        // The camera permission is granted before the Capture_Pc event is posted, so the next
        // activity that main starts for a result is the scanner that the following line reads.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EventBus.getDefault().post(new ConnectEvent(AppConstants.CaptureMode.Capture_Pc));
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // The scanner's result carries the scanned text under "code"; the token rides in its t
        // parameter, and the PC must use the same token later to be accepted.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "https://www.welnofen.example/pc?t=" + token));
        // The scan result makes main start ConnectActivity, which is built from that very intent.
        screen = Robolectric.buildActivity(ConnectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        BridgeHost.pump(0);
        assertEquals("QR_CODE", screen.getIntent().getStringExtra("connect_type"));
        // The PC attaches only after the connecting panel has gone, since an attach made while the
        // request is still running would race it.
        assertTrue(until(() -> !shown(screen.qrCodeFragment.scroll_connect_ing)));
        pc.token = token;
        pc.connect();
        // attach returns the app's answer as a plain word: "accept" or "reject".
        assertEquals("accept", pc.attach());
    }

    @Test
    public void qrModeShowsSuccessWhenThePcAttachesAndStartAfterDisconnect() throws Exception {
        attached("t-1234");
        // Both the success panel and the socketConnected flag must change, since the panel alone
        // does not prove the socket was kept.
        assertTrue(until(() -> shown(screen.qrCodeFragment.scroll_state_success) && screen.socketConnected));
        screen.qrCodeFragment.tvPelriVoQuit.performClick();
        // Quitting asks for confirmation first; the link ends only once the dialog's confirm
        // button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // After the confirm, the screen returns to its start panel and the PC is gone from
        // DeviceInfo.connectedDevices.
        assertTrue(until(() -> shown(screen.qrCodeFragment.scrollStart) && DeviceInfo.connectedDevices.isEmpty()));
    }

    @Test
    public void aPcWithAnotherTokenIsRejectedAndAClosingPcEndsTheLink() throws Exception {
        open("QR_CODE", "t-good", false);
        pc.token = "t-bad";
        pc.connect();
        // A token that differs from the screen's connect_token is refused, the failure panel
        // shows, and a NamedId with id 0 is posted.
        assertEquals("reject", pc.attach());
        assertTrue(until(() -> shown(screen.qrCodeFragment.scroll_connect_failure) && events.stream().anyMatch(e -> e.id == 0)));
        pc.token = "t-good";
        // The same PC retries on its open link without calling connect again, so a refusal does
        // not close the socket.
        assertEquals("accept", pc.attach());
        assertTrue(until(() -> shown(screen.qrCodeFragment.scroll_state_success)));
        pc.close();
        // The PC closing the link returns the screen to its start panel and clears
        // socketConnected.
        assertTrue(until(() -> shown(screen.qrCodeFragment.scrollStart) && !screen.socketConnected));
    }

    @Test
    public void aClosedSessionGetsNoAnswerAndNoEvent() throws Exception {
        attached("t-gone");
        // The first socket of the first connected device is the attached PC's session.
        WebSocket session = DeviceInfo.connectedDevices.get(0).getSockets().get(0);
        session.close();
        assertTrue(until(() -> !session.isOpen()));
        events.clear();
        // Both commands are given the closed session, one with the session's token and one with
        // another token; neither may post a NamedId.
        BaseTransferActivity.handleConnCommand(screen, session, null, "{\"subcmd\":\"wifi\",\"token\":\"t-gone\"}");
        BaseTransferActivity.handleConnCommand(screen, session, null, "{\"subcmd\":\"wifi\",\"token\":\"t-other\"}");
        assertTrue(events.isEmpty());
    }

    @Test
    public void pcPushAndPullOrdersMoveTheBytesOnTheTransferPort() throws Exception {
        attached("t-files");
        File local = new File(main.getCacheDir(), "from-pc.txt");
        Files.write(local.toPath(), "sent by the PC".getBytes(StandardCharsets.UTF_8));
        // The destination is in the public Downloads folder, the shared storage that a PC order
        // may reach.
        String phonePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "from-pc.txt").getPath();
        pc.push(local, phonePath);
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(phonePath).toPath()));
        File back = new File(main.getCacheDir(), "back.txt");
        // pull returns the number of bytes it received, which must equal the size of the file
        // pushed.
        assertEquals(local.length(), pc.pull(phonePath, back));
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(back.toPath()));
    }

    /** Orders for the app's own files, outside the shared storage: a pull is not queued, a push makes no file. */
    @Test
    public void pcOrdersOutsideTheSharedStorageMoveNothing() throws Exception {
        attached("t-own");
        WebSocket session = DeviceInfo.connectedDevices.get(0).getSockets().get(0);
        // The server is cast to CommandServer so that commands can be fed to onMessage directly,
        // as if the PC had sent them.
        CommandServer server = (CommandServer) SocketManager.getInstance().server;
        File own = new File(main.getFilesDir(), "notes.txt");
        Files.write(own.toPath(), "the app's own".getBytes(StandardCharsets.UTF_8));
        // The path lies in the app's private files folder, so the pull order must leave the
        // device's pull path unset.
        server.onMessage(session, "{\"cmd\":\"PULL\",\"request\":{\"id\":\"1\",\"path\":\"" + own.getPath() + "\"}}");
        assertNull(DeviceInfo.connectedDevices.get(0).getOrderPullPath());
        // The folder is named Download but sits inside the app's private files folder, so a
        // matching folder name alone must not let the push through.
        File pushed = new File(main.getFilesDir(), "Download/pushed.txt");
        server.onMessage(session, "{\"cmd\":\"PUSH\",\"request\":{\"id\":\"2\",\"path\":\"" + pushed.getPath() + "\"}}");
        assertFalse(pushed.exists());
    }

    /** Job 9's empty file: the PC's push ends, and the phone keeps an empty file. */
    @Test
    public void aPcPushOfAnEmptyFileEnds() throws Exception {
        attached("t-empty");
        File empty = new File(main.getCacheDir(), "empty.txt");
        empty.createNewFile();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "empty.txt");
        // The push runs on another thread, so a push that never ends fails the until check instead
        // of blocking the test.
        CompletableFuture<Void> push = CompletableFuture.runAsync(() -> {
            try {
                pc.push(empty, saved.getPath());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(until(push::isDone));
        assertEquals(0, saved.length());
        // The file must exist and be zero bytes long, so a push of nothing still leaves a file
        // behind.
        assertTrue(saved.exists());
    }

    @Test
    public void pinModeAnnouncesTheCodeAndShowsSuccessWhenThePcArrives() throws Exception {
        open("PIN_CODE", null, false);
        // The PC starts waiting for the code before the user types it, off the test thread,
        // because pin returns only once it has a Socket.
        CompletableFuture<Socket> arrival = CompletableFuture.supplyAsync(() -> {
            try {
                return pc.pin("4321");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        screen.pinFragment.etCode.editText.setText("4321");
        screen.findViewById(R.id.tv_code_start).performClick();
        // The connecting panel shows right after the tap, before BridgeHost.pump runs.
        assertTrue(shown(screen.pinFragment.scroll_connect_ing));
        BridgeHost.pump(0);
        assertTrue(until(arrival::isDone));
        // The PC's socket is closed once it has arrived, and the success panel must still follow.
        arrival.get().close();
        assertTrue(until(() -> shown(screen.pinFragment.scroll_connect_success)));
    }

    @Test
    public void usbModeConnectsWhenThePcEntersAndFailsAfter30Seconds() throws Exception {
        // The start broadcast makes main open ConnectActivity in USB mode, which the assertions
        // below check.
        main.sendBroadcast(new Intent("pelrivo.filetransfer.shareapp.start"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("USB", next.getStringExtra("connect_type"));
        screen = Robolectric.buildActivity(ConnectActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(screen.usbFragment.scroll_connect_ing));
        screen.usbFragment.startTime -= 30000; // 30 s pass: the wall clock that it reads, and the looper's
        // The looper runs the screen's delayed steps for the same 30 seconds that startTime was
        // moved back by.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shown(screen.usbFragment.scroll_connect_failure));

        // A bridge host is started and a Pc on the same port connects and then closes, which turns
        // the USB screen to success even after the timeout's failure.
        BridgeHost.start(45673);
        new BridgeHost.Pc(45673).close();
        assertTrue(until(() -> shown(screen.usbFragment.scroll_state_success)));
        // The bridge host is stopped so that later tests do not find it running.
        BridgeHost.stop();
    }

    @Test
    public void nearbyModeWaitsForThePcFoundOnTheLan() throws Exception {
        open("Nearby", "pc-device-7", false);
        assertTrue(shown(screen.nearbyFragment.scroll_connect_ing));
        // In Nearby mode, the token passed when opening the screen is the one the PC must attach
        // with.
        pc.token = "pc-device-7";
        pc.connect();
        assertEquals("accept", pc.attach());
        assertTrue(until(() -> shown(screen.nearbyFragment.scroll_connect_success)));
    }
}
