/*
 * Shared base class for the tests that pair the app with a PeerPhone stub. @Before clears the
 * static device lists, starts the app through AppHost.start, waits for SocketManager.stopped,
 * points the peer at the command port and registers for the app's events; @After undoes the
 * registrations, stops the peer and settles the looper. Between them, connected() or a subclass's
 * own steps open a session, pick() queues a file on the transfer screen, and seen() and entry()
 * let tests wait on the peer's log and on the app's device list.
 */
package pelrivo.filetransfer.shareapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrivo.filetransfer.shareapp.AppHost.until;

import android.app.Activity;
import android.content.Intent;

import com.mobie.lib_tool.bean.FileInfo;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.net.socket.SocketManager;
import app.session.SessionManager;
import app.util2.ReceiveMessageEvent;
import app.util2.RefuseEvent;
import app.util2.SelectionManager;
import app.util2.SendMessageEvent;
import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.activity.FileTransActivity;
import pelrivo.filetransfer.shareapp.activity.MainActivity;
import stubs.PeerPhone;

/**
 * The set-up of the tests with a peer phone: no peers known, the app started as AppHost starts it and its command
 * server up (the peer is pointed at its port), the test registered for the app's transfer events; afterwards the
 * peer stopped and the app settled. Also the steps that these tests share: the user allowing the peer, and picking
 * a file on the transfer screen.
 */
public abstract class PeerSession {
    public MainActivity main;
    public PeerPhone peer = new PeerPhone();
    /**
     * EventBus calls the subscribers on the posting thread by default, and the app's socket
     * threads post, so the list must accept adds while a test reads it.
     */
    public final List<Object> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(SendMessageEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(ReceiveMessageEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(RefuseEvent event) {
        events.add(event);
    }

    @Before
    public void start() throws Exception {
        // The lists are static, so entries from a test before would otherwise still be there.
        DeviceInfo.devices.clear();
        DeviceInfo.activeDevices.clear();
        DeviceInfo.connectedDevices.clear();
        main = (MainActivity) AppHost.start();
        // Waits up to 10 s for SocketManager.stopped before the peer is given the port.
        AppHost.until(() -> SocketManager.stopped); // the command server has started, on DeviceInfo.port
        peer.appPort = DeviceInfo.port;
        // Registered only after the start, so events from the start itself are not collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() throws Exception {
        EventBus.getDefault().unregister(this);
        // the sandbox's EventBus outlives the test: its transfer screens would take the next test's events
        for (Activity old : SessionManager.getInstance().activities) {
            if (old instanceof FileTransActivity) {
                EventBus.getDefault().unregister(old);
                ((FileTransActivity) old).pollTimer.cancel();
            }
        }
        peer.stop();
        // Lets what the peer's last messages started run on the main looper before the sandbox
        // ends.
        AppHost.settle();
    }

    public boolean seen(String prefix) {
        // peer.lines is locked while it is scanned, so the peer's thread cannot add a line in the
        // middle.
        synchronized (peer.lines) {
            return peer.lines.stream().anyMatch(line -> line.startsWith(prefix));
        }
    }

    /** The app's entry for the peer. */
    public SubCmdDeviceInfo entry() {
        // Matched by device id; null until the peer's probe has been added to the list.
        for (SubCmdDeviceInfo device : DeviceInfo.deviceList) {
            if (device.getDeviceId().equals(peer.id)) {
                return device;
            }
        }
        return null;
    }

    /** The peer probes, asks to connect, and the user taps Allow; the transfer screen opens for it. */
    public ActivityController<FileTransActivity> connected() throws Exception {
        peer.start();
        peer.probe();
        assertTrue(until(() -> entry() != null));
        peer.open();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The confirm button of the connect dialog is the Allow tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        Intent screen = nextScreen();
        assertEquals(FileTransActivity.class.getName(), screen.getComponent().getClassName());
        return Robolectric.buildActivity(FileTransActivity.class, screen).setup();
    }

    /** The user picks a file of that size and comes back to the transfer screen, which sends it. */
    public File pick(ActivityController<FileTransActivity> screen, String name, int size) throws Exception {
        File file = select(name, size);
        // Pausing and resuming makes the transfer screen pick up the new selection, as when the
        // user returns from the picker.
        screen.pause().resume();
        return file;
    }

    /** A file of that size that the user selects (in LocalActivity) for the transfer screen. */
    public File select(String name, int size) throws Exception {
        File file = new File(main.getFilesDir(), name);
        // The file is all zero bytes; only its size matters to these tests.
        Files.write(file.toPath(), new byte[size]);
        FileInfo picked = new FileInfo(file.getName(), file.getPath(), 0, 0);
        picked.setSize(size);
        // Keyed by path, so picking the same path again replaces the earlier entry.
        SelectionManager.getInstance().selectedMap.put(file.getPath(), picked);
        return file;
    }

    public static Intent nextScreen() throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took from the queue; after 10 s
        // with none, null is returned.
        until(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
