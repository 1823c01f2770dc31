package app.session;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities (filled by ActivityTracker), so that leaving the app can finish them
 * all.
 */
public class SessionManager {
    public static SessionManager instance;
    public final List<Activity> activities = new ArrayList<>();

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
