/*
 * Drives the app from its start in two scenarios under Robolectric. The first reaches the web
 * screen through the header, the login screen and the register screen. It then calls the page's
 * WebChromeClient and WebViewClient callbacks by hand to check the progress bar, the title, the
 * script loaded after the page, long click, the certificate dialog and back navigation. The second
 * runs a local WebSocket server in place of a nearby phone and puts one phone and one PC into the
 * static DeviceInfo lists. Tapping each radar entry must then either send the phone a connect
 * message or start ConnectActivity. The tap, next and await helpers come from LocalFilesTest.
 */
package pelrivo.filetransfer.shareapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrivo.filetransfer.shareapp.activity.LocalFilesTest.app;
import static pelrivo.filetransfer.shareapp.activity.LocalFilesTest.await;
import static pelrivo.filetransfer.shareapp.activity.LocalFilesTest.next;
import static pelrivo.filetransfer.shareapp.activity.LocalFilesTest.tap;

import android.content.Intent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.AppHost;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.fragment.HomeFragment;

/**
 * The web page (the privacy policy, reached from the account screens) and a tap on a nearby device on the home radar,
 * from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebAndRadarTest {

    @Test
    public void webPageShowsProgressTitleHistoryAndAsksOnSslErrors() throws Exception {
        MainActivity main = (MainActivity) AppHost.start();
        // Each next call is given the class the previous tap should open, so this order of taps is
        // the route the test depends on.
        tap(main.iv_header);
        tap(next(AccountLoginActivity.class).findViewById(R.id.tv_register));
        tap(next(AccountRegisterActivity.class).findViewById(R.id.tv_policy));
        WebActivity web = next(WebActivity.class);
        ShadowWebView page = shadowOf(web.webView);
        assertEquals("https://www.appvendor.example/privacy-policy/", page.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.getSettings().getMixedContentMode()); // no plain HTTP in the page
        assertEquals(main.getString(R.string.policy_click_hint), ((android.widget.TextView) web.findViewById(R.id.tv_title)).getText().toString());

        // A value under 100 shows the bar and sets its progress, while 100 hides it, so 40 and
        // then 100 cover both branches.
        page.getWebChromeClient().onProgressChanged(web.webView, 40);
        assertEquals(View.VISIBLE, web.webView.progressBar.getVisibility());
        assertEquals(40, web.webView.progressBar.getProgress());
        page.getWebChromeClient().onProgressChanged(web.webView, 100);
        assertEquals(View.GONE, web.webView.progressBar.getVisibility());
        page.getWebChromeClient().onReceivedTitle(web.webView, "Privacy");
        assertEquals("Privacy", ((android.widget.TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // When the page finishes, the client loads a script URL, which the shadow then reports as
        // the last loaded URL.
        page.getWebViewClient().onPageFinished(web.webView, page.getLastLoadedUrl());
        assertEquals("javascript:setHeight()", page.getLastLoadedUrl());
        // Returning true means the listener consumes the long click.
        assertTrue(page.getOnLongClickListener().onLongClick(web.webView));

        // a certificate error asks; Continue proceeds
        boolean[] proceeded = {false};
        // Only proceed is overridden, and the SslError is passed as null, so this passes only if
        // the client shows the dialog without reading the error.
        page.getWebViewClient().onReceivedSslError(web.webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, null);
        assertTrue(web.sslDialog.isShowing());
        // Confirming the dialog must call proceed on the very handler the client received.
        tap(web.sslDialog.findViewById(R.id.btn_dialog_confirm));
        assertTrue(proceeded[0]);

        // back goes through the page history, then closes
        page.pushEntryToHistory("https://www.appvendor.example/privacy-policy/more");
        page.pushEntryToHistory("https://www.appvendor.example/privacy-policy/");
        tap(web.findViewById(R.id.fl_back));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        tap(web.findViewById(R.id.fl_back));
        assertTrue(web.isFinishing());
    }

    @Test
    public void radarTapSendsAPhoneAConnectRequestAndOpensConnectForAPc() throws Exception {
        // A copy-on-write list, because the server's thread adds messages while the test thread
        // polls the list.
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 23494 is the port given to Phone C below, so the app's connect request reaches this
        // server.
        WebSocketServer phone = new WebSocketServer(new InetSocketAddress("127.0.0.1", 23494)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            public void onMessage(WebSocket conn, String message) {
                received.add(message);
            }

            public void onMessage(WebSocket conn, ByteBuffer message) {
            }

            public void onError(WebSocket conn, Exception ex) {
            }

            public void onStart() {
            }
        };
        // Reusing the address lets the port bind again soon after a previous run has closed it.
        phone.setReuseAddr(true);
        phone.start();
        try {
            // Both lists are static and outlive a single test, so they are emptied before the app
            // starts, leaving only the two devices added here.
            DeviceInfo.devices.clear();
            DeviceInfo.activeDevices.clear();
            MainActivity main = (MainActivity) AppHost.start();
            SubCmdDeviceInfo phoneC = new SubCmdDeviceInfo("Android", "Phone C", "127.0.0.1", "c", 23494, "1.0", 3);
            phoneC.setHeartTime(System.currentTimeMillis()); // heard just now, else the heartbeat drops it
            DeviceInfo.devices.add(phoneC);
            // The type pc sends this entry to ConnectActivity rather than over a socket, and its
            // fourth argument, pc1, must come back as the connect_token extra.
            DeviceInfo.devices.add(new SubCmdDeviceInfo("pc", "Desk", "127.0.0.1", "pc1", 23495, "1.0", 3));
            HomeFragment home = main.homeFragment;
            // The radar draws one child per device; the taps below assume that child 0 is the
            // phone and child 1 is the PC, in the order they were added.
            await(() -> home.radarViewGroup.getChildCount() == 2);
            tap(home.radarViewGroup.getChildAt(0));
            await(() -> !received.isEmpty());
            // The first message from the app must hold both CONN and open.
            assertTrue(received.get(0).contains("CONN") && received.get(0).contains("open"));
            assertTrue(main.connectingDialog.isShowing());
            // Lets queued main-looper work run before the PC is tapped.
            LocalFilesTest.idleFor(2);
            tap(home.radarViewGroup.getChildAt(1));
            Intent connect = shadowOf(app()).getNextStartedActivity();
            assertEquals(ConnectActivity.class.getName(), connect.getComponent().getClassName());
            assertEquals("Nearby", connect.getStringExtra("connect_type"));
            assertEquals("pc1", connect.getStringExtra("connect_token"));
        } finally {
            phone.stop();
        }
    }
}
