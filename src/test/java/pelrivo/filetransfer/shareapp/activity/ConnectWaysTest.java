/*
 * Checks the QR preview screen, the more-ways screen and the PC and phone guidance screens under
 * Robolectric, with native graphics so that the QR bitmap holds real pixels for
 * ScanActivity.decode to read. A peer phone from PeerSession scans the decoded code, and opened
 * then builds the screen the app started for it. Screens that ask the main screen for a scan post
 * a ConnectEvent instead of starting an activity, so the events list gathers those events for
 * their captureMode to be checked. The click and tapLink helpers stand in for the user's taps.
 */
package pelrivo.filetransfer.shareapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrivo.filetransfer.shareapp.AppHost.until;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util2.ConnectEvent;
import config.AppConstants;
import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.PeerSession;
import pelrivo.filetransfer.shareapp.R;

/** Jobs 12 and 13: this device's QR code and a peer that scans it, and the other ways and guides to connect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConnectWaysTest extends PeerSession {
    /**
     * Gathers ConnectEvent posts; a copy-on-write list lets the test read it while events are
     * added.
     */
    final List<ConnectEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(ConnectEvent event) {
        events.add(event);
    }

    <T extends Activity> T opened(Class<T> type) {
        // Reads the application's next started intent, asserts which class it names, and then
        // builds that activity from it.
        Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void aPeerScansThisDevicesQrCodeAndTheTransferScreenOpensForIt() throws Exception {
        CodePreviewActivity preview = Robolectric.buildActivity(CodePreviewActivity.class).setup().get();
        // The preview's bitmap is decoded back into text that holds this device's address and port
        // as JSON fields.
        String code = ScanActivity.decode(preview.qrBitmap);
        // The decoded text is passed as the assertion message, so a failure shows what the code
        // held.
        assertTrue(code, code.contains("\"ip\":\"127.0.0.1\"") && code.contains("\"port\":" + DeviceInfo.port));
        peer.start();
        peer.scan(code);
        // The wait ends as soon as any activity has been started; opened then checks that it is
        // the transfer screen.
        assertTrue(until(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null));
        FileTransActivity screen = opened(FileTransActivity.class);
        assertEquals(peer.name, screen.getIntent().getStringExtra("KEY_TRANS_DEVICE_NAME"));
        // After the scan, the first device in DeviceInfo.deviceList has the app's name as its
        // token.
        assertEquals(main.getString(R.string.app_name), DeviceInfo.deviceList.get(0).getToken());
    }

    @Test
    public void moreWaysRowsOpenTheirScreens() throws Exception {
        MoreConnectWaysActivity ways = Robolectric.buildActivity(MoreConnectWaysActivity.class).setup().get();
        click(ways.findViewById(R.id.ll_pin));
        // The PIN row starts the connect screen in PIN_CODE mode and finishes the more-ways
        // screen.
        assertEquals("PIN_CODE", shadowOf(ways).getNextStartedActivity().getStringExtra("connect_type"));
        assertTrue(ways.isFinishing());
        // The last tap finished the screen, so each row is tapped on a fresh one.
        ways = Robolectric.buildActivity(MoreConnectWaysActivity.class).setup().get();
        click(ways.findViewById(R.id.ll_code_show));
        assertEquals(CodePreviewActivity.class.getName(), shadowOf(ways).getNextStartedActivity().getComponent().getClassName());
        ways = Robolectric.buildActivity(MoreConnectWaysActivity.class).setup().get();
        click(ways.findViewById(R.id.ll_code_scan));
        // The scan row starts no screen of its own; it posts a ConnectEvent in Capture_Phone mode
        // for the main screen.
        assertEquals(AppConstants.CaptureMode.Capture_Phone, events.get(0).captureMode);
    }

    /** A tap; the looper then runs, as between two taps (ButterKnife takes one click a frame). */
    static void click(View view) {
        view.performClick();
        // Running the looper after each tap lets the next tap be taken.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void tapLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void pcGuideLinksAndButtonsDoWhatTheySay() throws Exception {
        PcGuidanceActivity guide = Robolectric.buildActivity(PcGuidanceActivity.class).setup().get();
        // The friend link reveals the PC panel, rlPc.
        tapLink(guide.findViewById(R.id.tv_friend));
        assertEquals(View.VISIBLE, guide.rlPc.getVisibility());
        click(guide.findViewById(R.id.tv_copy_url_1));
        ClipboardManager clipboard = guide.getSystemService(ClipboardManager.class);
        // The copy button puts product_url on the clipboard.
        assertEquals(guide.getString(R.string.product_url), clipboard.getText().toString());
        click(guide.findViewById(R.id.fl_cancel_pc));
        // The cancel button hides the PC panel again.
        assertEquals(View.GONE, guide.rlPc.getVisibility());
        tapLink(guide.findViewById(R.id.tv_hot));
        // The hotspot link opens the system's tethering settings.
        assertEquals("com.android.settings.Settings$TetherSettingsActivity",
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        click(guide.findViewById(R.id.tv_contact));
        // The contact button opens a share chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(guide).getNextStartedActivity().getAction());
        click(guide.findViewById(R.id.tv_connect));
        assertEquals(AppConstants.CaptureMode.Capture_Pc, events.get(0).captureMode);
        // Connecting posts Capture_Pc for the main screen and finishes the guide.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void phoneGuideLinksAndButtonsDoWhatTheySay() throws Exception {
        PhoneGuidanceActivity guide = Robolectric.buildActivity(PhoneGuidanceActivity.class).setup().get();
        tapLink(guide.findViewById(R.id.tv_friend));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.rl_gp).getVisibility());
        click(guide.findViewById(R.id.tv_copy));
        // The copy button puts the app store address on the clipboard.
        assertTrue(guide.getSystemService(ClipboardManager.class).getText().toString().startsWith("https://play.google.com/"));
        tapLink(guide.findViewById(R.id.tv_hot));
        assertEquals("com.android.settings.Settings$TetherSettingsActivity",
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        click(guide.findViewById(R.id.tv_connect));
        assertTrue(guide.isFinishing());
    }
}
