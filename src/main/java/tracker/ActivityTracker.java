/*
 * Mirrors each activity's lifecycle into shared app state: creation and destruction add and remove
 * the activity in SessionManager's list, while start and stop move MobieApp.startedActivityCount
 * up and down. The count is only right if every onActivityStarted is later matched by
 * onActivityStopped.
 */
package tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.session.SessionManager;
import config.AppConstants;
import pelrivo.filetransfer.shareapp.MobieApp;

/**
 * Follows the app's activities: keeps SessionManager's list, marks the app running and counts the
 * started activities in MobieApp.startedActivityCount (0 = the app is in the background).
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final MobieApp app;

    public ActivityTracker(MobieApp app) {
        this.app = app;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SessionManager.getInstance().add(activity);
        // Set on every creation; this class never clears it.
        AppConstants.isAppRunning = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // On a switch between screens the next activity starts before the previous one stops, so
        // the count stays above 0.
        app.startedActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        app.startedActivityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SessionManager.getInstance().remove(activity);
    }
}
