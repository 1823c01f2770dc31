/*
 * Holds exactly one of app or server, set by the chosen constructor. run checks app first. With an
 * app it initialises DeviceInfo, creates the save folders and refreshes the network address, in
 * that order. With a server it stops it.
 */
package tasks;

import app.bridge.ServerHost;
import app.util2.AppUtil;
import config.AppConstants;
import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.MobieApp;

/**
 * Work run on its own thread: with the app, the start-up set-up (this device's identity, the save
 * folders and the local address); with the PC bridge server, stopping it.
 */
public class BackgroundTask implements Runnable {

    public final MobieApp app;
    public final ServerHost server;

    public BackgroundTask(MobieApp app) {
        this.app = app;
        this.server = null;
    }

    public BackgroundTask(ServerHost server) {
        this.app = null;
        this.server = server;
    }

    @Override
    public void run() {
        if (app != null) {
            DeviceInfo.init(app);
            AppConstants.createSaveDirs();
            AppUtil.refreshNetworkAddress(app);
        } else if (server != null) {
            // Stopping runs on the thread that executes this task, not on the thread that built
            // it.
            server.stop();
        }
    }
}
