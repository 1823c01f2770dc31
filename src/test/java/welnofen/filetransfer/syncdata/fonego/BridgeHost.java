/*
 * Hosts the app's bridge under Robolectric by doing the work of adb and of the platform. start
 * records the real clock and sends the start broadcast. pump then creates, starts and destroys
 * services from the intents the shadow application has recorded, and moves the main looper on by
 * the real time that has passed. stop sends the stop broadcast, pumps, and closes the provider
 * databases. The static services map and providers list carry this state between calls, so
 * providers() must run before start, and stop clears the list for the next run. Session ties this
 * into JUnit setup and teardown, and Pc speaks the line protocol from the PC's side.
 */
package welnofen.filetransfer.syncdata.fonego;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host of the FoneGo bridge (README): Robolectric plays the phone. Run it with
 * mvn -B -ntp -q test -Dtest=BridgeHost -Dport=45678 (optional -Dseconds=600). It does what adb and the system do:
 * it delivers the start broadcast with the port (as "am broadcast -a welnofen.filetransfer.syncdata.fonego.start
 * --ei port N"), creates the service that the app asks the system for, and keeps the main looper running while the
 * PC client talks to the app, the app's clock kept with real time as a phone's is. When the file target/fonego.stop
 * appears (or after the given seconds) it delivers the stop broadcast, destroys the service that the app stops, and ends.
 * Before starting it makes target/sdcard the phone's storage and puts a few demo files there (Download/hello.txt,
 * Pictures/dot.png, which it also enters in the media store), a photo for contact 1 and the MMS part
 * content://mms/part/1, and it registers TableProvider for the contacts and media authorities, which Robolectric
 * does not have.
 * The tests use the same start, pump and stop, and request for the PC's side.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeHost {
    public static final String START = "welnofen.filetransfer.syncdata.fonego.start";
    public static final String STOP = "welnofen.filetransfer.syncdata.fonego.stop";
    /**
     * Keyed by the service's class name. An entry lives from the first start intent for that class
     * until a stop intent removes it, so later starts reuse the same controller.
     */
    public static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    public static final List<TableProvider> providers = new ArrayList<>();
    /** The real time (System.nanoTime) up to which the app's clock has been moved on; start() sets it. */
    public static long clockKeptTo;

    @Test
    public void run() throws Exception {
        // A stop file left from an earlier run is deleted first, or the loop below would end at
        // once.
        File stopFile = new File("target/fonego.stop");
        stopFile.delete();
        int port = Integer.parseInt(System.getProperty("port", "45678"));
        // With the default of 600 seconds the deadline is now plus 600000 ms; the loop ends at the
        // deadline or when the stop file appears, whichever comes first.
        long end = System.currentTimeMillis() + 1000 * Long.parseLong(System.getProperty("seconds", "600"));
        providers();
        File storage = new File("target/sdcard").getAbsoluteFile();
        // With storage pointed at target/sdcard, the demo files are written to real disk and stay
        // there after the run.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        new File(storage, "Pictures").mkdirs();
        new File(storage, "Download").mkdirs();
        Files.write(new File(storage, "Download/hello.txt").toPath(), "Hello from the phone\n".getBytes(StandardCharsets.UTF_8));
        // Four bytes are written, which matches the SIZE of 4 in the media store row below.
        Files.write(new File(storage, "Pictures/dot.png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, storage + "/Pictures/dot.png");
        image.put(MediaStore.Images.Media.SIZE, 4);
        // Goes to the TableProvider registered for the media authority, which creates table
        // external_images_media with these columns.
        app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // TableProvider.openFile maps a URI path to files/ with slashes turned into underscores,
        // so this file is served as contact 1's display photo.
        Files.write(new File(app().getFilesDir(), "contacts_1_display_photo").toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff});
        // TableProvider does not serve this URI, so one fixed stream is registered for this single
        // part.
        shadowOf(app().getContentResolver()).registerInputStream(Uri.parse("content://mms/part/1"),
                new ByteArrayInputStream("MMS text part".getBytes(StandardCharsets.UTF_8)));
        start(port);
        System.out.println("FoneGo bridge on port " + port + ", storage " + storage + "; to stop: touch " + stopFile);
        // Each round sleeps 100 ms, so the stop file is noticed within about a tenth of a second.
        while (!stopFile.exists() && System.currentTimeMillis() < end) {
            pump(100);
        }
        stop();
        System.out.println("FoneGo bridge stopped");
    }

    /** Contacts and media providers for Robolectric, which has none (test stand-ins); stop() closes them. */
    public static void providers() {
        // One TableProvider per authority, each with its own in-memory database.
        providers.add(Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY));
        providers.add(Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY));
    }

    /** As adb: the start broadcast with the port; then the system's part. */
    public static void start(int port) throws Exception {
        // The baseline is taken before the broadcast, so the first keepClock also covers the time
        // start itself takes.
        clockKeptTo = System.nanoTime();
        app().sendBroadcast(new Intent(START).putExtra("port", port));
        // pump(0) creates and starts the service the broadcast asked for, without waiting.
        pump(0);
    }

    /** As adb: the stop broadcast; then the system's part, and time for the server to close. */
    public static void stop() throws Exception {
        app().sendBroadcast(new Intent(STOP));
        pump(200);
        for (TableProvider provider : providers) {
            provider.db.close();
        }
        // Clearing the list lets the next providers() call start with fresh instances.
        providers.clear();
    }

    /**
     * The system's part: runs the main looper with its clock kept (keepClock), creates the services the app starts
     * and destroys those it stops.
     */
    public static void pump(long millis) throws Exception {
        ShadowApplication system = shadowOf(app());
        // The clock is moved on before intents are read, so broadcasts and messages that are
        // already due can queue their service requests first.
        keepClock();
        for (Intent intent; (intent = system.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // A service that was already created is not built again; it only receives another
            // startCommand.
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            // Every start passes flags 0 and start id 1.
            services.get(name).startCommand(0, 1);
        }
        for (Intent intent; (intent = system.getNextStoppedService()) != null; ) {
            // A stop for a service that was never created finds no controller and is ignored.
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        // The sleep gives the real threads time to run; the second keepClock then runs the looper
        // messages that came due during it.
        Thread.sleep(millis);
        keepClock();
    }

    /** As a phone's clock: moves the app's clock on by the real time since the last round, so postDelayed messages run. */
    public static void keepClock() {
        // Only whole milliseconds are moved on, and clockKeptTo advances by exactly that much, so
        // the rest carries over. Example: 2.7 ms since the last round moves the clock 2 ms, and
        // the remaining 0.7 ms counts next time.
        long millis = (System.nanoTime() - clockKeptTo) / 1000000;
        clockKeptTo += millis * 1000000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The set-up of the bridge tests: the bridge started on PORT with the providers, and one PC connected to it. */
    public abstract static class Session {
        public static final int PORT = 45672;
        public Pc pc;

        @Before
        public void connect() throws Exception {
            // Providers first, then start; each stop closes and clears them, so every test gets
            // fresh databases.
            providers();
            BridgeHost.start(PORT);
            // The Pc constructor retries, which covers the time the server takes to open after the
            // broadcast.
            pc = new Pc(PORT);
        }

        @After
        public void disconnect() throws Exception {
            pc.close();
            BridgeHost.stop();
        }
    }

    /** The PC's side in the tests: one connection, "RID URI\n" out, "RID N\n" and N bytes back (null for -1). */
    public static class Pc implements AutoCloseable {
        public final Socket socket;
        public final DataInputStream in;
        public final OutputStream out;

        public Pc(int port) throws Exception {
            Socket connected = null;
            // Attempts with i from 0 to 51, 50 ms apart: 52 tries, about 2.6 s of waiting, before
            // the last IOException is thrown.
            for (int i = 0; connected == null; i++) {
                try {
                    connected = new Socket("127.0.0.1", port);
                } catch (IOException e) {
                    if (i > 50) {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
            socket = connected;
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        public String request(String rid, String uri) throws IOException {
            out.write((rid + " " + uri + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The reply head is "RID N". Only the number after the first space is read; the RID is
            // not compared with the one sent.
            String head = line();
            int n = Integer.parseInt(head.substring(head.indexOf(' ') + 1));
            // A negative length means no result, and no body follows.
            if (n < 0) {
                return null;
            }
            byte[] body = new byte[n];
            // Blocks until all N bytes have arrived, and throws EOFException if the stream ends
            // first.
            in.readFully(body);
            return new String(body, StandardCharsets.UTF_8);
        }

        public String line() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // Reads one byte at a time up to the newline, which is dropped; at end of stream the
            // bytes read so far are returned.
            for (int b; (b = in.read()) != '\n' && b >= 0; ) {
                line.write(b);
            }
            return line.toString("UTF-8");
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
