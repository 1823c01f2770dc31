package pelrivo.filetransfer.shareapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrivo.filetransfer.shareapp.AppHost.until;

import android.content.Intent;

import com.mobie.lib_tool.bean.FileInfo;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.net.socket.SocketManager;
import app.util2.SelectionManager;
import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.activity.FileTransActivity;
import pelrivo.filetransfer.shareapp.activity.MainActivity;
import stubs.PeerPhone;

/**
 * The set-up of the tests with a peer phone: no peers known, the app started as AppHost starts it and its command
 * server up (the peer is pointed at its port), the test (which has @Subscribe methods) registered for the app's
 * events; afterwards the peer stopped and the app settled. Also the steps those tests share: the peer connects, the
 * user picks a file.
 */
public abstract class PeerSession {
    public MainActivity main;
    public PeerPhone peer = new PeerPhone();

    @Before
    public void start() throws Exception {
        DeviceInfo.devices.clear();
        DeviceInfo.activeDevices.clear();
        DeviceInfo.connectedDevices.clear();
        main = (MainActivity) AppHost.start();
        AppHost.until(() -> SocketManager.stopped); // the command server has started, on DeviceInfo.port
        peer.appPort = DeviceInfo.port;
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() throws Exception {
        EventBus.getDefault().unregister(this);
        peer.stop();
        AppHost.settle();
    }

    protected boolean seen(String prefix) {
        synchronized (peer.lines) {
            return peer.lines.stream().anyMatch(line -> line.startsWith(prefix));
        }
    }

    protected SubCmdDeviceInfo entry() {
        for (SubCmdDeviceInfo device : DeviceInfo.deviceList) {
            if (device.getDeviceId().equals(peer.id)) {
                return device;
            }
        }
        return null;
    }

    /** The peer probes, asks to connect, and the user taps Allow (as job 4); the transfer screen opens for it. */
    protected ActivityController<FileTransActivity> connected() throws Exception {
        peer.start();
        peer.probe();
        assertTrue(until(() -> entry() != null));
        peer.open();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        Intent screen = nextScreen();
        assertEquals(FileTransActivity.class.getName(), screen.getComponent().getClassName());
        return Robolectric.buildActivity(FileTransActivity.class, screen).setup();
    }

    /** The user picks a file of that size and comes back to the transfer screen, which sends it. */
    protected File pick(ActivityController<FileTransActivity> screen, String name, int size) throws Exception {
        File file = new File(main.getFilesDir(), name);
        Files.write(file.toPath(), new byte[size]);
        FileInfo picked = new FileInfo(file.getName(), file.getPath(), 0, 0);
        picked.setSize(size);
        SelectionManager.getInstance().selectedMap.put(file.getPath(), picked);
        screen.pause().resume();
        return file;
    }

    protected static Intent nextScreen() throws Exception {
        Intent[] next = new Intent[1];
        until(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
