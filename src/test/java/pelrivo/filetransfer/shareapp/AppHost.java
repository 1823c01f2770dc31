package pelrivo.filetransfer.shareapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

    public static final File SCREENS = new File("target/screens");

    @Test
    public void run() throws Exception {
        start();
    }

    /** Runs the start as the host would and returns the activity that is shown last. */
    public static Activity start() throws Exception {
        phone();
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        Activity shown = null;
        for (int screen = 1; next != null; screen++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            snapshot(shown, screen + "_" + type.getSimpleName() + ".png");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            for (Intent service; (service = system.getNextStartedService()) != null; ) {
                Class<? extends Service> kind = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(kind, service).create().startCommand(0, screen);
            }
            next = system.getNextStartedActivity();
        }
        return shown;
    }

    private static Object phone;

    /** The phone's shared storage and its contacts and media providers, once; a run may call it first to fill them. */
    public static void phone() {
        if (phone != RuntimeEnvironment.getApplication()) {
            phone = RuntimeEnvironment.getApplication();
            ShadowEnvironment.addExternalDir("emulated");
            Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
            Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
        }
    }

    private static void snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
