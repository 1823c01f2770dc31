/*
 * A single Runnable type that serves several of MainActivity's delayed tasks. run switches on
 * action and works directly on the activity's popup, search timer, cache dialog and cache text. An
 * action number with no case does nothing.
 */
package app.callback;

import android.Manifest;
import android.os.Build;
import android.view.Gravity;

import androidx.core.app.NotificationManagerCompat;

import app.lan.LanSearcher;
import app.util2.PermissionHelper;
import pelrivo.filetransfer.shareapp.activity.MainActivity;

/**
 * Work the main screen posts with a delay on its UI handler; action selects what runs.
 * 0 and 4 show the share-in popup, 1 and 3 restart the LAN search, 2 ends the cache clearing,
 * 5 runs the start-up checks (notification permission, first LAN search).
 */
public class DelayedAction implements Runnable {
    public final MainActivity activity;
    public final int action;

    public DelayedAction(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
            case 4:
                // A finishing activity cannot show the popup, so a delay that outlives the screen
                // skips it.
                if (!activity.isFinishing()) {
                    activity.outerSharePopup.showAtLocation(activity.tvTitle, Gravity.BOTTOM, 0, 0);
                }
                break;
            case 1:
            case 3:
                // The running search and its timer are stopped before a new search starts, so two
                // searches never run side by side.
                LanSearcher.getInstance().stop();
                if (activity.searchTimer != null) {
                    activity.searchTimer.cancel();
                }
                MainActivity.startLanSearch(activity);
                break;
            case 2:
                // "0.0K" is the text the cache click guard treats as already empty.
                if (activity.cacheDialog != null && activity.cacheDialog.isShowing()) {
                    activity.cacheDialog.dismiss();
                }
                activity.tvCache.setText("0.0K");
                break;
            case 5:
                // Nothing runs when the delay ends after the screen has started finishing.
                if (activity.isFinishing()) {
                    break;
                }
                // From API 33 notifications stay off until POST_NOTIFICATIONS is granted.
                if (Build.VERSION.SDK_INT >= 33 && !NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                    PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            new MainPermissionDialogCallback(activity));
                }
                // The search starts right away, whatever the notification permission answer turns
                // out to be.
                MainActivity.startLanSearch(activity);
                break;
        }
    }
}
