/*
 * Deferred step of the launch screen that opens the main activity with the given list. Type 0
 * passes true as the second argument, and every other type passes false.
 */
package app.callback;

import java.util.List;

import pelrivo.filetransfer.shareapp.activity.LaunchActivity;

public final class LaunchRunnable implements Runnable {
    
    /**
     * Type 1 and any value other than 0 behave the same.
     */
    public final int type;
    public final LaunchActivity activity;
    public final List items;
    
    public LaunchRunnable(LaunchActivity activity, List items, int type) {
        this.type = type;
        this.activity = activity;
        this.items = items;
    }
    
    @Override
    public final void run() {
        switch (type) {
            case 0: {
                activity.openMainActivity(items, true);
                break;
            }
            case 1: {
                activity.openMainActivity(items, false);
                break;
            }
            default: {
                activity.openMainActivity(items, false);
                break;
            }
        }
    }
}
