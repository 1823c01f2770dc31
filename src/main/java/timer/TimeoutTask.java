/*
 * Reads QRCodeFragment state at the moment it runs. It calls showFailure only if the view exists,
 * startTime is not negative, the connecting panel is visible, and at least TIMEOUT ms have passed
 * since startTime.
 */
package timer;

import android.view.View;

import pelrivo.filetransfer.shareapp.fragment.connect.QRCodeFragment;

/**
 * 30 s watchdog of a QR connect attempt: if the fragment still shows the connecting panel and the
 * attempt started at least 30 s ago, the failure panel is shown. Posts left from earlier attempts
 * find a newer start time and do nothing.
 */
public class TimeoutTask implements Runnable {
    public static final long TIMEOUT = 30 * 1000;
    public final QRCodeFragment fragment;

    public TimeoutTask(QRCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A negative startTime means no attempt is pending. A run after the view is gone returns
        // before touching the panels.
        if (!fragment.viewCreated || fragment.startTime < 0) {
            return;
        }
        if (fragment.scroll_connect_ing.getVisibility() == View.VISIBLE
                && System.currentTimeMillis() - fragment.startTime >= TIMEOUT) {
            // Uses the fragment's own showFailure, the same method PcConnectRunnable calls when a
            // request fails.
            fragment.showFailure();
        }
    }
}
