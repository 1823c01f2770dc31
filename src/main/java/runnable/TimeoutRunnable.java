/*
 * Reads USBFragment state at the moment it runs. It returns early when the view is not created or
 * startTime is negative. Otherwise, once TIMEOUT ms have passed with the connecting panel visible,
 * it marks the activity idle and swaps the connecting panel for the failure panel.
 */
package runnable;

import android.view.View;

import pelrivo.filetransfer.shareapp.fragment.connect.USBFragment;

/**
 * 30 s watchdog of a USB connect attempt: if the connecting panel still shows and the attempt
 * started at least 30 s ago, the failure panel shows. Posts left from earlier attempts find a newer
 * start time and do nothing.
 */
public class TimeoutRunnable implements Runnable {
    public static final long TIMEOUT = 30 * 1000;
    public final USBFragment fragment;

    public TimeoutRunnable(USBFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A negative startTime means no attempt is pending. Without a created view, the panel
        // fields are not used.
        if (!fragment.isViewCreated || fragment.startTime < 0) {
            return;
        }
        if (fragment.scroll_connect_ing.getVisibility() == View.VISIBLE
                && System.currentTimeMillis() - fragment.startTime >= TIMEOUT) {
            // The activity is marked idle before the failure panel replaces the connecting one.
            fragment.activity.isIdle = true;
            fragment.scroll_connect_ing.setVisibility(View.GONE);
            fragment.scroll_connect_failure.setVisibility(View.VISIBLE);
        }
    }
}
