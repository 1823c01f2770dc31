/*
 * Checks what happens as the app starts under Robolectric: how the launch screen treats the login
 * user stored in preferences, how a share from outside goes through the launch screen to the main
 * screen when the app is not running, and how the application object tracks activities and sets
 * itself up. The tests read the app's static flags and fields right after each launch. They reach
 * delayed steps by advancing the main looper's virtual clock, and they wait in real time only for
 * the background set-up thread.
 */
package pelrivo.filetransfer.shareapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.mobie.lib_tool.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.session.SessionManager;
import app.util2.SerializedPrefs;
import config.ActivityFlags;
import config.AppConstants;
import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.AppHost;
import pelrivo.filetransfer.shareapp.MobieApp;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * The session check: the stored session survives the start only while its expiry is later than now (the main
     * screen is then told so); a past or unreadable expiry replaces it by the logged-out user (id -1); a user
     * without an email is left as it is.
     */
    @Test
    public void storedSessionIsKeptOnlyBeforeItsExpiry() {
        assertEquals(5L, userAfterLaunch("a@b.c", ",\"expire\":\"2099-12-31 23:59:59\"").getUser_id());
        assertTrue(ActivityFlags.fromShare);
        assertEquals(-1L, userAfterLaunch("a@b.c", ",\"expire\":\"2001-01-01 00:00:00\"").getUser_id());
        // The previous launch raised the flag and this one lowered it, so a launch that drops the
        // session sets it false again.
        assertFalse(ActivityFlags.fromShare);
        // An expiry that does not parse is treated like a past one.
        assertEquals(-1L, userAfterLaunch("a@b.c", ",\"expire\":\"soon\"").getUser_id());
        // A user with no expire field at all is logged out too.
        assertEquals(-1L, userAfterLaunch("a@b.c", "").getUser_id());
        assertEquals(5L, userAfterLaunch("", ",\"expire\":\"2099-12-31 23:59:59\"").getUser_id());
        assertFalse(ActivityFlags.fromShare);
    }

    /** Job 1: files shared while the app is not running: the two services start, and 2 s later MainActivity shows them. */
    @Test
    public void shareStartsTheAppAndReachesTheMainScreen() throws Exception {
        AppHost.phone();
        Context app = RuntimeEnvironment.getApplication();
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        File file = new File(app.getFilesDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        // An empty current activity stands for the app not running, so the share screen is
        // expected to start the launch screen.
        AppConstants.currentActivity = "";
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The share screen's next started activity is the intent that carries the share to the
        // launch screen.
        Robolectric.buildActivity(OuterShareActivity.class, send).setup();
        Intent launch = system.getNextStartedActivity();

        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        List<String> services = new ArrayList<>();
        // Drains every started service; sorting makes the check independent of the order in which
        // the launch screen starts them.
        for (Intent service; (service = system.getNextStartedService()) != null; ) {
            services.add(service.getComponent().getShortClassName() + " " + service.getAction());
        }
        services.sort(null);
        assertEquals(Arrays.asList("com.mobie.keep.alive.AliveService START",
                "com.mobie.lib_socket.tcp.service.FileTransService Action_Start"), services);
        // Idling 1.9 s, then 0.1 s more, pins the hand-over to the main screen to between 1.9 s
        // and 2 s after launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(system.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = system.getNextStartedActivity();
        assertTrue(launcher.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // 600 ms of virtual time lets the main screen's delayed steps list the shared file and
        // show its popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(file.getPath(), main.outerShareFiles.get(0).getFilePath());
        assertTrue(main.outerSharePopup.isShowing());
    }

    /** Job 2: the process start: the app's set-up thread, and the tracking of its activities. */
    @Test
    public void processStartTracksTheActivities() throws Exception {
        // The application object puts itself and the app context in statics when the test process
        // creates it.
        MobieApp app = (MobieApp) RuntimeEnvironment.getApplication();
        assertSame(app, MobieApp.instance);
        assertSame(app, AppConstants.appContext);
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        assertTrue(SessionManager.getInstance().activities.contains(launch.get()));
        assertTrue(AppConstants.isAppRunning);
        // The started count follows start and stop: 1 after setup, 0 after pause and stop.
        assertEquals(1, app.startedActivityCount);
        assertEquals("LaunchActivity", AppConstants.currentActivity);
        launch.pause().stop();
        assertEquals(0, app.startedActivityCount);
        launch.destroy();
        assertFalse(SessionManager.getInstance().activities.contains(launch.get()));
        // The device id is filled by a background thread, so the test polls up to 50 × 100 ms = 5
        // s of real time instead of idling the looper.
        for (int i = 0; i < 50 && DeviceInfo.deviceId.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(DeviceInfo.deviceId.isEmpty());
        assertTrue(new File(AppConstants.otherSaveDir).isDirectory());
    }

    /**
     * Builds a user the way the server's JSON is parsed, with user_id 5, the given email and an
     * optional expire field. It stores the user under the key the launch screen checks, runs one
     * launch and 2 s of main-looper time, and returns the stored user read back.
     */
    private static UserInfo userAfterLaunch(String email, String expire) {
        Context app = RuntimeEnvironment.getApplication();
        // as the account server's reply is read (AccountLoginActivity)
        UserInfo user = new Gson().fromJson("{\"user_id\":5,\"email\":\"" + email + "\",\"token\":\"t\"" + expire + "}", UserInfo.class);
        SerializedPrefs.writeSerializable(app, "KEY_LOGIN_USER", user);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return SerializedPrefs.readSerializable(app, "KEY_LOGIN_USER");
    }
}
