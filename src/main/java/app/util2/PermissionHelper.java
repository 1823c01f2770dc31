/*
 * Checks runtime permission sets and asks for missing ones. When everything is already granted,
 * requestPermissions reports at once. Otherwise it stores the callback in a static map under a new
 * id and starts PermissionActivity with the permissions and that id as extras. The activity asks
 * the system; deliver() then finishes it, takes the callback out by id and calls it, so each
 * callback runs at most once. The caller and the activity share only that id, which is why the map
 * is static and concurrent.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import config.PermissionArrays;

/**
 * Runtime permissions: checks of the permission sets, and requests that work from an activity and
 * from a service alike, through a small see-through activity that asks and reports back.
 */
public class PermissionHelper {

    /**
     * Result of a request. onGranted tells whether all were granted; when not, onDenied follows,
     * with true when a permission was denied for good, so only the system settings can grant it.
     */
    public interface PermissionCallback {
        void onGranted(boolean granted);

        void onDenied(boolean deniedForGood);
    }

    /**
     * Ids from incrementAndGet start at 1, so the getIntExtra default of 0 never matches a stored
     * callback.
     */
    private static final AtomicInteger nextId = new AtomicInteger();
    /**
     * Entries are removed only in deliver. A request whose activity never delivers leaves its
     * callback in the map.
     */
    private static final Map<Integer, PermissionCallback> callbacks = new ConcurrentHashMap<>();

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pictures, videos and music.
     */
    public static boolean hasMediaPermission(Context context) {
        // From API 33 the ANDROID_13 set is checked instead of DEFAULT.
        return hasPermissions(context, Build.VERSION.SDK_INT >= 33 ? PermissionArrays.ANDROID_13 : PermissionArrays.DEFAULT);
    }

    /**
     * Contacts.
     */
    public static boolean hasOtherPermission(Context context) {
        return hasPermissions(context, PermissionArrays.other);
    }

    /**
     * Documents, apps and archives: all-files access from API 30, the storage permissions before.
     */
    public static boolean hasDocPermission(Context context) {
        // From API 30 no permission array is checked; only Environment.isExternalStorageManager()
        // decides.
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }
        return hasPermissions(context, PermissionArrays.DEFAULT);
    }

    /**
     * Asks for the permissions and reports to callback (may be null). When all are already granted
     * the callback is told at once.
     */
    public static void requestPermissions(Context context, String[] permissions, PermissionCallback callback) {
        if (hasPermissions(context, permissions)) {
            if (callback != null) {
                callback.onGranted(true);
            }
            return;
        }
        // An id is used up only when the activity is actually needed; with a null callback nothing
        // is stored, but the request is still shown.
        int id = nextId.incrementAndGet();
        if (callback != null) {
            callbacks.put(id, callback);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("id", id);
        // Starting an activity from a context that is not an activity, such as a service, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The see-through activity that shows the system permission dialog (declared in the manifest).
     */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After a re-creation the pending request still reports to this activity.
            if (savedInstanceState == null) {
                String[] permissions = getIntent().getStringArrayExtra("permissions");
                if (Build.VERSION.SDK_INT >= 23 && permissions != null) {
                    // The request code 1 is not checked when the result comes back, since each
                    // activity makes only one request.
                    requestPermissions(permissions, 1);
                } else {
                    // Below API 23 nothing is asked. A null permission array counts as granted;
                    // otherwise the current state is reported.
                    deliver(permissions == null || hasPermissions(this, permissions), false);
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An interrupted request gives empty arrays: not granted, may be asked again.
            boolean granted = grantResults.length > 0;
            boolean deniedForGood = false;
            // A denied permission whose rationale is no longer shown counts as denied for good.
            // For example, one permission granted and one denied with a rationale gives granted
            // false and deniedForGood false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        deniedForGood = true;
                    }
                }
            }
            deliver(granted, deniedForGood);
        }

        private void deliver(boolean granted, boolean deniedForGood) {
            // The activity finishes before the callback runs, and the callback runs on the main
            // thread.
            finish();
            // Removing the entry makes any later delivery for the same id find nothing.
            PermissionCallback callback = callbacks.remove(getIntent().getIntExtra("id", 0));
            if (callback != null) {
                callback.onGranted(granted);
                if (!granted) {
                    callback.onDenied(deniedForGood);
                }
            }
        }
    }
}
