/*
 * Reads PinFragment state at the moment it runs. It does nothing without a created view or with a
 * negative connectStartTime. Otherwise, once TIMEOUT ms have passed with the connecting panel
 * visible, it stops the LanSearcher instance, marks the activity idle and swaps the connecting
 * panel for the failure panel.
 */
package task;

import android.view.View;

import app.lan.LanSearcher;
import pelrivo.filetransfer.shareapp.fragment.connect.PinFragment;

/**
 * 30 s watchdog of a PIN connect attempt: if the connecting panel still shows and the attempt
 * started at least 30 s ago, the LAN send stops and the failure panel shows. Posts left from earlier
 * attempts find a newer start time and do nothing.
 */
public class TimeoutRunnable implements Runnable {
    public static final long TIMEOUT = 30 * 1000;
    public final PinFragment fragment;

    public TimeoutRunnable(PinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A negative connectStartTime means no attempt is pending. Without a created view, the
        // panel fields are not used.
        if (!fragment.viewCreated || fragment.connectStartTime < 0) {
            return;
        }
        if (fragment.scroll_connect_ing.getVisibility() == View.VISIBLE
                && System.currentTimeMillis() - fragment.connectStartTime >= TIMEOUT) {
            // The LAN search is stopped before the panels change, in the same step on the posting
            // thread.
            LanSearcher.getInstance().stop();
            fragment.activity.isIdle = true;
            fragment.scroll_connect_ing.setVisibility(View.GONE);
            fragment.scroll_connect_failure.setVisibility(View.VISIBLE);
        }
    }
}
