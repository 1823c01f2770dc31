package pelrivo.filetransfer.shareapp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;

import app.net.socket.SocketManager;
import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.activity.MainActivity;
import stubs.PeerPhone;

/**
 * The set-up of the tests with a peer phone: no peers known, the app started as AppHost starts it and its command
 * server up (the peer is pointed at its port), the test (which has @Subscribe methods) registered for the app's
 * events; afterwards the peer stopped and the app settled.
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
}
