/*
 * Runs the app inside Robolectric as if on a phone. start() sets up the phone once per
 * application, then launches LaunchActivity and follows each activity and service the app asks
 * for, snapshotting each screen. keep() continues that loop for a set time while real time drives
 * the main looper, and it replays taps from a file. until and settle serve the tests that talk to
 * the app over sockets. All the loops drain the intent queues of ShadowApplication, so intents
 * started by the app are only acted on when one of these loops runs.
 */
package pelrivo.filetransfer.shareapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import pelrivo.filetransfer.shareapp.activity.LaunchActivity;
import pelrivo.filetransfer.shareapp.activity.MainActivity;
import welnofen.filetransfer.syncdata.fonego.TableProvider;

/**
 * The start command's host (README: mvn -B -ntp test -Dtest=AppHost). Robolectric plays the phone: it creates the
 * application (MobieApp, from the manifest), and this starts LaunchActivity as the launcher would, lets its 2 s delay
 * pass, follows each activity and service that the app asks the system for, and writes a PNG of each screen that it
 * shows to target/screens/. The phone has shared storage, and TableProvider (the stand-in) as its contacts and media
 * providers (phone()), where a run puts its files and contacts before the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    /**
     * A relative path, so the screens land under the working directory of the run.
     */
    public static final File SCREENS = new File("target/screens");

    @Test
    public void run() throws Exception {
        // The seconds system property defaults to 0, so a plain test run only starts the app and
        // returns.
        keep(start(), Long.getLong("seconds", 0));
    }

    /**
     * Keeps the app running for the given seconds, or until target/app.stop appears, while peers talk to it: the
     * main looper's clock follows real time, and each activity and service that the app starts is created (each new
     * screen is written to target/screens/ too). The user's taps come from target/app.tap: one view id name a line
     * (as btn_dialog_confirm), tapped on the dialog in front or else on the screen. Returns the activity shown last.
     */
    public static Activity keep(Activity shown, long seconds) throws Exception {
        File stop = new File("target/app.stop");
        // A stop file left from an earlier run is removed, or the loop would end at once.
        stop.delete();
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        if (seconds > 0) {
            System.out.println("App running for " + seconds + " s: command port " + config.DeviceInfo.port + ", transfer port "
                    + config.DeviceInfo.portXfer + ", address " + config.DeviceInfo.ipAddress + "; to stop: touch " + stop);
        }
        // With 0 seconds the end is now, so the loop body never runs and the given activity is
        // returned.
        long end = System.currentTimeMillis() + 1000 * seconds;
        // Screens of this loop are numbered from 100, which keeps them apart from start's numbers,
        // which begin at 1.
        for (int screen = 100; System.currentTimeMillis() < end && !stop.exists(); ) {
            Thread.sleep(100);
            // Sleeping 100 ms and then advancing the looper by 100 ms keeps its clock in step with
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent service; (service = system.getNextStartedService()) != null; ) {
                Class<? extends Service> kind = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // Each started service is built, created and given one start command, with the
                // screen counter as its start id.
                Robolectric.buildService(kind, service).create().startCommand(0, screen);
            }
            // Taps come before the activity queue is read, so a screen opened by a tap is built in
            // the same round.
            tap(shown);
            for (Intent next; (next = nextActivity(system)) != null; screen++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("Screen " + screen + ": " + type.getSimpleName());
                snapshot(shown, screen + "_" + type.getSimpleName() + ".png");
            }
        }
        return shown;
    }

    /** Runs the start as the host would and returns the activity that is shown last. */
    public static Activity start() throws Exception {
        // Robolectric keeps the activities of the runs before (the app's SessionManager lists them): their main
        // screens' heartbeat timers would go on dropping and probing this run's devices
        for (Activity old : app.session.SessionManager.getInstance().activities) {
            if (old instanceof MainActivity && ((MainActivity) old).searchTimer != null) {
                ((MainActivity) old).searchTimer.cancel();
            }
        }
        phone();
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        Activity shown = null;
        // Follows the chain of the app's own activities until one of them starts no further
        // activity.
        for (int screen = 1; next != null; screen++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
            // Lets the work the new screen posted run before it is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            snapshot(shown, screen + "_" + type.getSimpleName() + ".png");
            // Moving the clock 2 s on covers the launch screen's delay before it starts the next
            // activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            for (Intent service; (service = system.getNextStartedService()) != null; ) {
                Class<? extends Service> kind = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(kind, service).create().startCommand(0, screen);
            }
            next = nextActivity(system);
        }
        return shown;
    }

    /**
     * The next of the app's own activities that it started. A screen of the system's (an intent with no component: the
     * installer, a permission request, a chooser, a settings screen) is left to the system: its action is printed.
     */
    private static Intent nextActivity(ShadowApplication system) {
        Intent next;
        // Intents with no component are printed and skipped; the loop goes on to the next one in
        // the queue.
        while ((next = system.getNextStartedActivity()) != null && next.getComponent() == null) {
            System.out.println("System screen: " + next.getAction());
        }
        return next;
    }

    /**
     * The application that phone() last set up; a different application object means a new
     * sandbox, which gets its own set-up.
     */
    private static Object phone;

    /** The phone's shared storage and its contacts and media providers, once; a run may call it first to fill them. */
    public static void phone() {
        if (phone != RuntimeEnvironment.getApplication()) {
            phone = RuntimeEnvironment.getApplication();
            ShadowEnvironment.addExternalDir("emulated");
            // as on a phone, the public folders (Download, Pictures, ...) lie in the shared storage
            ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
            // The same provider class serves both authorities, so contacts and media share one
            // implementation.
            Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
            Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
        }
    }

    private static void tap(Activity shown) throws Exception {
        File taps = new File("target/app.tap");
        if (!taps.exists()) {
            return;
        }
        for (String name : java.nio.file.Files.readAllLines(taps.toPath())) {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The latest dialog is tapped only while it shows; otherwise the view is looked up on
            // the activity's window.
            View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : shown.getWindow()).getDecorView();
            // An unknown name gives id 0, no view is found, and the line is reported as not on the
            // screen.
            View view = root.findViewById(shown.getResources().getIdentifier(name.trim(), "id", shown.getPackageName()));
            System.out.println("Tap " + name + (view == null ? ": not on the screen" : ""));
            if (view != null) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The file is removed after all its lines have run, so each tap happens once.
        taps.delete();
    }

    /** Runs the main looper (and lets real time pass) until the condition holds, for 10 s at most; returns it. */
    public static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s, each running what the main looper has queued.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that has just come true after the last round still
        // counts.
        return condition.getAsBoolean();
    }

    /**
     * Lets what the peers' last messages started finish on the main looper before the test ends: a message that is
     * still queued then is dropped with the looper, and EventBus would post nothing more to the main thread.
     */
    public static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // gets a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
