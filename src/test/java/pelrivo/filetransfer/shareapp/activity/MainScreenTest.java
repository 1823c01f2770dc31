/*
 * Robolectric tests that drive the main activity through what a user and the system do to it:
 * sharing files in, choosing a target device, scanning codes, the drawer and tabs, the account
 * header, cache clearing, key identification, network changes, LAN search, broadcasts, BACK and
 * exit, and permission dialogs. Each test gets a fresh activity from start(), after the static
 * device lists and the selection are emptied. The helpers at the bottom play the outside world.
 * tap and idle pump the main looper, share and scan run the share and scanner activities,
 * permissionAnswer plays the system permission screen, and Peer is a loopback WebSocket server
 * that acts as another phone. Started activities are taken from the application shadow's queue
 * with nextActivity, so a test must take intents in the order the code starts them.
 */
package pelrivo.filetransfer.shareapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.callback.DelayedAction;
import app.lan.LanSearcher;
import app.util2.FileResolver;
import app.util2.SerializedPrefs;
import app.net.socket.SocketManager;
import app.network.NetworkChangeReceiver;
import app.util2.PermissionHelper;
import app.util2.UsbEnterEvent;
import app.util2.ConnectEvent;
import app.util2.DisconnectEvent;
import app.util2.SelectionManager;
import config.AppConstants;
import config.DeviceConfig;
import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.AppHost;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.service.KeyIdentifyService;

/**
 * The main screen's jobs, each from the README's start (AppHost) and the taps a user makes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    /**
     * The Robolectric application; its shadow records the activities and services that are started
     * and the receivers that are registered, and most assertions read them from there.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in permissionAndSettingsDialogs, which builds its own activity so that the start-up
     * notification check runs under its conditions.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // These lists and the selection map are static, so entries left by an earlier test would
        // change counts such as the single online row or the empty selection asserted later.
        DeviceInfo.devices.clear();
        DeviceInfo.connectDevices.clear();
        DeviceInfo.transferDevices.clear();
        SelectionManager.getInstance().selectedMap.clear();
        // External storage must read as mounted, or getExternalCacheDir has no directory to
        // return.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        // Five bytes in the external cache make the shown cache size non-zero;
        // cacheSizeAndClearing relies on this file being there and then gone.
        newFile(app.getExternalCacheDir(), "old.bin");
        main = (MainActivity) AppHost.start();
    }

    @After
    public void stop() {
        // scanImage sets this property; clearing it keeps a later scan in the same run from seeing
        // an old image path.
        System.clearProperty("scan.image");
    }

    /** Job 3: files shared from another app reach the share popup of the main screen in front. */
    @Test
    public void sharedFilesReachThePopup() throws Exception {
        // The file must exist with content, because a missing file is dropped from the shared
        // list, as the second share below shows.
        File file = newFile(app.getFilesDir(), "a.txt");
        share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        assertEquals(file.getPath(), main.outerShareFiles.get(0).getFilePath());
        // Holding an Activity here would keep the finished share screen alive, so the test asserts
        // the resolver's context is not one.
        assertFalse(FileResolver.context instanceof Activity); // the resolver keeps no share screen
        // The share screen brings the main screen forward with a launcher-category intent, which
        // must be taken from the queue before later intents.
        Intent back = nextActivity();
        assertTrue(back.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The popup opens after a delay, so the clock is moved 600 ms before checking it.
        idle(600);
        assertTrue(main.outerSharePopup.isShowing());
        main.outerSharePopup.dismiss();

        Uri content = Uri.parse("content://other.app/files/b.pdf");
        shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(new byte[]{1, 2}));
        Uri missing = Uri.fromFile(new File(app.getFilesDir(), "gone.txt"));
        share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(Uri.fromFile(file), content, missing))));
        // Three URIs go in, one a file that does not exist, so two entries are expected: the plain
        // file and the copied content stream.
        assertEquals(2, main.outerShareFiles.size());
        assertEquals(2L, new File(main.outerShareFiles.get(1).getFilePath()).length());
    }

    /** Job 4: the popup lists the connected and the online devices; send to one, or cancel. */
    @Test
    public void sharePopupSendsToADeviceOrCancels() throws Exception {
        // The content view is taken once and reused, because the same popup instance is shown
        // again for each later share.
        View pop = main.outerSharePopup.getContentView();
        withSharedFile();
        // With no devices at all, choosing "to device" shows the connect hint instead of a device
        // list.
        tap(pop.findViewById(R.id.ll_to_device));
        assertEquals(View.VISIBLE, main.connectHintLayout.getVisibility());
        main.outerSharePopup.dismiss();
        withSharedFile();
        tap(main.rl_local);
        tap(pop.findViewById(R.id.ll_to_device));
        // Confirming here puts the shared file into the selection, so the map holds exactly one
        // entry, and the popup closes.
        tap(pop.findViewById(R.id.tv_to_connect));
        assertEquals(1, SelectionManager.getInstance().selectedMap.size());
        assertFalse(main.outerSharePopup.isShowing());
        assertTrue(main.homeFragment.isVisible());

        try (Peer peer = new Peer()) {
            DeviceInfo.devices.add(peer.device("Pixel", "android"));
            DeviceInfo.devices.add(new SubCmdDeviceInfo("ShareApp", "pc", "Desk", "pc-1", "127.0.0.1", 1, 2, 3));
            withSharedFile();
            tap(pop.findViewById(R.id.ll_to_device));
            assertEquals(main.getString(R.string.send_to_device), ((TextView) pop.findViewById(R.id.tv_title)).getText());
            RecyclerView online = main.onlineDevicesRecycler;
            assertEquals(1, online.getAdapter().getItemCount());
            tap(row(online, 0));
            // Tapping an online row sends an open request over the peer's socket, and a connecting
            // dialog waits for the answer.
            assertTrue(peer.next().contains("\"open\""));
            assertTrue(main.connectingDialog.isShowing());
            // The dialog's confirm button acts as cancel: the app then sends a close message to
            // the same peer.
            tap(main.connectingDialog.findViewById(R.id.btn_dialog_confirm));
            assertTrue(peer.next().contains("\"close\""));

            // A device in outerDevices appears in the connected list; tapping it opens the
            // transfer screen with the device name as an extra.
            DeviceInfo.outerDevices.add(peer.device("Tab", "android"));
            withSharedFile();
            tap(pop.findViewById(R.id.ll_to_device));
            tap(row(main.connectDevicesRecycler, 0));
            assertEquals("Tab", nextActivity().getStringExtra("KEY_TRANS_DEVICE_NAME"));
        }
        withSharedFile();
        // Cancelling the popup drops the shared files, so outerShareFiles becomes null rather than
        // an empty list.
        tap(main.outerSharePopup.getContentView().findViewById(R.id.iv_cancel));
        assertFalse(main.outerSharePopup.isShowing());
        assertNull(main.outerShareFiles);
    }

    /** Job 5: the peer allows (the wait closes) or refuses (the refusal shows, the selection is dropped). */
    @Test
    public void peerAnswersTheConnectRequest() throws Exception {
        try (Peer peer = new Peer()) {
            SubCmdDeviceInfo device = peer.device("Pixel", "android");
            // The request goes straight to openConnection, without the popup, so only the peer's
            // answer decides what happens next.
            main.openConnection(device);
            assertTrue(peer.next().contains("\"open\""));
            // On accept, the connecting dialog closes; Peer.answer pumps the looper long enough
            // for the reply to be handled.
            peer.answer("{\"cmd\":\"CONN\",\"response\":{\"subcmd\":\"accept\"}}");
            assertFalse(main.connectingDialog.isShowing());

            com.mobie.lib_tool.bean.FileInfo file = new com.mobie.lib_tool.bean.FileInfo();
            file.setFilePath("/sdcard/a.txt");
            // A selected file is set up before the second request, so the test can prove that a
            // refusal empties the selection.
            SelectionManager.getInstance().select(file);
            main.openConnection(device);
            peer.answer("{\"cmd\":\"CONN\",\"response\":{\"subcmd\":\"reject\"}}");
            assertFalse(main.connectingDialog.isShowing());
            assertTrue(main.refuseDialog.isShowing());
            assertTrue(SelectionManager.getInstance().selectedMap.isEmpty());
        }
    }

    /** Job 6: the drawer opens; Home and Local switch the tab and the title. */
    @Test
    public void drawerAndTabs() {
        tap(main.flSet);
        // Graphics run in native mode, so 40 frames drawn 16 ms apart (640 ms) let the drawer's
        // open animation run before its state is checked.
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 40; frame++) {
            idle(16);
            main.getWindow().getDecorView().draw(new android.graphics.Canvas(screen));
        }
        assertTrue(main.layoutDrawer.isDrawerOpen(android.view.Gravity.START));
        tap(main.rl_local);
        assertTrue(main.localFragment.isVisible());
        assertFalse(main.homeFragment.isVisible());
        assertEquals(main.getString(R.string.str_local), main.tvTitle.getText());
        tap(main.findViewById(R.id.tv_drawer_device));
        assertTrue(main.homeFragment.isVisible());
        assertEquals(main.getString(R.string.str_home), main.tvTitle.getText());
        tap(main.rl_local);
        tap(main.rl_home);
        assertTrue(main.homeFragment.isVisible());
    }

    /** Job 7: the header shows logged out or the stored user, and opens login, profile or verify. */
    @Test
    public void accountHeader() {
        // With no stored user, the name shows the login text, the email is hidden, and the header
        // opens the login screen.
        assertEquals(main.getString(R.string.tv_login), main.tvName.getText());
        assertEquals(View.GONE, main.tvEmail.getVisibility());
        tap(main.iv_header);
        assertEquals(AccountLoginActivity.class.getName(), nextActivity().getComponent().getClassName());

        SerializedPrefs.writeSerializable(main, "KEY_LOGIN_USER", new com.google.gson.Gson().fromJson(
                "{\"user_id\":5,\"email\":\"a@b.c\",\"name\":\"Ann\",\"token\":\"t\",\"email_valid\":0}",
                com.mobie.lib_tool.bean.UserInfo.class));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle(0);
        assertEquals("Ann", main.tvName.getText());
        assertEquals("a@b.c", main.tvEmail.getText());
        assertEquals(View.VISIBLE, main.tvVerify.getVisibility());
        tap(main.tvName);
        assertEquals(AccountInfoActivity.class.getName(), nextActivity().getComponent().getClassName());
        tap(main.tvVerify);
        assertEquals(AccountVerifyActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /** Job 8: the camera permission, then the three code kinds read from QR images. */
    @Test
    public void scanCodesToConnect() throws Exception {
        // First request: the user denies but can be asked again, so only a toast follows.
        tap(main.tvScanCode);
        permissionAnswer(Manifest.permission.CAMERA, true);
        assertEquals(main.getString(R.string.error_permission), ShadowToast.getTextOfLatestToast());
        // Second request: the user denies for good, so the dialog that leads to settings shows
        // instead.
        tap(main.tvScanCode);
        permissionAnswer(Manifest.permission.CAMERA, false);
        assertTrue(main.permissionDialog.isShowing());
        main.permissionDialog.dismiss();

        // Camera permission is granted from here on, so each later scan goes straight to the
        // scanner without a permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DeviceInfo.ipAddress = "127.0.0.2";
        // A link-style code leads to the connect screen as a QR connection, carrying the value of
        // the t query parameter as its token.
        Intent connect = scanImage("http://pc.welnofen.com/c?t=tok42");
        assertEquals(ConnectActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals("QR_CODE", connect.getStringExtra("connect_type"));
        assertEquals("tok42", connect.getStringExtra("connect_token"));

        SubCmdDeviceInfo known = new SubCmdDeviceInfo("ShareApp", "android", "Pixel", "dev-2", "127.0.0.9", 1, 2, 3);
        known.setHeartTime(System.currentTimeMillis()); // found by the search just now, else the heartbeat drops it
        DeviceInfo.devices.add(known);
        Intent trans = scanImage("ShareApp@#@Pixel@#@127.0.0.9@#@dev-2");
        assertEquals(FileTransActivity.class.getName(), trans.getComponent().getClassName());
        assertEquals("127.0.0.9", trans.getStringExtra("KEY_TRANS_DEVICE_IP"));
        assertEquals("ShareApp", known.getToken());

        try (Peer peer = new Peer()) {
            // A JSON code with the peer's port makes the app probe that peer and append it to
            // devices, at index 1 after the known device.
            Intent json = scanImage("{\"appName\":\"ShareApp\",\"platform\":\"android\",\"deviceName\":\"Tab\","
                    + "\"deviceId\":\"dev-3\",\"ip\":\"127.0.0.1\",\"port\":" + peer.getPort() + ",\"portXfer\":1,\"protocolVersion\":3}");
            assertEquals("dev-3", json.getStringExtra("KEY_TRANS_DEVICE_ID"));
            assertTrue(peer.next().contains("PROB"));
            assertEquals("Tab", DeviceInfo.devices.get(1).getDeviceName());
        }
    }

    /** Rules of the code parser: each code that is not taken, and why. */
    @Test
    public void codeParserRejections() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DeviceInfo.ipAddress = "192.168.1.5";
        String pc = "http://pc.welnofen.com/c?t=1";
        // Phone-capture mode refuses a computer's link code, and computer-capture mode on the next
        // line refuses a phone code, each with its own message.
        assertRejected(AppConstants.CaptureMode.Capture_Phone, pc, R.string.hint_parse_failure_pc);
        assertRejected(AppConstants.CaptureMode.Capture_Pc, "ShareApp@#@P@#@192.168.1.9@#@d", R.string.hint_parse_failure_phone);
        // One connected device makes any new code report that the connection is occupied, before
        // the code itself is checked.
        DeviceInfo.connectDevices.add(new SubCmdDeviceInfo());
        assertRejected(AppConstants.CaptureMode.Capture_All, pc, R.string.connect_is_occupied);
        DeviceInfo.connectDevices.clear();
        assertRejected(AppConstants.CaptureMode.Capture_All, "Other@#@P@#@192.168.1.9@#@d", R.string.hint_parse_failure_);
        // An address that is not a valid IPv4 address fails parsing with the generic message, the
        // same as plain text does.
        assertRejected(AppConstants.CaptureMode.Capture_All, "ShareApp@#@P@#@999.1@#@d", R.string.hint_parse_failure);
        assertRejected(AppConstants.CaptureMode.Capture_All, "not a code", R.string.hint_parse_failure);
        assertRejected(AppConstants.CaptureMode.Capture_All, "{\"appName\":\"Other\",\"ip\":\"192.168.1.9\"}", R.string.hint_parse_failure_);
        // Valid codes on another network show the scan-fail dialog rather than a toast; it is
        // dismissed so the next one can show.
        for (String otherNet : new String[]{"ShareApp@#@P@#@192.168.2.9@#@d", "{\"appName\":\"ShareApp\",\"ip\":\"10.1.1.9\"}"}) {
            scan(AppConstants.CaptureMode.Capture_All, otherNet);
            assertTrue(main.scanFailDialog.isShowing());
            main.scanFailDialog.dismiss();
        }
        // A well-formed code on the same network that matches no known device starts no activity.
        scan(AppConstants.CaptureMode.Capture_All, "ShareApp@#@Unknown@#@192.168.1.9@#@d");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job 9: my code opens with a network, a toast says there is none otherwise. */
    @Test
    public void showMyCode() {
        tap(main.tvMyCode);
        assertEquals(CodePreviewActivity.class.getName(), nextActivity().getComponent().getClassName());
        // With no active network, the "my code" entry in the ways popup shows a network-error
        // toast and starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(main.flWays);
        tap(main.codePopup.getContentView().findViewById(R.id.tv_code));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(main.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }

    /** Job 10: PIN and USB from the drawer and the popup; the USB event opens USB connecting, or says busy. */
    @Test
    public void pinAndUsbConnect() {
        // Each row is a sequence of taps: a drawer entry alone, or fl_ways to open the popup and
        // then an entry in it; types[i] holds the connect_type expected for row i.
        int[][] taps = {{R.id.tv_drawer_pin}, {R.id.tv_drawer_usb}, {R.id.fl_ways, R.id.tv_pin}, {R.id.fl_ways, R.id.tv_usb}};
        String[] types = {"PIN_CODE", "USB", "PIN_CODE", "USB"};
        for (int i = 0; i < taps.length; i++) {
            for (int id : taps[i]) {
                // The popup's entries live in its own content view, so they are looked up there
                // and not in the activity.
                tap(id == R.id.tv_pin || id == R.id.tv_usb ? main.codePopup.getContentView().findViewById(id) : main.findViewById(id));
            }
            Intent intent = nextActivity();
            assertEquals(types[i], intent.getStringExtra("connect_type"));
            // Connections chosen by the user start with connect_ing false; the USB event below
            // starts one with it true.
            assertFalse(intent.getBooleanExtra("connect_ing", true));
        }
        EventBus.getDefault().post(new UsbEnterEvent());
        assertTrue(nextActivity().getBooleanExtra("connect_ing", false));
        DeviceInfo.transferDevices.add(new SubCmdDeviceInfo());
        EventBus.getDefault().post(new UsbEnterEvent());
        // With one transfer device present the USB event is refused; the toast adds two numbers to
        // the message, here 0 and 1.
        assertEquals(main.getString(R.string.connect_is_occupied) + ",0,1", ShadowToast.getTextOfLatestToast());
    }

    /** Job 11: the guides and more ways, from the drawer and the home tab. */
    @Test
    public void guidesAndMoreWays() {
        View home = main.homeFragment.getView();
        // views[i] and screens[i] are parallel arrays: each tapped view must open the activity at
        // the same index.
        View[] views = {main.findViewById(R.id.tv_drawer_connect_phone), main.findViewById(R.id.tv_drawer_connect_pc),
                home.findViewById(R.id.rl_gui_phone), home.findViewById(R.id.rl_gui_pc), home.findViewById(R.id.tv_more)};
        Class<?>[] screens = {PhoneGuidanceActivity.class, PcGuidanceActivity.class, PhoneGuidanceActivity.class,
                PcGuidanceActivity.class, MoreConnectWaysActivity.class};
        for (int i = 0; i < views.length; i++) {
            tap(views[i]);
            assertEquals(screens[i].getName(), nextActivity().getComponent().getClassName());
        }
    }

    /** Job 12: share the app and send feedback through the system chooser. */
    @Test
    public void shareAppAndFeedback() {
        tap(main.findViewById(R.id.tv_share));
        // Both actions go through a system chooser, so the real intent is unwrapped from
        // EXTRA_INTENT.
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_msg)));
        tap(main.findViewById(R.id.tv_feedback));
        Intent mail = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    /** Job 13: the cache size shows; a tap clears the external cache and says so. */
    @Test
    public void cacheSizeAndClearing() {
        // old.bin from start() makes the size differ from "0.0K".
        assertFalse("0.0K".equals(main.tvCache.getText().toString()));
        tap(main.rlCache);
        assertFalse(new File(app.getExternalCacheDir(), "old.bin").exists());
        assertTrue(main.cacheDialog.isShowing());
        // The clearing dialog closes by itself within 1.5 s, and the size then reads "0.0K"; a
        // second tap on an empty cache shows no dialog.
        idle(1500);
        assertFalse(main.cacheDialog.isShowing());
        assertEquals("0.0K", main.tvCache.getText().toString());
        tap(main.rlCache);
        assertFalse(main.cacheDialog.isShowing());
    }

    /** Job 14: off, a dialog leads to the system setting; on, the pressed key is shown and copied. */
    @Test
    public void identifyAKey() {
        tap(main.findViewById(R.id.tv_identify));
        Dialog dialog = main.accessibilityHelper.dialog;
        assertTrue(dialog.isShowing());
        // "Now" does nothing until the check box is ticked; after that it closes the dialog and
        // opens the accessibility settings for a result.
        tap(dialog.findViewById(R.id.tv_now));
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.check_read));
        tap(dialog.findViewById(R.id.tv_now));
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // Listing the service in the secure setting makes the app see it as enabled, so the next
        // tap asks for a key instead of showing the dialog.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + KeyIdentifyService.class.getName());
        tap(main.findViewById(R.id.tv_identify));
        assertEquals(main.getString(R.string.toast_scan), ShadowToast.getTextOfLatestToast());
        KeyIdentifyService service = Robolectric.buildService(KeyIdentifyService.class).create().get();
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(main.scanPopup.isShowing());
        String key = KeyEvent.keyCodeToString(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(key, main.scanKeyText.getText().toString());
        // Copying puts the key name on the clipboard and closes the popup.
        tap(main.scanPopup.getContentView().findViewById(R.id.tv_action_copy));
        assertEquals(key, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertFalse(main.scanPopup.isShowing());

        // When no key has been pressed since the last request, the next resume gives the
        // scan-failure toast.
        tap(main.findViewById(R.id.tv_identify));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(main.getString(R.string.scan_failure), ShadowToast.getTextOfLatestToast());
    }

    /** Job 15: a lost network clears the devices and stops the search; a new one refreshes the address and restarts it. */
    @Test
    public void networkChange() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the disconnect is
        // simulated.
        android.net.NetworkInfo up = connectivity.getActiveNetworkInfo();
        DeviceInfo.ipAddress = "127.0.0.2";
        new DelayedAction(main, 1).run(); // the app's restart: the start's search and heartbeat stop first
        assertTrue(LanSearcher.getInstance().searching);
        DeviceInfo.devices.add(new SubCmdDeviceInfo("ShareApp", "android", "Pixel", "p", "127.0.0.9", 1, 2, 3));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Robolectric does not send this broadcast by itself when the shadow's network info
        // changes, so the test sends it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertTrue(DeviceInfo.devices.isEmpty());
        assertFalse(LanSearcher.getInstance().searching);
        assertEquals(main.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(up);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 2 s covers the delayed work after the network returns: reading the address again and
        // restarting the search.
        idle(2000);
        // the address that the run gives (ip.address), else the one detected
        String address = System.getProperty("ip.address", new network.NetworkChecker(app).getLocalAddress());
        assertEquals(address, DeviceInfo.ipAddress);
        // the search runs again where there is an address
        assertEquals(!address.isEmpty(), LanSearcher.getInstance().searching);
        // Stops the search started above so its thread does not run into later tests.
        LanSearcher.getInstance().stop();
    }

    /** Job 16: a second phone on the LAN (a LanSearcher on loopback) is found and probed; a silent one is dropped. */
    @Test
    public void lanSearchAndHeartbeat() throws Exception {
        // A second searcher plays the other phone; its reply JSON carries the command server's
        // port, so the app can probe that server.
        LanSearcher peer = new LanSearcher();
        try (Peer commands = new Peer()) {
            DeviceInfo.ipAddress = "127.0.0.2";
            // Both searchers use the loopback broadcast address, so the packets never leave the
            // host.
            LanSearcher.getInstance().address = peer.address = "127.255.255.255";
            LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
            peer.json = "{\"deviceId\":\"peer-1\",\"port\":" + commands.getPort() + ",\"portXfer\":1}";
            peer.start(app, (ip, text) -> heard.add(text));
            new DelayedAction(main, 1).run();
            // The peer must hear the app's search packet, which carries this device's id, within 5
            // s.
            assertTrue(heard.poll(5, TimeUnit.SECONDS).contains(DeviceInfo.deviceId));
            assertTrue(commands.next().contains("PROB"));

            SubCmdDeviceInfo silent = new SubCmdDeviceInfo("ShareApp", "android", "Old", "old-1", "127.0.0.9", 1, 2, 3);
            SubCmdDeviceInfo live = commands.device("Live", "android");
            // The largest heart time never looks stale, while the silent device has none, so the
            // heartbeat keeps the first and drops the second.
            live.setHeartTime(Long.MAX_VALUE);
            DeviceInfo.devices.addAll(Arrays.asList(silent, live));
            DeviceInfo.historyDevices.add(silent);
            // The app sends "heart" to the live device's server; up to 40 waits of 50 ms (2 s)
            // then allow for the silent one to be dropped.
            assertEquals("heart", commands.received.poll(10, TimeUnit.SECONDS));
            for (int i = 0; i < 40 && DeviceInfo.devices.size() > 1; i++) {
                Thread.sleep(50);
            }
            assertEquals(Arrays.asList(live), DeviceInfo.devices);
            // Dropping a silent device also removes it from the history list.
            assertTrue(DeviceInfo.historyDevices.isEmpty());
        } finally {
            peer.stop();
            LanSearcher.getInstance().stop();
            LanSearcher.getInstance().address = new LanSearcher().address;
            // Cancels the timer that DelayedAction started, so it does not run into later tests.
            main.searchTimer.cancel();
        }
    }

    /** Job 17: the bridge's and the "shareapp" start and stop broadcasts. */
    @Test
    public void startAndStopBroadcasts() {
        // The start action with a port starts the foreground sync service, and the stop action
        // stops that same service.
        app.sendBroadcast(new Intent("welnofen.filetransfer.syncdata.fonego.start").putExtra("port", 45679));
        idle(0);
        assertEquals(welnofen.filetransfer.syncdata.fonego.FoneService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent("welnofen.filetransfer.syncdata.fonego.stop"));
        idle(0);
        assertEquals(welnofen.filetransfer.syncdata.fonego.FoneService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The app's own start broadcast opens USB connecting with connect_ing true.
        app.sendBroadcast(new Intent("pelrivo.filetransfer.shareapp.start"));
        idle(0);
        Intent usb = nextActivity();
        assertEquals("USB", usb.getStringExtra("connect_type"));
        assertTrue(usb.getBooleanExtra("connect_ing", false));
        // The stop broadcast is checked through the DisconnectEvent it posts, counted by a
        // subscriber registered only around that broadcast.
        Disconnects disconnects = new Disconnects();
        EventBus.getDefault().register(disconnects);
        app.sendBroadcast(new Intent("pelrivo.filetransfer.shareapp.stop"));
        idle(0);
        EventBus.getDefault().unregister(disconnects);
        assertTrue(disconnects.count > 0);
    }

    /** Job 18: BACK twice within 2 s leaves the app (a slower second BACK only warns again); destroy tears down. */
    @Test
    public void backTwiceExitsAndDestroyTearsDown() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        SecurityManager system = System.getSecurityManager();
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // Two BACK presses 2.1 s apart fall outside the 2 s window, so each only shows the
            // exit hint (two toasts) and nothing exits.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            Thread.sleep(2100);
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            idle(0);
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals(main.getString(R.string.hint_exit), ShadowToast.getTextOfLatestToast());
            assertEquals(-1, exit[0]);
            // The third press comes within 2 s of the second, so the app exits with status 0,
            // finishes, and clears currentActivity.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } finally {
            System.setSecurityManager(system);
        }
        assertEquals(0, exit[0]);
        assertEquals("", AppConstants.currentActivity);
        assertTrue(main.isFinishing());

        // Destroy closes the socket server, unregisters the network receiver, stops the transfer
        // service and then starts a service with the STOP action.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertNull(SocketManager.getInstance().server);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof NetworkChangeReceiver));
        assertEquals(com.mobie.lib_socket.tcp.service.FileTransService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("STOP", shadowOf(app).getNextStartedService().getAction());
    }

    /** Job 19: the notification, app settings and all-files dialogs and their buttons. */
    @Test
    public void permissionAndSettingsDialogs() {
        // notifications off: the main screen's start-up check asks for them; the user denies for good
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // Notifications are disabled before the build, so the start-up check asks for them; the
        // 600 ms idle lets the delayed request run.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(600);
        permissionAnswer(Manifest.permission.POST_NOTIFICATIONS, false);
        assertTrue(main.notificationDialog.isShowing());
        tap(main.notificationDialog.findViewById(R.id.btn_dialog_confirm));
        Intent notify = nextActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notify.getAction());
        assertEquals(app.getPackageName(), notify.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // Confirming this dialog opens the app details settings and sets checkPermissionOnResume,
        // so the permission is checked again on return.
        main.showPermissionDialog("Camera");
        tap(main.permissionDialog.findViewById(R.id.btn_dialog_confirm));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextActivity().getAction());
        assertTrue(main.checkPermissionOnResume);

        main.storagePermissionDialog.show(main);
        tap(main.storagePermissionDialog.dialog.findViewById(R.id.tv_now));
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION",
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        main.storagePermissionDialog.show(main);
        tap(main.storagePermissionDialog.dialog.findViewById(R.id.iv_close));
        assertFalse(main.storagePermissionDialog.dialog.isShowing());
    }

    /**
     * EventBus finds subscriber methods by reflection and needs them public, so both the class and
     * its method are public.
     */
    public static class Disconnects {
        public int count;

        @Subscribe
        public void on(DisconnectEvent event) {
            count++;
        }
    }

    // ---- the user's and the system's side

    private void assertRejected(AppConstants.CaptureMode mode, String code, int message) {
        // A rejected code must give the expected toast and start no activity.
        scan(mode, code);
        assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A tap on "scan" (mode null) or another screen's scan request; the scanner, started as the app starts it,
     * reads the code, and its result goes back to the main screen.
     */
    private void scan(AppConstants.CaptureMode mode, String code) {
        // A null mode is the user's tap on scan; any other mode is another screen asking for a
        // scan through a ConnectEvent.
        if (mode == null) {
            tap(main.tvScanCode);
        } else {
            EventBus.getDefault().post(new ConnectEvent(mode));
        }
        // The scanner is started for a result; the same intent is also in the application's queue
        // and is taken here, so a later nextActivity sees only what the result leads to.
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(scanner, shadowOf(app).getNextStartedActivity());
        // A null code adds no extra; scanImage calls this with null after setting the scan.image
        // property.
        if (code != null) {
            scanner.putExtra("code", code);
        }
        // The scanner is only created; its result code and intent are then handed back to the main
        // screen as onActivityResult would deliver them.
        Activity scan = Robolectric.buildActivity(ScanActivity.class, scanner).create().get();
        shadowOf(main).receiveResult(scanner, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle(0);
    }

    private Intent scanImage(String text) throws Exception {
        // The text is encoded as a 300 by 300 QR matrix and painted pixel by pixel, set bits black
        // and the rest white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File frame = new File(app.getCacheDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image path is passed through a system property, which stop() clears after each test.
        System.setProperty("scan.image", frame.getPath());
        scan(null, null);
        // The scan's result has already been handled in scan(), so the next started activity is
        // the screen the code leads to.
        return nextActivity();
    }

    /** The system's permission screen: the user denies, for good or not. */
    private void permissionAnswer(String permission, boolean askAgain) {
        Intent ask = nextActivity();
        // True means the user can be asked again; false means a denial for good, which leads to
        // the settings dialog instead of a toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        Activity system = Robolectric.buildActivity(PermissionHelper.PermissionActivity.class, ask).setup().get();
        // Request code 1 and a result of -1, the value of PERMISSION_DENIED, for the single
        // permission.
        system.onRequestPermissionsResult(1, new String[]{permission}, new int[]{-1});
        idle(0);
    }

    private void share(Intent intent) {
        // Sets the class explicitly so the intent reaches the share activity however its action
        // would otherwise resolve.
        intent.setClass(app, OuterShareActivity.class);
        Activity share = Robolectric.buildActivity(OuterShareActivity.class, intent).setup().get();
        // The share activity hands the files on and finishes at once.
        assertTrue(share.isFinishing());
    }

    private void withSharedFile() throws Exception {
        File file = newFile(app.getFilesDir(), "c.txt");
        share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        // Takes the launcher intent that brings the main screen forward, so the caller's next
        // nextActivity sees only its own intent.
        nextActivity();
        idle(600);
        assertTrue(main.outerSharePopup.isShowing());
    }

    private static File newFile(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every file gets the same five bytes, enough for a non-zero size.
            out.write("hello".getBytes());
        }
        return file;
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView creates its view holders only during layout, so it is measured and laid out
        // at 720 by 1000 first; without this the lookup would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent nextActivity() {
        // Each call takes one intent from the queue, so the asserted order follows the order the
        // code starts activities.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    static void tap(View view) {
        // The click's handlers may post work to the main looper; idle(0) runs what is already due.
        view.performClick();
        idle(0);
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task that comes due,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A peer phone's command server: records what the app sends, answers on the same socket. */
    static class Peer extends WebSocketServer implements AutoCloseable {
        /**
         * Messages arrive on the server's own threads; the blocking queue hands them to the test
         * thread.
         */
        final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        /**
         * Written on the server thread when the app connects and read by answer() on the test
         * thread, hence volatile.
         */
        volatile WebSocket link;

        Peer() throws Exception {
            // Port 0 lets the system pick a free port, so tests running side by side never clash.
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
            start();
            // getPort() reads 0 until the server is bound, so this waits up to 2 s (100 times 20
            // ms) for the real port.
            for (int i = 0; i < 100 && getPort() == 0; i++) {
                Thread.sleep(20);
            }
        }

        SubCmdDeviceInfo device(String name, String platform) {
            // The device points at this server's port on loopback, so connecting to it reaches
            // this Peer.
            return new SubCmdDeviceInfo("ShareApp", platform, name, name + "-id", "127.0.0.1", getPort(), 1, 3);
        }

        String next() throws Exception {
            // Fails the test if the app sends nothing within 5 s, rather than returning null.
            String message = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(message);
            return message;
        }

        /** Sends the answer and lets the app take it on its main thread. */
        void answer(String text) throws Exception {
            // link is set only after the app has connected, so this must follow a request that
            // opened the socket.
            link.send(text);
            // The reply arrives on a network thread; 20 rounds of 50 ms sleep and a looper pump
            // give the app about 1 s to handle it on the main thread.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                idle(0);
            }
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            // Only the latest connection is kept, and answers go back on it.
            link = conn;
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            // Every text message is queued in order of arrival for next() to take.
            received.add(message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void close() throws Exception {
            // Stops the server with a 1000 ms timeout when the try-with-resources block ends.
            stop(1000);
        }
    }
}
