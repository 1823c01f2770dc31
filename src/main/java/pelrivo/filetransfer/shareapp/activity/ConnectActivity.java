/*
 * Hosts four connect fragments in one container and switches between them with hide and show, so
 * each fragment keeps its state. Tokens registered in DeviceInfo.connectedDevices let a matching
 * PC socket attach. Socket results arrive on the main thread as NamedId and DisconnectEvent and
 * move the current fragment between its start, connecting, success and failure panels. The
 * fragments and dialog callbacks share the flags socketConnected, isIdle and pendingInit.
 * resetConnection sets all three flags back to their idle values and closes the PC sockets. The QR
 * scanner reports back through onActivityResult.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.WebSocket;

import java.util.ArrayList;

import app.base.BaseTransferActivity;
import app.callback.AccessibilitySettingsCallback;
import app.callback.ConnectAppSettingsCallback;
import app.callback.ConnectFinishCallback;
import app.callback.ConnectStoragePermissionCallback;
import app.dialog.CustomDialog;
import app.lan.LanSearcher;
import app.util2.AccessibilityChecker;
import app.util2.DisconnectEvent;
import app.util2.EventHelper;
import app.util2.NamedId;
import app.util2.PermissionHelper;
import app.util2.ToastUtil;
import config.DeviceInfo;
import config.PermissionArrays;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.fragment.connect.NearbyFragment;
import pelrivo.filetransfer.shareapp.fragment.connect.PinFragment;
import pelrivo.filetransfer.shareapp.fragment.connect.QRCodeFragment;
import pelrivo.filetransfer.shareapp.fragment.connect.USBFragment;
import welnofen.filetransfer.syncdata.fonego.FoneService;

/**
 * Connect screen for a PC: USB, PIN and QR tabs, and the Nearby wait for a PC found on the LAN.
 * Extras: "connect_type" (USB, PIN_CODE, QR_CODE or Nearby), "connect_token" (the PC's token or, for
 * Nearby, its device id) and "connect_ing" (USB: show the connecting panel at once).
 */
public class ConnectActivity extends BaseTransferActivity {
    /**
     * Request code for the QR scan; onActivityResult ignores every other code.
     */
    public static final int REQ_QR_CODE = 1;

    public enum ConnectType {
        USB_TYPE, WIFI_PIN_TYPE, WIFI_QR_TYPE, NEARBY_TYPE
    }

    public TextView tvTitle;
    public TextView tvUsb;
    public TextView tvCode;
    public TextView tvQR;
    public FrameLayout flBack;
    public FrameLayout flContainer;
    public View lineUsb;
    public View lineCode;
    public View lineQR;
    public LinearLayout llType;

    public QRCodeFragment qrCodeFragment;
    public PinFragment pinFragment;
    public USBFragment usbFragment;
    public NearbyFragment nearbyFragment;
    public Fragment currentFragment;

    /**
     * True while a PC holds a command socket attached by its token.
     */
    public boolean socketConnected;
    /**
     * Lets a start or retry tap on the QR page through; ConnectTask sets it again.
     */
    public boolean pendingInit = true;
    /**
     * True while no attempt is running.
     */
    public boolean isIdle = true;
    /**
     * Main-looper handler for deferred fragment calls. resetConnection and onDestroy remove
     * everything still queued on it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public CustomDialog disconnectDialog;
    public CustomDialog finishDialog;
    public CustomDialog usbDialog;
    public CustomDialog accessibilityDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect;
    }

    @Override
    public void initViews() {
        flBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.connect_pc));
        // permissionDialog is inherited, so it must already exist when initViews runs.
        permissionDialog.callback = new ConnectAppSettingsCallback(this);
        disconnectDialog = new CustomDialog(this);
        finishDialog = new CustomDialog(this);
        finishDialog.callback = new ConnectFinishCallback(this);
        usbDialog = new CustomDialog(this);
        usbDialog.callback = new UsbConnectListener(this);
        accessibilityDialog = new CustomDialog(this);
        // Only the accessibility dialog gets fixed text here. The other dialogs get their message
        // when showDialog opens them.
        accessibilityDialog.params.message = getResources().getString(R.string.str_accessibility_msg);
        accessibilityDialog.params.confirmText = getResources().getString(R.string.str_now_open);
        accessibilityDialog.params.cancelText = getResources().getString(R.string.str_cancel);
        accessibilityDialog.callback = new AccessibilitySettingsCallback(this);
        // Received files are saved in the shared media and download folders.
        String[] storage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? PermissionArrays.ANDROID_14
                : Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU ? PermissionArrays.ANDROID_13 : PermissionArrays.storage;
        // Worked through: API 34 and above request ANDROID_14, API 33 requests ANDROID_13, and API
        // 30 requests storage.
        PermissionHelper.requestPermissions(this, storage, new ConnectStoragePermissionCallback(this));

        // All four fragments are created up front, so the event handlers can call any of them
        // before it was shown. Only fragments that have been shown are added to the manager.
        qrCodeFragment = new QRCodeFragment();
        pinFragment = new PinFragment();
        usbFragment = new USBFragment();
        nearbyFragment = new NearbyFragment();

        Bundle extras = getIntent().getExtras();
        // A missing extras bundle leaves type null, which falls through to the USB branch.
        String type = extras == null ? null : extras.getString("connect_type");
        final String token = extras == null ? null : extras.getString("connect_token");
        boolean connecting = extras != null && extras.getBoolean("connect_ing");
        if ("Nearby".equals(type)) {
            // Hiding the tab row leaves the Nearby page as the only one reachable.
            llType.setVisibility(View.GONE);
            registerToken(token);
            showFragment(ConnectType.NEARBY_TYPE);
        } else if ("PIN_CODE".equals(type)) {
            showFragment(ConnectType.WIFI_PIN_TYPE);
        } else if ("QR_CODE".equals(type)) {
            showFragment(ConnectType.WIFI_QR_TYPE);
            // Without a token only the QR page is shown. With one, the token is registered and
            // connecting starts at once.
            if (!TextUtils.isEmpty(token)) {
                registerToken(token);
                // The fragment's views exist once this screen has started.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        qrCodeFragment.startConnecting(token);
                    }
                });
            }
        } else {
            showFragment(ConnectType.USB_TYPE);
            // connect_ing is read only on this USB path; the other types ignore it.
            if (connecting) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        usbFragment.showConnecting();
                    }
                });
            }
        }
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.fl_back) {
            finish();
        } else if (id == R.id.tv_usb) {
            switchConnectType(ConnectType.USB_TYPE);
        } else if (id == R.id.tv_code) {
            switchConnectType(ConnectType.WIFI_PIN_TYPE);
        } else if (id == R.id.tv_qr) {
            switchConnectType(ConnectType.WIFI_QR_TYPE);
        }
    }

    /**
     * A PC with this token (the token of its QR code, or its device id for Nearby) may attach its
     * command socket: CONN "wifi" with the token is matched against these entries.
     */
    public void registerToken(String token) {
        // A null or empty token registers nothing.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Duplicate tokens are skipped, so scanning the same QR twice still leaves one entry.
        for (SubCmdDeviceInfo device : DeviceInfo.connectedDevices) {
            if (token.equals(device.getT())) {
                return;
            }
        }
        SubCmdDeviceInfo pc = new SubCmdDeviceInfo();
        pc.setT(token);
        pc.setPlatform("pc");
        DeviceInfo.connectedDevices.add(pc);
    }

    /**
     * True while a phone connection is accepted or a PC holds an open socket.
     */
    public boolean isConnectOccupied() {
        // Any accepted phone connection counts, whether or not its socket is open.
        if (!DeviceInfo.activeDevices.isEmpty()) {
            return true;
        }
        for (SubCmdDeviceInfo device : DeviceInfo.connectedDevices) {
            // For PCs only a socket that is still open counts, so a registered token alone does
            // not occupy the screen.
            if (device.getSockets() != null) {
                for (WebSocket socket : device.getSockets()) {
                    if (socket.isOpen()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void switchConnectType(ConnectType type) {
        showFragment(type);
    }

    /**
     * Shows the fragment of the type and marks its tab.
     */
    public void showFragment(ConnectType type) {
        Fragment fragment;
        switch (type) {
            case WIFI_PIN_TYPE:
                fragment = pinFragment;
                break;
            case WIFI_QR_TYPE:
                fragment = qrCodeFragment;
                break;
            case NEARBY_TYPE:
                fragment = nearbyFragment;
                break;
            default:
                fragment = usbFragment;
                break;
        }
        // Tab colors and underlines update even when the fragment is already current. NEARBY_TYPE
        // leaves all three tabs unmarked.
        int selected = getResources().getColor(R.color.color_text_s);
        int normal = getResources().getColor(R.color.color_text_n);
        tvUsb.setTextColor(type == ConnectType.USB_TYPE ? selected : normal);
        tvCode.setTextColor(type == ConnectType.WIFI_PIN_TYPE ? selected : normal);
        tvQR.setTextColor(type == ConnectType.WIFI_QR_TYPE ? selected : normal);
        lineUsb.setVisibility(type == ConnectType.USB_TYPE ? View.VISIBLE : View.INVISIBLE);
        lineCode.setVisibility(type == ConnectType.WIFI_PIN_TYPE ? View.VISIBLE : View.INVISIBLE);
        lineQR.setVisibility(type == ConnectType.WIFI_QR_TYPE ? View.VISIBLE : View.INVISIBLE);
        // Re-selecting the current tab stops here, so no transaction runs.
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // A fragment is added once and after that only hidden or shown, which keeps its views and
        // state across tab switches.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_contanier, fragment);
        }
        currentFragment = fragment;
        // Allowing state loss lets a switch triggered by an event after onSaveInstanceState go
        // through instead of throwing. The cost is that the switch can be lost if the activity is
        // restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Leaves any PC link: closes the PC sockets and forgets their tokens, stops the FoneGo service
     * and the LAN announcement.
     */
    public void resetConnection() {
        socketConnected = false;
        isIdle = true;
        pendingInit = true;
        // Pending posts are dropped, so a queued startConnecting or showConnecting cannot run
        // after the reset.
        handler.removeCallbacksAndMessages(null);
        // The loop walks a copy, so changes to connectedDevices during the close calls do not
        // disturb it.
        for (SubCmdDeviceInfo device : new ArrayList<>(DeviceInfo.connectedDevices)) {
            if (device.getSockets() != null) {
                for (WebSocket socket : device.getSockets()) {
                    socket.close();
                }
            }
        }
        // Clearing also forgets the tokens, so a PC must be registered again before its socket can
        // attach.
        DeviceInfo.connectedDevices.clear();
        stopService(new Intent(this, FoneService.class));
        LanSearcher.getInstance().stop();
    }

    /**
     * A PC is connected: while the accessibility service is off, its settings are offered
     * (AccessibilitySettingsCallback, request 258).
     */
    public void onConnectSuccess() {
        // The dialog is offered on each success while the service is off, but never twice at once
        // and never on a destroyed activity.
        if (!AccessibilityChecker.isEnabled(this) && !isDestroyed() && !accessibilityDialog.isShowing()) {
            accessibilityDialog.show();
        }
    }

    /**
     * A PC: 1 attached its command socket by its token or connected to the bridge, 0 token refused, -1 closed by the PC.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNamedId(NamedId event) {
        // The event is sticky, so one posted before this screen subscribed still arrives. Removing
        // it stops it from being delivered again to a later subscriber.
        EventHelper.removeSticky(event);
        if (event.id == 1) {
            socketConnected = true;
            // The current fragment decides which panel changes; the QR page handles every other
            // case.
            if (currentFragment == nearbyFragment) {
                showNearbyPanel(nearbyFragment.scroll_connect_success);
            } else if (currentFragment == pinFragment) {
                showSuccess(pinFragment.scroll_connect_success, pinFragment.scrollCodeStart, pinFragment.scroll_connect_ing, pinFragment.scroll_connect_failure);
            } else if (currentFragment == usbFragment) {
                showSuccess(usbFragment.scroll_state_success, usbFragment.scrollGuidance, usbFragment.scroll_connect_ing, usbFragment.scroll_connect_failure);
            } else {
                qrCodeFragment.showConnected();
            }
        } else if (event.id == 0) {
            if (currentFragment == nearbyFragment) {
                showNearbyPanel(nearbyFragment.scroll_connect_failure);
            } else {
                qrCodeFragment.showFailure();
            }
        } else if (event.id == -1) {
            socketConnected = false;
            if (currentFragment == nearbyFragment) {
                // On the Nearby page a closed link opens finishDialog instead of resetting, and
                // that dialog's callback decides what follows.
                showDialog(finishDialog, getResources().getString(R.string.connect_closed));
            } else {
                qrCodeFragment.showStart();
            }
        }
    }

    /**
     * The network dropped: the USB and Nearby pages ask before leaving, the others go back to
     * their start panels.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisconnect(DisconnectEvent event) {
        if (currentFragment == usbFragment) {
            showDialog(usbDialog, getResources().getString(R.string.error_network));
        } else if (currentFragment == nearbyFragment) {
            showDialog(finishDialog, getResources().getString(R.string.error_network));
        } else {
            // On the PIN and QR tabs the link is torn down, and both pages return to their start
            // views whichever one was showing.
            resetConnection();
            qrCodeFragment.showStart();
            pinFragment.resetToCodeInput();
        }
    }

    /**
     * The PIN and USB pages: the PC has arrived, so only the success panel shows.
     */
    public void showSuccess(View success, View... others) {
        // A null success view leaves every flag and panel untouched, so onConnectSuccess does not
        // run.
        if (success == null) {
            return;
        }
        isIdle = false;
        for (View other : others) {
            other.setVisibility(View.GONE);
        }
        success.setVisibility(View.VISIBLE);
        onConnectSuccess();
    }

    public void showNearbyPanel(View panel) {
        // The panel fields are usable only after the fragment's view exists.
        if (!nearbyFragment.viewCreated) {
            return;
        }
        // All three panels are hidden first, so exactly one is visible afterwards.
        nearbyFragment.scroll_connect_ing.setVisibility(View.GONE);
        nearbyFragment.scroll_connect_failure.setVisibility(View.GONE);
        nearbyFragment.scroll_connect_success.setVisibility(View.GONE);
        panel.setVisibility(View.VISIBLE);
    }

    public void showDialog(CustomDialog dialog, String message) {
        // Skips a destroyed screen and a dialog that is already open, so repeated events neither
        // stack dialogs nor rewrite the text of one that is showing.
        if (!isDestroyed() && !dialog.isShowing()) {
            dialog.params.message = message;
            // Not cancelable, so the user must answer through the dialog's buttons.
            dialog.params.cancelable = false;
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_QR_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String code = data.getStringExtra("code");
        // The scanned text must contain the marker string and parse, once trimmed, as a URI with a
        // t query parameter. For example, such a code ending in ?t=abc gives the token abc, while
        // text without the marker gives null and a toast.
        String token = TextUtils.isEmpty(code) || !code.contains("welnofen") ? null : Uri.parse(code.trim()).getQueryParameter("t");
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(this, getResources().getString(R.string.hint_parse_failure));
            return;
        }
        // Registers first so that the PC's socket, when it arrives with this token, finds a
        // matching entry.
        registerToken(token);
        qrCodeFragment.startConnecting(token);
    }

    @Override
    public void onDestroy() {
        // Drops deferred fragment calls so none of them runs on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
