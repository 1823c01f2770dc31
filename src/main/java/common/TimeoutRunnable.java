/*
 * Only sets fragment.canClick back to true; the fragment is held until the posted task runs.
 */
package common;

import pelrivo.filetransfer.shareapp.fragment.HomeFragment;

/**
 * Posted 1500 ms after a radar device was tapped: taps are taken again.
 */
public class TimeoutRunnable implements Runnable {
    public final HomeFragment fragment;

    public TimeoutRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.canClick = true;
    }
}
