/*
 * Checks the bridge's lifecycle through BridgeHost. The start broadcast brings up FoneService with
 * its server on the given port and a foreground notification whose text follows whether a PC is
 * connected. The stop broadcast tears all of this down. A second test covers AppStart's layout in
 * both orientations, the battery receiver's percentage, the stop on power disconnect, and the
 * unregistering of the start receiver.
 */
package welnofen.filetransfer.syncdata.fonego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welnofen.filetransfer.syncdata.fonego.BridgeHost.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ConnectException;
import java.net.Socket;

import app.bridge.BatteryReceiver;

/** Jobs 1-3 and 14-15: start and stop by broadcast, the connection state in the notification, AppStart (with its
 * stop on unplugging), battery. */
@RunWith(RobolectricTestRunner.class)
public class FoneGoTest {

    /**
     * Reads the text of the notification posted under this fixed id, or returns null when none is
     * posted.
     */
    public static String notificationText() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(756789813);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void broadcastsStartAndStopTheServerAndTheNotificationShowsThePc() throws Exception {
        BridgeHost.start(45671);
        FoneService service = (FoneService) BridgeHost.services.get(FoneService.class.getName()).get();
        // The server takes its port from the broadcast extra.
        assertEquals(45671, service.server.port);
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals("ShareApp is connecting", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        try (BridgeHost.Pc pc = new BridgeHost.Pc(45671)) {
            // A path that does not exist reports size 0, and this first exchange switches the
            // notification to connected.
            assertEquals("{\"size\":0}", pc.request("1", "file://fileinfo?path=/nowhere/x"));
            assertEquals("ShareApp has connected with your PC", notificationText());
        }
        // The text changes back asynchronously once the Pc closes; this polls up to 100 times, 20
        // ms apart, for about two seconds.
        for (int i = 0; i < 100 && !"ShareApp is connecting".equals(notificationText()); i++) {
            Thread.sleep(20);
        }
        assertEquals("ShareApp is connecting", notificationText());

        BridgeHost.stop();
        // Empty because pump destroyed the service when it saw the stop intent.
        assertTrue(BridgeHost.services.isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, FoneService.port);
        // Connecting must fail now; a successful connection would mean the socket is still bound.
        try (Socket socket = new Socket("127.0.0.1", 45671)) {
            throw new AssertionError("server still listening");
        } catch (ConnectException expected) {
            // closed through BackgroundTask(server)
        }
    }

    @Test
    public void appStartShowsItsLayoutAndRegistersTheBridgeAndBatteryReceivers() throws Exception {
        ActivityController<AppStart> controller = Robolectric.buildActivity(AppStart.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) content.getChildAt(0)).getOrientation());
        // The configuration change recreates the activity, so the content view is looked up again.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(app().getResources().getConfiguration()));
        content = controller.get().findViewById(android.R.id.content);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) content.getChildAt(0)).getOrientation());

        // Level 21 on a scale of 50 gives 42 percent.
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        BridgeHost.pump(0);
        assertEquals(42, BatteryReceiver.level);
        assertTrue(BatteryReceiver.charging);

        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(BridgeHost.START)).contains(controller.get().startReceiver));
        BridgeHost.start(45676);
        // Unplugging must stop the service that start created, so pump finds a stop intent and the
        // map empties.
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        BridgeHost.pump(200);
        assertTrue(BridgeHost.services.isEmpty());
        controller.destroy();
        assertFalse(shadowOf(app()).getReceiversForIntent(new Intent(BridgeHost.START)).contains(controller.get().startReceiver));
    }
}
