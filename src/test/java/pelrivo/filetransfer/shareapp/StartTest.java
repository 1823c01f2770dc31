/*
 * Starts the app through AppHost on a small xhdpi screen and checks where it lands. With nothing
 * in the way it lands on the main screen with its home tab; with notifications turned off it lands
 * on the permission screen.
 */
package pelrivo.filetransfer.shareapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.util2.PermissionHelper;
import pelrivo.filetransfer.shareapp.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launchLeadsToMainActivityWithHomeTab() throws Exception {
        Activity shown = AppHost.start();
        assertTrue(shown instanceof MainActivity);
        MainActivity main = (MainActivity) shown;
        // The home tab is the fragment the main screen shows first, so currentFragment must be
        // that very object, not just an equal one.
        assertSame(main.homeFragment, main.currentFragment);
        assertTrue(main.homeFragment.isVisible());
    }

    /** Notifications off: the start asks for them, and the system's request screen is left to the system. */
    @Test
    public void theStartGoesOnPastTheSystemsPermissionRequest() throws Exception {
        // Turning notifications off in the shadow manager before the start is the only thing that
        // sends the app down the permission path here.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Activity shown = AppHost.start();
        assertTrue(shown instanceof PermissionHelper.PermissionActivity);
        // Only the request intent's action is checked; the system screen it would open is never
        // driven.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(shown).getNextStartedActivityForResult().intent.getAction());
    }
}
