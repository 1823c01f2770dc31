/*
 * Runs the app's main screen. It is a drawer layout that switches between a home fragment and a
 * local-files fragment, and it starts every way of connecting to another device: QR scan, PIN, USB
 * and LAN search. initViews builds the popups and dialogs, registers six broadcast receivers and
 * picks up files shared in through the launch intent. onNewIntent and the EventBus subscribers
 * feed later shares, scan requests and accept or refuse answers into those same popups and
 * dialogs, while other threads reach the UI through uiHandler. Connection state lives in static
 * holders such as DeviceInfo, SelectionManager and CallbackRegistry; onDestroy closes and clears
 * them before stopping the keep-alive service.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobie.keep.alive.AliveService;
import com.mobie.keep.alive.ServiceAction;
import com.mobie.lib_socket.tcp.service.FileTransService;
import com.mobie.lib_tool.bean.CmdRequestInfo;
import com.mobie.lib_tool.bean.FileInfo;
import com.mobie.lib_tool.bean.SubCmdConnectInfo;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;
import com.mobie.lib_tool.bean.UserInfo;
import com.mobie.lib_tool.widget.CircleImageView;

import java.io.File;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welnofen.filetransfer.syncdata.fonego.ServiceStart;
import welnofen.filetransfer.syncdata.fonego.ServiceStop;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.adapter.OuterShareAdapter;
import pelrivo.filetransfer.shareapp.fragment.HomeFragment;
import pelrivo.filetransfer.shareapp.fragment.LocalFragment;
import pelrivo.filetransfer.shareapp.service.WhatsServiceStart;
import pelrivo.filetransfer.shareapp.service.WhatsServiceStop;

import app.bridge.BatteryReceiver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.ConnectEvent;
import app.util2.PermissionHelper;
import app.util2.FileListHolder;
import app.util2.SerializedPrefs;
import app.util2.SpaceItemDecoration;
import app.util2.AppUtil;
import app.util2.HomeConnectEvent;
import app.util2.ToastUtil;
import app.util2.UsbEnterEvent;
import app.util2.AccessibilityChecker;
import app.util2.AllowEvent;
import app.util2.LocalFileLoader;
import app.util2.EventHelper;
import app.util2.ReceiverUtil;
import app.util2.RefuseEvent;
import app.util2.DisconnectEvent;
import app.util2.SelectionManager;

import app.util.AppUtils;

import app.callback.MainClickListener;
import app.callback.PopupDismissListener;
import app.callback.NotificationSettingsCallback;
import app.callback.HeartbeatTimerTask;
import app.callback.MainAppSettingsCallback;
import app.callback.DelayedAction;
import app.callback.DeviceSearchCallback;
import app.callback.ProfileCallback;
import app.callback.AvatarCallback;

import app.base.BaseTransferActivity;
import app.base.PermissionManager;

import app.dialog.ActionClickListener;
import app.dialog.CheckBackgroundListener;
import app.dialog.CustomDialog;
import app.dialog.DialogHolder;
import app.dialog.HigherPermissionDialog;

import listener.FileTypeSelectListener;
import app.dialog.ShareStateClickListener;

import app.transfer.TransferClient;
import app.transfer.TransferSocketHandler;

import app.net.socket.SocketManager;

import base.BaseFragment;

import config.AppConstants;
import config.AppConstants.CaptureMode;
import app.config.UserState;
import config.DeviceInfo;
import config.DeviceConfig;

import app.lan.LanSearcher;
import app.registry.CallbackRegistry;
import app.session.SessionManager;
import api.ApiClientFactory;
import com.google.gson.Gson;
import app.network.NetworkStateListener;
import app.network.NetworkChangeReceiver;
import network.NetworkChecker;
import app.analytics.Analytics;
import app.task.FileTransTask;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.java_websocket.server.WebSocketServer;

public class MainActivity extends BaseTransferActivity implements NetworkStateListener {

    /**
     * Used as an array index and as a zero spacing value. forceLogout also stores it as the last
     * field of the placeholder user.
     */
    public static final int ZERO = 0;

    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.tv_select)
    public TextView tvSelect;
    @BindView(R.id.fl_set)
    public FrameLayout flSet;
    @BindView(R.id.layout_drawer)
    public DrawerLayout layoutDrawer;

    @BindView(R.id.iv_header)
    public CircleImageView iv_header;
    @BindView(R.id.tv_nick)
    public TextView tvName;
    @BindView(R.id.tv_account)
    public TextView tvEmail;
    @BindView(R.id.tv_verify)
    public TextView tvVerify;

    @BindView(R.id.iv_ways)
    public ImageView ivWays;
    @BindView(R.id.fl_ways)
    public FrameLayout flWays;

    @BindView(R.id.tv_menu_home)
    public TextView tvHome;
    @BindView(R.id.iv_menu_home)
    public ImageView ivHome;
    @BindView(R.id.tv_menu_local)
    public TextView tvLocal;
    @BindView(R.id.iv_menu_local)
    public ImageView ivLocal;
    @BindView(R.id.rl_home)
    public RelativeLayout rl_home;
    @BindView(R.id.rl_local)
    public RelativeLayout rl_local;

    @BindView(R.id.tv_cache)
    public TextView tvCache;
    @BindView(R.id.rl_cache)
    public RelativeLayout rlCache;

    @BindView(R.id.tv_version)
    public TextView tvVersion;

    @BindView(R.id.tv_drawer_scan_code)
    public TextView tvScanCode;
    @BindView(R.id.tv_drawer_my_code)
    public TextView tvMyCode;


    public BaseFragment currentFragment;
    public HomeFragment homeFragment;
    public LocalFragment localFragment;
    public PopupWindow codePopup;
    public PopupWindow scanPopup;
    public PopupWindow outerSharePopup;
    public TextView scanKeyText;
    public CustomDialog scanFailDialog;
    public DialogHolder accessibilityHelper;
    public CaptureMode captureMode;
    public RecyclerView shareRecycler;
    public LinearLayout deviceShowLayout;
    public TextView connectTitle;
    public TextView onlineTitle;
    public RecyclerView connectDevicesRecycler;
    public RecyclerView onlineDevicesRecycler;
    public LinearLayout connectHintLayout;
    public NetworkChangeReceiver networkReceiver;
    public NetworkChecker networkChecker;
    public BatteryReceiver batteryReceiver;
    public CustomDialog notificationDialog;
    public ServiceStart serviceStartReceiver;
    public ServiceStop serviceStopReceiver;
    public WhatsServiceStart whatsServiceStartReceiver;
    public WhatsServiceStop whatsServiceStopReceiver;
    public OkHttpClient httpClient;
    public String localConnectJson;

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage always runs there. Other threads reach the UI by sending
     * it REFRESH_LOGIN_USER or SHOW_MSG_TIP.
     */
    public final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_LOGIN_USER:
                    // Reads the stored login user on every refresh. onResume sends this message,
                    // so the drawer header is redrawn whenever the screen comes back.
                    UserInfo user = (UserInfo) SerializedPrefs.readSerializable(MainActivity.this, "KEY_LOGIN_USER");
                    // A missing user or an empty email counts as logged out, and forceLogout
                    // stores a user with a null email to land in this branch. The nick text set
                    // here is also what onClick compares against to choose between the login and
                    // account screens.
                    if (null == user || TextUtils.isEmpty(user.getEmail())) {
                        tvEmail.setVisibility(View.GONE);
                        tvVerify.setVisibility(View.GONE);
                        tvName.setText(getResources().getString(R.string.tv_login));
                        iv_header.setImageResource(2131165439);
                    } else {
                        tvEmail.setVisibility(View.VISIBLE);
                        tvEmail.setText(user.getEmail());
                        // The verify link shows for any email_valid value other than 1, so 0 and
                        // any other value both ask for verification.
                        tvVerify.setVisibility(user.getEmail_valid() != 1 ? View.VISIBLE : View.GONE);
                        tvName.setText(TextUtils.isEmpty(user.getName()) ? getResources().getString(R.string.app_name) : user.getName());
                        if (TextUtils.isEmpty(user.getAvatar_data())) {
                            iv_header.setImageResource(2131165439);
                        } else {
                            // The avatar is kept as Base64 text in the stored user and decoded
                            // into a bitmap on every refresh. An empty value falls back to the
                            // same default drawable as the logged-out case.
                            byte[] bytes = Base64.decode(user.getAvatar_data(), Base64.DEFAULT);
                            iv_header.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                        }
                        // 数据需要更新
                        if (UserState.isRefreshLoginUser) {
                            // Two multipart POSTs go to the same base URL, one with act=profile
                            // and one with act=avatar, each carrying the device uuid, user id and
                            // token. They are enqueued, so ProfileCallback and AvatarCallback
                            // receive the answers on OkHttp's worker threads, not on this one.
                            if (Objects.nonNull(httpClient)) {
                                MultipartBody.Builder builder = new MultipartBody.Builder();
                                builder.setType(MultipartBody.FORM);
                                builder.addFormDataPart("act", "profile");
                                builder.addFormDataPart("uuid", DeviceInfo.deviceId);
                                builder.addFormDataPart("user_id", String.valueOf(user.getUser_id()));
                                builder.addFormDataPart("token", user.getToken());
                                MultipartBody body = builder.build();
                                Request.Builder request = new Request.Builder();
                                request.addHeader("User-Agent", "ClientApp/1.0");
                                request.url(ApiClientFactory.baseUrl);
                                request.method("POST", body);
                                Request mRequest = request.build();
                                Call mCall = httpClient.newCall(mRequest);
                                ProfileCallback mCallback = new ProfileCallback(MainActivity.this, user);
                                mCall.enqueue(mCallback);
                            }
                            if (Objects.nonNull(httpClient)) {
                                MultipartBody.Builder builder = new MultipartBody.Builder();
                                builder.setType(MultipartBody.FORM);
                                builder.addFormDataPart("act", "avatar");
                                builder.addFormDataPart("uuid", DeviceInfo.deviceId);
                                builder.addFormDataPart("user_id", String.valueOf(user.getUser_id()));
                                builder.addFormDataPart("token", user.getToken());
                                MultipartBody body = builder.build();
                                Request.Builder request = new Request.Builder();
                                request.addHeader("User-Agent", "ClientApp/1.0");
                                request.url(ApiClientFactory.baseUrl);
                                request.method("POST", body);
                                Request mRequest = request.build();
                                Call mCall = httpClient.newCall(mRequest);
                                AvatarCallback mCallback = new AvatarCallback(MainActivity.this, user);
                                mCall.enqueue(mCallback);
                            }
                            // Cleared as soon as the requests are queued, not when they answer, so
                            // each setting of the flag triggers one round of requests whatever
                            // their outcome. If httpClient is still null nothing is sent, but the
                            // flag is cleared anyway.
                            UserState.isRefreshLoginUser = false;
                        }
                    }
                    break;
                case SHOW_MSG_TIP:
                    ToastUtil.show(MainActivity.this, String.valueOf(msg.obj));
                    break;
            }
        }
    };
    /**
     * Created by startLanSearch to run HeartbeatTimerTask and cancelled in onDestroy.
     */
    public Timer searchTimer;
    /**
     * Files waiting to be sent from the share popup. They are set by the launch intent,
     * onNewIntent and the two file events, read by shareFilesTo and reset to null in onStop.
     */
    public List<FileInfo> outerShareFiles = null;
    public boolean checkPermissionOnResume = false;
    public HigherPermissionDialog storagePermissionDialog = new HigherPermissionDialog();
    /**
     * Lets the first onResume, which follows initViews, pass without posting the LAN refresh.
     * Later resumes post it while a search is running.
     */
    public boolean skipFirstResume = true;
    /**
     * Time of the last back press that showed the exit hint. onKeyDown exits when the next press
     * comes within 2000 ms of it.
     */
    public long lastBackPressTime = 0;


    /**
     * Overwrites the stored user with a placeholder (id -1, null email and token) instead of
     * deleting it, so the next REFRESH_LOGIN_USER draws the logged-out header. The message goes
     * through uiHandler, then the login screen opens and this screen finishes.
     */
    public static void forceLogout(MainActivity activity) {
        SerializedPrefs.writeSerializable(activity, "KEY_LOGIN_USER", new UserInfo(-1L, null, null, null, ZERO));
        activity.showMessage(activity.getResources().getString(R.string.error_login_agein));
        activity.startActivity(new Intent(activity, AccountLoginActivity.class));
        activity.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NotifyMainCaptureCode(ConnectEvent event) {
        // Kept for onActivityResult, which rejects a code of the wrong kind for the mode, for
        // example a connection link scanned while the mode is Capture_Phone.
        this.captureMode = event.captureMode;
        // Only the denied and error outcomes are handled here. On denial the shared
        // permissionDialog is reused with the camera text plus the settings hint, and only when it
        // is not already showing.
        PermissionManager.getInstance().request(MainActivity.this, new PermissionManager.PermissionCallback() {
            @Override
            public void onDenied() {
                if (permissionDialog != null) {
                    if (!permissionDialog.isShowing()) {
                        permissionDialog.config.message = MainActivity.this.getResources().getString(R.string.permission_camera) + MainActivity.this.getResources().getString(R.string.dialog_settings_msg);
                        permissionDialog.show();
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                showMessage(errorMessage);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyOuterShareFile(FileListHolder event) {
        // Acts only while this screen is the one recorded as current, so a share event that
        // arrives while another activity is in front is dropped.
        if (AppConstants.currentActivity.equalsIgnoreCase(getClass().getSimpleName())) {
            outerShareFiles = event.files;
            OuterShareAdapter shareAdapter = new OuterShareAdapter(this, outerShareFiles);
            shareRecycler.setAdapter(shareAdapter);
            // The delayed action with code 0 runs on the main thread 600 ms after the adapter is
            // set; notifyLocalFilesSelected posts the same code.
            uiHandler.postDelayed(new DelayedAction(MainActivity.this, 0), 600);
        }
    }

    /**
     * The pending list is a copy of the selection map's values taken at this moment, so later
     * selection changes do not alter the files shown. Unlike notifyOuterShareFile, this handler
     * has no current-activity check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyLocalFilesSelected(common.FileSelectedEvent event) {
        // Files picked from the Local tab go to the same share popup; the chooser closes right
        // after posting, so the popup shows once this screen is back.
        outerShareFiles = new java.util.ArrayList<>(SelectionManager.getInstance().selectedMap.values());
        shareRecycler.setAdapter(new OuterShareAdapter(this, outerShareFiles));
        uiHandler.postDelayed(new DelayedAction(MainActivity.this, 0), 600);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyWhatsAppUsbEnter(UsbEnterEvent event) {
        // A USB connection opens only when no device is connected and none is transferring.
        // Otherwise the toast appends both counts, for example "<occupied text>,1,0" for one
        // connected device and no transfer.
        if (!isBusy() && DeviceInfo.transferDevices.isEmpty()) {
            // Passes connect_ing as true, while the drawer's USB entry passes false.
            openConnectActivity("USB", true);
            return;
        }
        ToastUtil.show(this, getResources().getString(R.string.connect_is_occupied) + ","
                + DeviceInfo.connectDevices.size() + "," + DeviceInfo.transferDevices.size());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are parsed, and only for REQ_QR_CODE; a cancelled scan ends here
        // with no message.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_QR_CODE:
                    // The scanned text is read from the "code" extra. An absent bundle is ignored
                    // silently, while an empty code shows the parse-failure hint.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        if (TextUtils.isEmpty(code)) {
                            showMessage(getResources().getString(R.string.hint_parse_failure));
                            break;
                        }
                        // match url
                        Pattern urlPt = Pattern.compile("(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)");
                        // Match urls
                        Matcher matchUrl = urlPt.matcher(code.trim());
                        // parse app qr code
                        if (matchUrl.matches() && code.contains("welnofen")) {
                            // Reached when the whole trimmed code matches the URL pattern and also
                            // contains the fixed marker text. Such a code is a connection link, so
                            // phone-only scanning rejects it and a held connection blocks it.
                            if (captureMode == CaptureMode.Capture_Phone) {
                                ToastUtil.show(this, getResources().getString(R.string.hint_parse_failure_pc));
                                return;
                            }
                            if (isBusy()) {
                                ToastUtil.show(this, getResources().getString(R.string.connect_is_occupied));
                                return;
                            }
                            // The link's t query parameter is the only value taken from it. For a
                            // code ending in "?t=abc", ConnectActivity receives connect_type
                            // QR_CODE and connect_token "abc"; a link without t passes null.
                            Uri compressedUri = Uri.parse(code);
                            String t = compressedUri.getQueryParameter("t");
                            Intent intent = new Intent(this, ConnectActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putString("connect_type", "QR_CODE");
                            mBundle.putString("connect_token", t);
                            intent.putExtras(mBundle);
                            startActivity(intent);
                        } else {
                            // Any other text is a device code, accepted in every mode except
                            // Capture_Pc. Capture_All, set by the drawer scan, accepts both kinds.
                            if (captureMode != CaptureMode.Capture_Pc) {
                                // Split with the str_normal_udid separator. Exactly four fields
                                // mean the plain form: app name, device name, IP and device id, in
                                // that order. Any other count is tried as a JSON device record
                                // below.
                                String[] codeArray = code.split(getResources().getString(R.string.str_normal_udid));
                                if (codeArray.length == 4) {
                                    // The first field must equal one of the two app-name strings;
                                    // otherwise the hint for a code from another app is shown.
                                    if (codeArray[0].equals(getResources().getString(R.string.app_name)) || codeArray[0].equals(getResources().getString(R.string.app_name_))) {
                                        if (AppUtils.isValidIpAddress(this, codeArray[2])) {
                                            String[] serverParts = codeArray[2].split(getResources().getString(R.string.str_point_udid));
                                            String[] deviceParts = DeviceInfo.ipAddress.split(getResources().getString(R.string.str_point_udid));
                                            // Both addresses must split into exactly four parts
                                            // with the str_point_udid separator before any part is
                                            // compared; otherwise the parse-failure hint ends the
                                            // handling.
                                            if (serverParts.length != 4 || deviceParts.length != 4) {
                                                showMessage(getResources().getString(R.string.hint_parse_failure));
                                                return;
                                            }
                                            // The peer must share the first three parts with this
                                            // device's address. Parts 10|0|5|7 and 10|0|5|9 match,
                                            // while 10|0|6|9 opens scanFailDialog instead.
                                            if (serverParts[ZERO].equals(deviceParts[ZERO]) && serverParts[1].equals(deviceParts[1])
                                                    && serverParts[2].equals(deviceParts[2])) {
                                                // Match the device
                                                for (SubCmdDeviceInfo device : DeviceInfo.devices) {
                                                    // Only devices already discovered and not of
                                                    // platform pc are considered. The first one with the
                                                    // same name and id gets the app name as its token,
                                                    // and its transfer screen opens with the accept flag
                                                    // set. If none matches, nothing opens and no message
                                                    // appears.
                                                    if (device != null && !device.getPlatform().equals("pc")) {
                                                        if (device.getDeviceName().equals(codeArray[1]) && device.getDeviceId().equals(codeArray[3])) {
                                                            device.setToken(getResources().getString(R.string.app_name));
                                                            startActivity(buildConnectIntent(codeArray[1], codeArray[2], codeArray[3], true, false));
                                                            break;
                                                        }
                                                    }
                                                }
                                            } else {
                                                // The scan-fail dialog is shown at most once at a
                                                // time, and not at all after onDestroy has cleared
                                                // it.
                                                if (null != scanFailDialog && !scanFailDialog.isShowing()) {
                                                    scanFailDialog.show();
                                                }
                                            }
                                        } else {
                                            showMessage(getResources().getString(R.string.hint_parse_failure));
                                        }
                                    } else {
                                        showMessage(getResources().getString(R.string.hint_parse_failure_));
                                    }
                                } else {
                                    // Codes not in the four-field form are read as a JSON
                                    // SubCmdDeviceInfo. Malformed JSON, a missing app name or a
                                    // missing IP all end in the catch with the generic
                                    // parse-failure hint.
                                    SubCmdDeviceInfo device = null;
                                    try {
                                        Gson converter = new Gson();
                                        device = converter.fromJson(code, SubCmdDeviceInfo.class);
                                        if (device != null && (device.getAppName().equals(getResources().getString(R.string.app_name)) || device.getAppName().equals(getResources().getString(R.string.app_name_)))) {
                                            String[] serverParts = device.getIp().split(getResources().getString(R.string.str_point_udid));
                                            String[] deviceParts = DeviceInfo.ipAddress.split(getResources().getString(R.string.str_point_udid));
                                            if (serverParts.length != 4 || deviceParts.length != 4) {
                                                showMessage(getResources().getString(R.string.hint_parse_failure));
                                                return;
                                            }
                                            if (serverParts[ZERO].equals(deviceParts[ZERO]) && serverParts[1].equals(deviceParts[1])
                                                    && serverParts[2].equals(deviceParts[2])) {
                                                // An unknown peer is not rejected in this form. A
                                                // matching known device is refreshed; otherwise the
                                                // scanned record itself is added to
                                                // DeviceInfo.devices, so the peer is listed before
                                                // LAN search finds it. Both cases set server to
                                                // false, a fresh heartbeat time and the app-name
                                                // token in the same way.
                                                boolean isMatch = false;
                                                // Match the device
                                                for (SubCmdDeviceInfo device1 : DeviceInfo.devices) {
                                                    if (device1 != null && !device1.getPlatform().equals("pc")) {
                                                        if (device1.getDeviceName().equals(device.getDeviceName())
                                                                && device1.getDeviceId().equals(device.getDeviceId())) {
                                                            device1.setServer(false);
                                                            device1.setHeartTime(System.currentTimeMillis());
                                                            device1.setToken(getResources().getString(R.string.app_name));
                                                            isMatch = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!isMatch) {
                                                    device.setServer(false);
                                                    device.setHeartTime(System.currentTimeMillis());
                                                    device.setToken(getResources().getString(R.string.app_name));
                                                    DeviceInfo.devices.add(device);
                                                }
                                                // 主动连接对方数据端口
                                                SubCmdDeviceInfo deviceInfo = new SubCmdDeviceInfo(getResources().getString(R.string.app_name), "Android",
                                                        DeviceInfo.deviceName, DeviceInfo.deviceId, DeviceInfo.ipAddress, DeviceInfo.port, DeviceInfo.portXfer, 3);
                                                // 发送响应信息
                                                connectAndSend(device, AppUtils.toJsonString(new CmdRequestInfo("PROB", AppUtils.toJsonString(deviceInfo))), false);
                                                // The PROB request built above carries this device's
                                                // name, id, address and both ports with protocol
                                                // version 3. It goes to the peer before the transfer
                                                // screen opens with the accept flag set.
                                                startActivity(buildConnectIntent(device.getDeviceName(), device.getIp(), device.getDeviceId(), true, false));
                                            } else {
                                                if (null != scanFailDialog && !scanFailDialog.isShowing()) {
                                                    scanFailDialog.show();
                                                }
                                            }
                                        } else {
                                            showMessage(getResources().getString(R.string.hint_parse_failure_));
                                        }
                                    } catch (Exception e) {
                                        showMessage(getResources().getString(R.string.hint_parse_failure));
                                    }
                                }
                            } else {
                                // In Capture_Pc mode, a code that is not a connection link gets
                                // the phone-code hint.
                                ToastUtil.show(this, getResources().getString(R.string.hint_parse_failure_phone));
                            }
                        }
                    }
                    break;
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Message codes for uiHandler; each what value selects one branch of handleMessage.
     */
    private static final int SHOW_MSG_TIP = 2;
    private static final int REFRESH_LOGIN_USER = 1;

    @Override
    public boolean hasToolbar() {
        return true;
    }


    /**
     * Butter Knife sends clicks of the listed view ids here, and the switch then picks by R.id. A
     * view must be in this list to reach its case below.
     */
    @OnClick({2131230933, 2131230916, 2131231371, 2131231374, 2131231372, 2131231337, 2131231436, 2131231384,
            2131231179, 2131231457, 2131230994, 2131231412, 2131231370, 2131231369, 2131230941, 2131231191, 2131231194,
            2131231375, 2131231373, 2131231394})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_set: // 打开设置页面
                layoutDrawer.openDrawer(Gravity.START);
                break;
            case R.id.fl_ways: // 添加连接
                if (codePopup != null) {
                    if (!codePopup.isShowing()) {
                        codePopup.showAsDropDown(ivWays);
                    } else {
                        codePopup.dismiss();
                    }
                }
                break;
            case R.id.iv_header:
            case R.id.tv_account:
            case R.id.tv_nick: // 登录或查看账户信息
                // Login state is read from the header text. It equals the tv_login string only
                // when REFRESH_LOGIN_USER drew the logged-out header, so changing that text also
                // changes this choice.
                boolean isNoLogin = tvName.getText().toString().trim().equals(getResources().getString(R.string.tv_login));
                openActivity(isNoLogin ? AccountLoginActivity.class : AccountInfoActivity.class);
                break;
            case R.id.rl_home: // 首页
                showHomePage();
                break;
            case R.id.rl_local: // 本地文件
                // Mirrors showHomePage with the colours and icons swapped, leaving the local tab
                // highlighted and the title set to the local label.
                switchFragment(localFragment);
                tvHome.setTextColor(getResources().getColor(R.color.color_text_n));
                ivHome.setImageResource(R.drawable.ic_home_n);
                tvLocal.setTextColor(getResources().getColor(R.color.color_text_s));
                ivLocal.setImageResource(R.drawable.ic_local_s);
                tvTitle.setText(getResources().getString(R.string.str_local));
                break;
            case R.id.rl_cache: // 清理缓存
                // Skipped when the label already reads "0.0K". Only direct children of the
                // external cache directory are deleted, and File.delete removes a directory only
                // when it is empty; the internal cache counted by initViews is not touched. The
                // dialog shows, and the delayed action with code 2 runs 1500 ms later.
                if (!tvCache.getText().equals("0.0K")) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File cacheDir = getExternalCacheDir();
                        if (null != cacheDir && cacheDir.exists() && cacheDir.isDirectory()) {
                            for (File file : cacheDir.listFiles()) {
                                file.delete();
                            }
                        }
                    }
                    if (null != cacheDialog && !cacheDialog.isShowing()) {
                        cacheDialog.show();
                    }
                    uiHandler.postDelayed(new DelayedAction(MainActivity.this, 2), 1500);
                }
                break;
            case R.id.tv_feedback: // 发送邮件给我们
                // Sends through a mailto Intent wrapped in a chooser, so the user picks the mail
                // app.
                Intent data = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:feedback@mail.example"));
                data.putExtra(Intent.EXTRA_EMAIL, "feedback@mail.example");
                startActivity(Intent.createChooser(data, "Please select feedback mode："));
                break;
            case R.id.tv_share: // 分享给小伙伴
                // A plain-text send of the share message followed by the store link, again through
                // a chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_msg) + "\n" + "https://play.google.com/store/apps/details?id=pelrivo.filetransfer.shareapp");
                share = Intent.createChooser(share, "Share To:");
                startActivity(share);
                break;
            case R.id.tv_verify: // 验证邮箱
                openActivity(AccountVerifyActivity.class);
                layoutDrawer.closeDrawer(Gravity.START);
                break;
            case R.id.tv_identify: // 检测无障碍使用情况
                // With the accessibility service enabled, the task moves to the back, scanResult
                // is emptied and scanFinished is set. The next onResume then either toasts a
                // failure or shows scanResult in scanPopup. The popup is built once and reused; in
                // this file scanFinished is set only here, so scanPopup exists whenever onResume
                // reads it.
                if (AccessibilityChecker.isEnabled(this)) {
                    ToastUtil.show(this, getResources().getString(R.string.toast_scan));
                    moveTaskToBack(true);
                    DeviceConfig.scanResult = "";
                    DeviceConfig.scanFinished = true;
                    if (null == scanPopup) {
                        View pop = LayoutInflater.from(this).inflate(R.layout.view_pop_back_key, null, false);
                        scanPopup = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        scanPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_pop_bg));
                        scanPopup.setFocusable(true);
                        scanPopup.setOutsideTouchable(true);
                        scanKeyText = pop.findViewById(R.id.tv_key);
                        TextView copy = pop.findViewById(R.id.tv_action_copy);
                        copy.setText(getResources().getString(R.string.copy));
                        copy.setOnClickListener(new MainClickListener(MainActivity.this, 0));
                        pop.findViewById(R.id.iv_close).setOnClickListener(new MainClickListener(MainActivity.this, 1));
                        ImageView popIcon = pop.findViewById(R.id.iv_title);
                        popIcon.setImageResource(R.drawable.scan_ok);
                        TextView popMsg = pop.findViewById(R.id.tv_msg);
                        popMsg.setText(getResources().getString(R.string.scan_success));
                    }
                } else {
                    // Without the service, an explanation dialog is built once into a DialogHolder
                    // and reused. It is not cancelable, so it closes only through its cancel and
                    // close listeners, and nothing is shown after the activity is destroyed. The
                    // checkbox listener drives the "now" button, whose listener receives both the
                    // holder and the checkbox.
                    if (accessibilityHelper == null) {
                        accessibilityHelper = new DialogHolder();
                    }
                    DialogHolder dialogHolder = accessibilityHelper;
                    if (!this.isDestroyed()) {
                        if (dialogHolder.view == null) {
                            dialogHolder.view = LayoutInflater.from(this).inflate(R.layout.dialog_accessibility, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setView(dialogHolder.view);
                            // 绑定事件
                            TextView tv_now = dialogHolder.view.findViewById(R.id.tv_now);
                            CheckBox check = dialogHolder.view.findViewById(R.id.check_read);
                            check.setOnCheckedChangeListener(new CheckBackgroundListener(tv_now, MainActivity.this));
                            tv_now.setOnClickListener(new ShareStateClickListener(dialogHolder, check, MainActivity.this));
                            dialogHolder.view.findViewById(R.id.tv_cancel).setOnClickListener(new ActionClickListener(dialogHolder, 0));
                            dialogHolder.view.findViewById(R.id.iv_close).setOnClickListener(new ActionClickListener(dialogHolder, 1));
                            dialogHolder.dialog = builder.create();
                            dialogHolder.dialog.setCancelable(false);
                        }
                        dialogHolder.dialog.show();
                    }
                }
                break;
            case R.id.tv_drawer_scan_code:
                layoutDrawer.closeDrawer(Gravity.START);
                // 扫一扫(二维码/条形码)
                captureMode = CaptureMode.Capture_All;
                // Capture_All lets onActivityResult accept both connection links and device codes.
                // This mirrors NotifyMainCaptureCode but sets the mode directly.
                PermissionManager.getInstance().request(MainActivity.this, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onDenied() {
                        if (permissionDialog != null) {
                            if (!permissionDialog.isShowing()) {
                                permissionDialog.config.message = MainActivity.this.getResources().getString(R.string.permission_camera) + MainActivity.this.getResources().getString(R.string.dialog_settings_msg);
                                permissionDialog.show();
                            }
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        showMessage(errorMessage);
                    }
                });
                break;
            case R.id.tv_drawer_my_code: // 我的二维码
                layoutDrawer.closeDrawer(Gravity.START);
                // Opens the code screen only when a network is available; otherwise it toasts the
                // network error.
                openCodePreview();
                break;
            case R.id.tv_drawer_pin: // PIN验证码
                // The PIN and USB drawer entries open ConnectActivity with connect_ing false,
                // unlike the USB-attach event, which passes true.
                openConnectActivity("PIN_CODE", false);
                layoutDrawer.closeDrawer(Gravity.START);
                break;
            case R.id.tv_drawer_usb: // USB连接
                openConnectActivity("USB", false);
                layoutDrawer.closeDrawer(Gravity.START);
                break;
            case R.id.tv_drawer_device: // 我的设备
                // Switches only when another fragment is showing, avoiding a needless transaction.
                if (currentFragment != homeFragment) {
                    showHomePage();
                }
                layoutDrawer.closeDrawer(Gravity.START);
                break;
            case R.id.tv_drawer_connect_phone: // 手机传输指南
                openActivity(PhoneGuidanceActivity.class);
                layoutDrawer.closeDrawer(Gravity.START);
                break;
            case R.id.tv_drawer_connect_pc: // 电脑客户端传输指南
                openActivity(PcGuidanceActivity.class);
                layoutDrawer.closeDrawer(Gravity.START);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: the LAN search and its heartbeat timer stop first, then the socket
        // server, receivers, dialogs and transfer task. Each receiver field is set to null after
        // unregistering, so a second pass would not unregister it again.
        LanSearcher.getInstance().stop();
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        SocketManager socketManager = SocketManager.getInstance();
        try {
            WebSocketServer server = socketManager.server;
            if (server != null) {
                // WebSocketServer.stop can throw InterruptedException, hence the catch. The
                // manager's reference is dropped only after a stop that returns normally.
                server.stop();
                socketManager.server = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (whatsServiceStopReceiver != null) {
            unregisterReceiver(whatsServiceStopReceiver);
            whatsServiceStopReceiver = null;
        }
        if (whatsServiceStartReceiver != null) {
            unregisterReceiver(whatsServiceStartReceiver);
            whatsServiceStartReceiver = null;
        }
        if (serviceStartReceiver != null) {
            unregisterReceiver(serviceStartReceiver);
            serviceStartReceiver = null;
        }
        if (serviceStopReceiver != null) {
            unregisterReceiver(serviceStopReceiver);
            serviceStopReceiver = null;
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
        if (scanFailDialog != null) {
            if (scanFailDialog.isShowing()) {
                scanFailDialog.dismiss();
            }
            scanFailDialog = null;
        }
        if (accessibilityHelper != null) {
            if (accessibilityHelper.dialog != null && accessibilityHelper.dialog.isShowing()) {
                accessibilityHelper.dialog.dismiss();
            }
            accessibilityHelper = null;
        }
        if (notificationDialog != null) {
            if (notificationDialog.isShowing()) {
                notificationDialog.dismiss();
            }
            notificationDialog = null;
        }
        FileTransTask transTask = FileTransService.transTask;
        if (transTask != null) {
            // The transfer task is marked stopped, and its listening socket is closed only if it
            // is still open. Failures are printed, and the static reference is cleared either way.
            transTask.stopped = true;
            try {
                ServerSocket socket = transTask.serverSocket;
                if (socket != null && !socket.isClosed()) {
                    transTask.serverSocket.close();
                    transTask.serverSocket = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            FileTransService.transTask = null;
        }
        try {
            // The transfer service is stopped through its own stored application context, and this
            // is skipped when that context was never set.
            if (FileTransService.appContext != null) {
                final Intent intent = new Intent(FileTransService.appContext, FileTransService.class);
                FileTransService.appContext.stopService(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The static device lists outlive this activity, so they are emptied here and leave no old
        // peers for the next launch in the same process.
        if (DeviceInfo.devices != null && !DeviceInfo.devices.isEmpty()) {
            DeviceInfo.devices.clear();
        }
        if (DeviceInfo.connectDevices != null && !DeviceInfo.connectDevices.isEmpty()) {
            DeviceInfo.connectDevices.clear();
        }
        if (CallbackRegistry.socketHandlers != null && !CallbackRegistry.socketHandlers.isEmpty()) {
            // Every registered socket handler is closed and every disconnect callback is notified
            // before both registries are cleared.
            for (TransferSocketHandler handler : CallbackRegistry.socketHandlers) {
                if (handler != null) {
                    handler.close();
                }
            }
            CallbackRegistry.socketHandlers.clear();
        }
        if (CallbackRegistry.disconnectCallbacks != null && !CallbackRegistry.disconnectCallbacks.isEmpty()) {
            for (TransferClient callback : CallbackRegistry.disconnectCallbacks) {
                if (callback != null) {
                    callback.onDisconnect();
                }
            }
            CallbackRegistry.disconnectCallbacks.clear();
        }
        // 停止保活服务
        Intent stopIntent = new Intent(this, AliveService.class);
        // The keep-alive service is told to stop by starting it with the STOP action. From Android
        // O on, this has to go through startForegroundService.
        stopIntent.setAction(ServiceAction.STOP.name());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(stopIntent);
        } else {
            startService(stopIntent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms shows the hint and records 10000; a press at 11500
            // (1500 ms later) exits; one at 12500 would instead show the hint again and reset the
            // time.
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                showMessage(getResources().getString(R.string.hint_exit));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // 退出应用
                SessionManager sessionManager = SessionManager.getInstance();
                // Exit clears the current-activity marker and the running flag, finishes every
                // activity the SessionManager tracks, asks the system to kill this package's
                // background processes, and then ends the process.
                try {
                    AppConstants.currentActivity = "";
                    AppConstants.isAppRunning = false;
                    sessionManager.finishAllActivities();
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    if (activityManager != null) {
                        activityManager.killBackgroundProcesses(getPackageName());
                    }
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Back never reaches super, so the default finish does not run for it; other keys go
            // to super.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateRefuseUI(RefuseEvent event) {
        // A sticky event stays stored until removed, so removing it first keeps it from being
        // delivered again on a later registration.
        EventHelper.removeSticky(event);
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
        // The refuse dialog shows only while this screen is current. The connecting dialog is
        // dismissed and the file selection cleared in every case.
        if (AppConstants.currentActivity.equals(MainActivity.class.getSimpleName())) {
            if (refuseDialog != null) {
                if (!refuseDialog.isShowing()) {
                    refuseDialog.show();
                }
            }
        }
        SelectionManager.getInstance().selectedMap.clear();
    }

    @Override
    public void initViews() {
        final String brand = Build.BRAND;
        final String phone = Build.MODEL;
        // networkChecker and httpClient are set before anything reads them: openCodePreview and
        // startLanSearch use networkChecker, and the login refresh uses httpClient. Both fragments
        // must exist before showHomePage adds the first one.
        networkChecker = new NetworkChecker(MainActivity.this);
        httpClient = ApiClientFactory.getClient();
        homeFragment = new HomeFragment();
        localFragment = new LocalFragment();
        tvVersion.setText(tvVersion.getText().toString() + " " + AppUtil.getVersionName(this));
        showHomePage();
        flWays.setVisibility(View.VISIBLE);
        flSet.setVisibility(View.VISIBLE);
        // Cache size is the internal cache plus the external cache when external storage is
        // mounted. A failure in either measurement keeps whatever was counted before it.
        long cache = 0;
        try {
            cache = ToastUtil.getDirectorySize(this.getCacheDir());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cache += ToastUtil.getDirectorySize(this.getExternalCacheDir());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Picks the largest unit whose value is at least 1 and rounds half up to two places. For
        // example, 512 bytes stays "512.0Byte", 1536 bytes is 1.5 KB and shows "1.50K", and
        // 5242880 bytes is 5 MB and shows "5.00M".
        double kb = (double) cache / 1024;
        String text = (double) cache + "Byte";
        if (kb >= 1) {
            double mb = kb / 1024;
            if (mb < 1) {
                BigDecimal bd = new BigDecimal(Double.toString(kb));
                text = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
            } else {
                double gb = mb / 1024;
                if (gb < 1) {
                    BigDecimal bd = new BigDecimal(Double.toString(mb));
                    text = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
                } else {
                    double tb = gb / 1024;
                    if (tb < 1) {
                        BigDecimal bd = new BigDecimal(Double.toString(gb));
                        text = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
                    } else {
                        BigDecimal bd = new BigDecimal(tb);
                        text = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
                    }
                }
            }
        }
        tvCache.setText(text);
        tvTitle.setText(getResources().getString(R.string.str_home));
        View pop = LayoutInflater.from(this).inflate(R.layout.view_pop_code, null, false);
        // The popup is created once. Its four entries each get a MainClickListener told apart by
        // codes 3 to 6.
        if (null == codePopup) {
            codePopup = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            codePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_menu));
            codePopup.setFocusable(true);
            codePopup.setOutsideTouchable(true);
        }
        pop.findViewById(R.id.tv_scan).setOnClickListener(new MainClickListener(MainActivity.this, 3));
        pop.findViewById(R.id.tv_code).setOnClickListener(new MainClickListener(MainActivity.this, 4));
        pop.findViewById(R.id.tv_usb).setOnClickListener(new MainClickListener(MainActivity.this, 5));
        pop.findViewById(R.id.tv_pin).setOnClickListener(new MainClickListener(MainActivity.this, 6));
        // Used by the QR result handler when a scanned peer is on another network; this dialog is
        // cancelable.
        scanFailDialog = new CustomDialog(MainActivity.this);
        scanFailDialog.config.iconRes = R.drawable.dialog_scan_failed;
        scanFailDialog.config.message = getResources().getString(R.string.dialog_scan_failure_msg);
        scanFailDialog.config.cancelable = true;
        // The shared permission dialog's button goes to MainAppSettingsCallback.
        permissionDialog.callback = new MainAppSettingsCallback(this);
        // "now" in the all-files dialog opens the settings from this activity
        storagePermissionDialog.callback = new FileTypeSelectListener(this);
        // The outer-share popup fills the screen and holds a horizontal list of files plus two
        // vertical device lists, connected and online. Its dismiss listener and the "to device"
        // row both receive the share layout.
        View share = LayoutInflater.from(this).inflate(R.layout.view_pop_outer_share, null, false);
        if (null == outerSharePopup) {
            outerSharePopup = new PopupWindow(share, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            outerSharePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_outer_share_));
            outerSharePopup.setFocusable(true);
            outerSharePopup.setOutsideTouchable(true);
        }
        share.findViewById(R.id.fl_pop).setOnClickListener(new MainClickListener(MainActivity.this, 7));
        share.findViewById(R.id.iv_cancel).setOnClickListener(new MainClickListener(MainActivity.this, 8));
        shareRecycler = share.findViewById(R.id.rlv_share_files);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        shareRecycler.setLayoutManager(linearLayoutManager);
        // Files are spaced by 6 dp in the first two slots of SpaceItemDecoration, and device rows
        // by 8 dp in the third. All values go through dpToPx for the screen density.
        shareRecycler.addItemDecoration(new SpaceItemDecoration(AppUtils.dpToPx(this, 6.0F), AppUtils.dpToPx(this, 6.0F), ZERO, ZERO));
        int space = AppUtils.dpToPx(this, 8.0F);
        connectDevicesRecycler = share.findViewById(R.id.rlv_connect_devices);
        LinearLayoutManager connectLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        connectDevicesRecycler.setLayoutManager(connectLayoutManager);
        connectDevicesRecycler.addItemDecoration(new SpaceItemDecoration(ZERO, ZERO, space, ZERO));
        onlineDevicesRecycler = share.findViewById(R.id.rlv_online_devices);
        LinearLayoutManager onlineLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        onlineDevicesRecycler.setLayoutManager(onlineLayoutManager);
        onlineDevicesRecycler.addItemDecoration(new SpaceItemDecoration(ZERO, ZERO, space, ZERO));
        TextView shareTitle = share.findViewById(R.id.tv_title);
        LinearLayout shareLayout = share.findViewById(R.id.ll_share_show);
        deviceShowLayout = share.findViewById(R.id.ll_device_show);
        connectTitle = share.findViewById(R.id.tv_connect_title);
        onlineTitle = share.findViewById(R.id.tv_online_title);
        connectHintLayout = share.findViewById(R.id.ll_connect_hint);
        share.findViewById(R.id.ll_to_device).setOnClickListener(new ShareStateClickListener(MainActivity.this, shareTitle, shareLayout));
        share.findViewById(R.id.tv_to_connect).setOnClickListener(new MainClickListener(MainActivity.this, 9));
        outerSharePopup.setOnDismissListener(new PopupDismissListener(MainActivity.this, shareLayout));
        // 注册广播接收器
        final IntentFilter startFilter = new IntentFilter();
        // Two start receivers and two stop receivers, one pair per service family; each stop
        // filter also fires on ACTION_POWER_DISCONNECTED. All six receivers registered here are
        // unregistered in onDestroy.
        startFilter.addAction("welnofen.filetransfer.syncdata.fonego.start");
        serviceStartReceiver = new ServiceStart();
        ReceiverUtil.registerReceiverCompat(this, serviceStartReceiver, startFilter, true);
        // 注册接收器
        final IntentFilter stopFilter = new IntentFilter();
        stopFilter.addAction("welnofen.filetransfer.syncdata.fonego.stop");
        stopFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        serviceStopReceiver = new ServiceStop();
        ReceiverUtil.registerReceiverCompat(this, serviceStopReceiver, stopFilter, true);
        // 注册广播接收器
        final IntentFilter whatsStartFilter = new IntentFilter();
        whatsStartFilter.addAction("pelrivo.filetransfer.shareapp.start");
        whatsServiceStartReceiver = new WhatsServiceStart();
        ReceiverUtil.registerReceiverCompat(this, whatsServiceStartReceiver, whatsStartFilter, true);
        // 注册接收器
        final IntentFilter whatsStopFilter = new IntentFilter();
        whatsStopFilter.addAction("pelrivo.filetransfer.shareapp.stop");
        whatsStopFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        whatsServiceStopReceiver = new WhatsServiceStop();
        ReceiverUtil.registerReceiverCompat(this, whatsServiceStopReceiver, whatsStopFilter, true);
        // 监听网络变化
        final IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver(this);
        // The final argument of registerReceiverCompat is true for the four service receivers and
        // false for the network and battery receivers.
        ReceiverUtil.registerReceiverCompat(this, networkReceiver, netFilter, false);
        // 监听电量变化
        final IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        ReceiverUtil.registerReceiverCompat(this, batteryReceiver, batteryFilter, false);
        // 处理页面跳转请求数据
        final Intent intent = getIntent();
        // Files handed over at launch take the same path as later shares, but with delayed action
        // code 4 instead of 0. The cast is unchecked, so the extra must hold FileInfo items.
        List<FileInfo> shareList = (List<FileInfo>) intent.getSerializableExtra("KEY_SHARE_FILEINFO_LIST");
        if (shareList != null && !shareList.isEmpty()) {
            outerShareFiles = shareList;
            final OuterShareAdapter shareAdapter = new OuterShareAdapter(this, shareList);
            shareRecycler.setAdapter(shareAdapter);
            uiHandler.postDelayed(new DelayedAction(MainActivity.this, 4), 600);
        }
        // 初始化通知对话框
        notificationDialog = new CustomDialog(this);
        notificationDialog.config.iconRes = R.drawable.dialog_notification;
        notificationDialog.config.message = getResources().getString(R.string.dialog_foregoound_msg);
        notificationDialog.config.buttonText = getResources().getString(R.string.dialog_to_set);
        notificationDialog.callback = new NotificationSettingsCallback(MainActivity.this);
        // Delayed action code 5 is posted on every initViews, 600 ms after setup, whether or not
        // files were shared.
        uiHandler.postDelayed(new DelayedAction(MainActivity.this, 5), 600);
    }

    @Override
    public void showPermissionDialog(String permissionName) {
        // Reuses the single shared dialog, so a request made while it is open is dropped rather
        // than replacing the message.
        if (null != permissionDialog) {
            if (!permissionDialog.isShowing()) {
                permissionDialog.config.message = permissionName + getResources().getString(R.string.dialog_settings_msg);
                permissionDialog.show();
            }
        }
    }

    // 选中外部分享的文件并发送给目标设备
    public final void shareFilesTo(SubCmdDeviceInfo targetDevice, boolean isOnline) {
        // Every pending file is added to the selection before connecting. Online peers open the
        // transfer screen directly, and others get a CONN request through openConnection. With no
        // pending files nothing is selected or sent, but the popup is still dismissed.
        if (null != outerShareFiles && !outerShareFiles.isEmpty()) {
            for (FileInfo file : outerShareFiles) {
                SelectionManager.getInstance().select(file);
            }
            if (isOnline) {
                // A null online target is skipped; the offline path passes its target to
                // openConnection unchanged.
                if (targetDevice != null) {
                    connectDirect(targetDevice);
                }
            } else {
                openConnection(targetDevice);
            }
        }
        // 关闭分享菜单
        outerSharePopup.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NotifyToHomeConnect(HomeConnectEvent event) {
        // 加载首页Fragment
        showHomePage();
    }

    // 提示信息
    public final void showMessage(String message) {
        // Goes through uiHandler, so it can be called from any thread; the toast appears when the
        // main looper handles SHOW_MSG_TIP.
        Message msg = new Message();
        msg.what = SHOW_MSG_TIP;
        msg.obj = message;
        uiHandler.sendMessage(msg);
    }

    // 点击首页
    public final void showHomePage() {
        // Switches to home and highlights its tab; the reverse styling is applied inline by the
        // rl_local click.
        switchFragment(homeFragment);
        tvHome.setTextColor(getResources().getColor(R.color.color_text_s));
        ivHome.setImageResource(R.drawable.ic_home_s);
        tvLocal.setTextColor(getResources().getColor(R.color.color_text_n));
        ivLocal.setImageResource(R.drawable.ic_local_n);
        tvTitle.setText(getResources().getString(R.string.str_home));
    }

    // 隐藏当前页面并显示目标Fragment
    public final void switchFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first call only adds the fragment. Later calls hide the current fragment and show
        // the target, adding it first if needed, so fragments are hidden rather than replaced and
        // keep their state. Switching to the fragment already shown hides and shows it in one
        // transaction, leaving it visible. commitAllowingStateLoss avoids the exception a plain
        // commit throws after state is saved.
        if (currentFragment == null) {
            transaction.add(R.id.fl_contanier, fragment);
            transaction.commitAllowingStateLoss();
            currentFragment = fragment;
        } else {
            if (!fragment.isAdded()) {
                transaction.hide(currentFragment);
                transaction.add(R.id.fl_contanier, fragment);
            } else {
                transaction.hide(currentFragment);
            }
            transaction.show(fragment);
            currentFragment = fragment;
            transaction.commitAllowingStateLoss();
        }
    }

    public final void openActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    // Open My QR Code
    public final void openCodePreview() {
        // Requires an available network; otherwise it toasts the network error.
        if (networkChecker.isNetworkAvailable()) {
            openActivity(CodePreviewActivity.class);
        } else {
            ToastUtil.show(this, getResources().getString(R.string.error_network));
        }
    }


    public final void openConnectActivity(String connectType, boolean setConnect) {
        final Intent intent = new Intent(this, ConnectActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("connect_type", connectType);
        // connect_ing is true only for the USB-attach event; the drawer entries in this file pass
        // false.
        bundle.putBoolean("connect_ing", setConnect);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * True while a connection to another device is held (the "connected" count of the occupied
     * toast).
     */
    public boolean isBusy() {
        // Only connectDevices counts here; the USB-attach handler checks transferDevices
        // separately.
        return !DeviceInfo.connectDevices.isEmpty();
    }

    /**
     * The transfer screen for a device. isResponseAllow makes that screen answer the device's
     * connect request with "accept"; fromHistory marks a start from the history list, whose caller
     * adds the record position (KEY_HISTORY_POS) itself.
     */
    public Intent buildConnectIntent(String name, String ip, String id, boolean isResponseAllow, boolean fromHistory) {
        Intent intent = new Intent(this, FileTransActivity.class);
        intent.putExtra("KEY_TRANS_DEVICE_NAME", name);
        intent.putExtra("KEY_TRANS_DEVICE_IP", ip);
        intent.putExtra("KEY_TRANS_DEVICE_ID", id);
        intent.putExtra("KEY_TRANS_IS_RESPONSE_ALLOW", isResponseAllow);
        return intent;
    }

    // 直接连接设备
    public void connectDirect(SubCmdDeviceInfo device) {
        // Always passes true for the accept flag and false for fromHistory.
        startActivity(buildConnectIntent(device.getDeviceName(), device.getIp(), device.getDeviceId(), true, false));
    }

    @Override
    public void onNetworkReady() {
        // The local address is refreshed on every network-ready report. The delayed action with
        // code 3 runs 2000 ms later only while this screen is current.
        AppUtil.refreshNetworkAddress(this);
        if (AppConstants.currentActivity.equals(MainActivity.class.getSimpleName())) {
            uiHandler.postDelayed(new DelayedAction(MainActivity.this, 3), 2000);
        }
    }

    @Override
    public void onNetworkError() {
        // Discovered devices are dropped and searching stops. DisconnectEvent goes out only while
        // ConnectActivity is in front.
        DeviceInfo.devices.clear();
        // 停止搜索
        LanSearcher.getInstance().stop();
        ToastUtil.show(this, getResources().getString(R.string.error_network));
        if (AppConstants.currentActivity.equals(ConnectActivity.class.getSimpleName())) {
            // 设置设备未连接状态
            EventHelper.post(new DisconnectEvent());
        }
    }

    @Override
    public void onResume() {
        // Order on resume: header refresh, a one-time file load, the LAN refresh, then the scan
        // result; super.onResume runs last, after all of them.
        uiHandler.sendEmptyMessage(REFRESH_LOGIN_USER);
        // pendingSettings (set at start and on the way to the all-files settings) is consumed once: the groups held load.
        if (AppConstants.pendingSettings) {
            // Each argument is the current grant state of one permission group, so a group still
            // denied is passed as false.
            LocalFileLoader.load(MainActivity.this, PermissionHelper.hasMediaPermission(this), PermissionHelper.hasDocPermission(this), PermissionHelper.hasOtherPermission(this));
            AppConstants.pendingSettings = false;
        }
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            // The delayed action with code 1 is posted 2000 ms later, and only when a search is
            // still running.
            if (LanSearcher.getInstance().searching) {
                uiHandler.postDelayed(new DelayedAction(MainActivity.this, 1), 2000);
            }
        }
        // 检测是否为扫码随机数
        if (DeviceConfig.scanFinished) {
            // The flag is cleared first, so a result is handled once. An empty scanResult becomes
            // the failure toast; anything else fills scanKeyText and centres scanPopup over the
            // title.
            DeviceConfig.scanFinished = false;
            if (TextUtils.isEmpty(DeviceConfig.scanResult)) {
                ToastUtil.show(this, getResources().getString(R.string.scan_failure));
            } else {
                // 提示
                scanKeyText.setText(DeviceConfig.scanResult);
                scanPopup.showAtLocation(tvTitle, Gravity.CENTER, 0, 0);
            }
        }
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // MainActivity is singleTask: files shared while it runs arrive here, not in initViews.
        List<FileInfo> shareList = (List<FileInfo>) intent.getSerializableExtra("KEY_SHARE_FILEINFO_LIST");
        if (shareList != null && !shareList.isEmpty()) {
            outerShareFiles = shareList;
            // Replaces any earlier pending list and adapter and uses the same delayed action code
            // 4 as initViews.
            shareRecycler.setAdapter(new OuterShareAdapter(this, shareList));
            uiHandler.postDelayed(new DelayedAction(MainActivity.this, 4), 600);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending shares do not survive the screen leaving view; later share events or intents set
        // them again.
        outerShareFiles = null;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateAllowUI(AllowEvent event) {
        // Removes the sticky event so it is handled once. Only the connecting dialog is closed;
        // unlike the refuse case, the selection is kept.
        EventHelper.removeSticky(event);
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
    }


    /**
     * Request code that onActivityResult matches for scan results.
     */
    private static final int REQ_QR_CODE = 1;


    public static void startLanSearch(MainActivity context) {
        // The address is split on dots, and at least two parts are needed. One address refresh is
        // tried; if the address still does not split, nothing starts, the heartbeat timer
        // included.
        String[] split = DeviceInfo.ipAddress.split("\\.");
        if (split == null || split.length < 2) {
            AppUtil.refreshNetworkAddress(context);
            // 二次验证
            split = DeviceInfo.ipAddress.split("\\.");
            if (split == null || split.length < 2) {
                return;
            }
        }
        boolean notMatch = true;
        int type = context.networkChecker.getWifiApState(context);
        if (type == 13) {
            notMatch = true;
        } else {
            if (Integer.parseInt(split[2]) == 1 || Integer.parseInt(split[2]) == 0) {
                notMatch = false;
            } else {
                notMatch = true;
            }
        }
        // The discovery payload holds the device id, port and portXfer, indented by one space, and
        // is built only while unset, so it is reused for the activity's lifetime. On a JSON error
        // the error is logged to analytics and the payload stays unset.
        if (TextUtils.isEmpty(context.localConnectJson)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceId", DeviceInfo.deviceId);
                jsonObject.put("port", DeviceInfo.port);
                jsonObject.put("portXfer", DeviceInfo.portXfer);
                context.localConnectJson = jsonObject.toString(1);
            } catch (JSONException e) {
                Bundle params = new Bundle();
                params.putString("APP_EXCEPTION", "startSearch:" + e);
                Analytics.getInstance().logEvent("LAN_ERROR", params);
            }
        }
        if (AppUtils.isValidJson(context.localConnectJson)) {
            final LanSearcher lanSearch = LanSearcher.getInstance();
            // The search runs on port 23456 with a DeviceSearchCallback of code 0; an invalid
            // payload is only logged and no search starts.
            lanSearch.port = 23456;
            lanSearch.json = context.localConnectJson;
            lanSearch.useNewProtocol = !notMatch;
            lanSearch.start(context, new DeviceSearchCallback(context, 0));
        } else {
            Analytics.getInstance().logEvent("LAN_DATA_IS_NOT_JSON", null);
        }
        // The heartbeat timer starts whether or not the search started: the first run is after
        // 6000 ms, then every 4000 ms, and onDestroy cancels it.
        context.searchTimer = new Timer();
        context.searchTimer.schedule(new HeartbeatTimerTask(context), 6000, 4000);
    }

    public void openConnection(SubCmdDeviceInfo device) {
        // 发送连接指令
        SubCmdConnectInfo connectInfo = new SubCmdConnectInfo("open", getResources().getString(R.string.app_name));
        // Peers below protocol version 3 receive the connect data as a JSON string nested inside
        // the request, and newer peers as a nested object. The close request from the dialog uses
        // the same choice.
        boolean useOldProtocol = device.getProtocolVersion() < 3;
        CmdRequestInfo info = new CmdRequestInfo("CONN", useOldProtocol ? AppUtils.toJsonString(connectInfo) : connectInfo);
        connectAndSend(device, AppUtils.toJsonString(info), false);
        // Marks the peer with server true, the opposite of the QR-scan path, which sets it to
        // false.
        device.setServer(true);
        if (connectingDialog != null) {
            // The connecting dialog's positive button does nothing, and its negative button sends
            // CONN close to the same peer. updateAllowUI and updateRefuseUI dismiss this dialog
            // when the peer answers.
            connectingDialog.callback = new CustomDialog.ActionCallback() {
                @Override
                public void onPositive() {
                }

                @Override
                public void onNegative() {
                    SubCmdConnectInfo connectInfo = new SubCmdConnectInfo("close");
                    CmdRequestInfo info = new CmdRequestInfo("CONN", useOldProtocol ? AppUtils.toJsonString(connectInfo) : connectInfo);
                    connectAndSend(device, AppUtils.toJsonString(info), false);
                }
            };
            connectingDialog.show();
        }
    }

}
