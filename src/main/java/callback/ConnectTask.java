/*
 * Only sets activity.pendingInit back to true when run; until then the task keeps a reference to
 * the activity it was built with.
 */
package callback;

import pelrivo.filetransfer.shareapp.activity.ConnectActivity;

/**
 * Posted 1500 ms after a start or retry tap on the QR page: lets the next tap through again.
 */
public class ConnectTask implements Runnable {
    public final ConnectActivity activity;

    public ConnectTask(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pendingInit = true;
    }
}
