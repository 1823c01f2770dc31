/*
 * Runs the QR-code connection screen, which stacks four scroll panels (start, connecting, failure,
 * success); each show method makes one of them visible and hides the rest. State shared with
 * ConnectActivity (isIdle, socketConnected, pendingInit, the disconnect dialog) decides what a
 * click does. startConnecting takes the scanned code and starts the sync services. It then
 * switches to the connecting panel, posts a TimeoutTask and, once the view is set up and the
 * checks pass, runs PcConnectRunnable on a new thread. The activity field is assigned only in
 * initActivity, so that must run before any click or show method.
 */
package pelrivo.filetransfer.shareapp.fragment.connect;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import api.ApiClientFactory;

import base.BaseDialog;
import base.BaseFragment;

import butterknife.BindView;
import butterknife.OnClick;

import app.callback.ConnectCameraPermissionCallback;
import app.callback.QrCodeQuitCallback;
import callback.ConnectTask;

import com.bumptech.glide.Glide;
import com.mobie.lib_socket.tcp.service.WhatsSyncService;

import config.DeviceInfo;

import okhttp3.OkHttpClient;

import welnofen.filetransfer.syncdata.fonego.FoneService;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.ConnectActivity;

import network.NetworkChecker;

import app.base.PermissionManager;

import runnable.PcConnectRunnable;

import timer.TimeoutTask;

import app.util2.ToastUtil;

/**
 * Fragment-QRCode
 */
public class QRCodeFragment extends BaseFragment {
    // 等待超时时间
    private static final int CONNECT_TIMEOUT = 30 * 1000;

    /**
     * Assigned only by initActivity; every click branch, startConnecting and the show methods
     * dereference it.
     */
    public ConnectActivity activity;

    /**
     * The four panels below form the screen state: showFailure, showConnected and showStart each
     * set exactly one of them VISIBLE, and startConnecting shows the connecting panel.
     */
    @BindView(R.id.scroll_qr_start)
    public NestedScrollView scrollStart;

    @BindView(R.id.scroll_state_ing)
    public NestedScrollView scroll_connect_ing;

    @BindView(R.id.scroll_state_failure)
    public NestedScrollView scroll_connect_failure;

    @BindView(R.id.scroll_state_success)
    public NestedScrollView scroll_state_success;

    // 重连
    @BindView(R.id.tv_try)
    public TextView tvTry;
    @BindView(R.id.iv_loading)
    public ImageView iv_loading;
    @BindView(R.id.tv_whatsapp_hint)
    public TextView tvWhatsappHint;
    @BindView(R.id.tv_pelrivo_quit)
    public TextView tvPelriVoQuit;
    @BindView(R.id.tv_recommend_1)
    public TextView tvRecommend1;
    @BindView(R.id.tv_recommend_2)
    public TextView tvRecommend2;

    @BindView(R.id.tv_cancel)
    public TextView tvCancel;
    // 请求网络
    public NetworkChecker networkChecker;
    public OkHttpClient httpClient;
    // 开始时间
    public long startTime = -1;
    public String hostAddress;
    // made with the fragment, as startConnecting may come before onViewCreated
    public Handler handler = new Handler();

    /**
     * The binding class attaches a debounced listener to each of these ids, and each listener
     * calls this method with the tapped view.
     */
    @OnClick({R.id.tv_cancel, R.id.tv_pelrivo_quit, R.id.tv_qr_start, R.id.tv_try, R.id.tv_recommend_1, R.id.tv_recommend_2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Cancel goes back to the start panel, which also resets the activity's connection
            // unless the start panel is already showing.
            case R.id.tv_cancel:
                showStart();
                break;
            case R.id.tv_pelrivo_quit:
                // The quit dialog is offered only while the socket is connected and this fragment
                // is the activity's current one; otherwise the click does nothing.
                if (activity.socketConnected && activity.currentFragment == activity.qrCodeFragment) {
                    BaseDialog dialog = activity.disconnectDialog;
                    // The dialog object belongs to the activity and is reused, so cancelable,
                    // message and callback are set again on every click, replacing earlier values.
                    dialog.params.cancelable = false;
                    String msg = activity.getResources().getString(R.string.dis_connect_msg);
                    dialog.params.message = msg;
                    activity.disconnectDialog.callback = new QrCodeQuitCallback(activity);
                    // Skips showing on a destroyed activity and avoids a second show of a dialog
                    // that is already open.
                    if (!activity.isDestroyed() && !activity.disconnectDialog.isShowing()) {
                        activity.disconnectDialog.show();
                    }
                }
                break;
            case R.id.tv_qr_start:
            case R.id.tv_try: {
                // The occupied check returns before pendingInit is read, so the flag stays set and
                // a later click can still start.
                if (activity.isConnectOccupied()) {
                    ToastUtil.show(activity, getResources().getString(R.string.connect_is_occupied));
                    return;
                }
                // A start or retry click does more than the occupied check only while pendingInit
                // is true. The flag is cleared first, so a quick second click posts no second
                // ConnectTask.
                if (activity.pendingInit) {
                    activity.pendingInit = false;
                    // The ConnectTask runs 1500 ms later whether or not the idle check below lets
                    // the permission request through.
                    activity.handler.postDelayed(new ConnectTask(activity), 1500);
                    // 只应在空闲时进行验证
                    if (!activity.isIdle) return;
                    // Camera permission is requested only while the activity is idle, that is, not
                    // during a connection attempt.
                    PermissionManager.getInstance().request(activity, new ConnectCameraPermissionCallback(activity));
                }
                break;
            }
            case R.id.tv_recommend_1:
                // The QR screen links to the PIN type (first link) and the USB type (second link).
                activity.switchConnectType(ConnectActivity.ConnectType.WIFI_PIN_TYPE);
                break;
            case R.id.tv_recommend_2:
                activity.switchConnectType(ConnectActivity.ConnectType.USB_TYPE);
                break;
            default:
                break;
        }
    }

    /**
     * 启动Whatsapp同步服务
     */
    public void startConnecting(final String qrCode) {
        // Stored before any check, so hostAddress is set even when the code is empty and no
        // connection is tried.
        hostAddress = qrCode;
        WhatsSyncService.start(activity, false);
        // The port is assigned before the intent below is sent.
        FoneService.port = WhatsSyncService.DEFAULT_PORT;
        Intent startServiceIntent = new Intent(activity, FoneService.class);
        // From Android O on, the platform restricts plain startService from the background, so the
        // foreground variant is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(startServiceIntent);
        } else {
            activity.startService(startServiceIntent);
        }
        // Before the view exists, only the services and the timer start; no panel changes and
        // isIdle stays as it was.
        if (isViewCreated) {
            // Marking the activity busy makes a later start or retry click skip the camera
            // permission request.
            activity.isIdle = false;
            scrollStart.setVisibility(View.GONE);
            scroll_connect_failure.setVisibility(View.GONE);
            scroll_state_success.setVisibility(View.GONE);
            scroll_connect_ing.setVisibility(View.VISIBLE);
            // Cancel is hidden while the connection is in progress.
            tvCancel.setVisibility(View.GONE);
        }
        // 初始化开始时间并启动计时器
        startTime = System.currentTimeMillis();
        // The timeout fires after CONNECT_TIMEOUT, 30 * 1000 = 30000 ms (30 s). It is posted even
        // when the network or device checks below fail. Each call posts another TimeoutTask, and
        // none posted earlier are removed here.
        handler.postDelayed(new TimeoutTask(this), CONNECT_TIMEOUT);
        // httpClient and networkChecker are assigned in onViewCreated. Until then no
        // connection is attempted and no error is shown.
        if (httpClient != null) {
            // networkChecker cannot be null here, because onViewCreated assigns it just before
            // httpClient.
            if (!networkChecker.isNetworkAvailable()) {
                ToastUtil.show(activity, getResources().getString(R.string.error_network));
            } else {
                if (TextUtils.isEmpty(qrCode)
                        || TextUtils.isEmpty(DeviceInfo.ipAddress)
                        || DeviceInfo.ipAddress.equals("0.0.0.0")
                        || TextUtils.isEmpty(DeviceInfo.deviceName)
                        || TextUtils.isEmpty(DeviceInfo.deviceModel)) {
                    ToastUtil.show(activity, getResources().getString(R.string.error_device));
                } else {
                    // The runnable gets this fragment and the code, and runs on its own thread so
                    // its work stays off the main thread.
                    new Thread(new PcConnectRunnable(this, qrCode)).start();
                }
            }
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onViewCreated(View view) {
        // startConnecting uses this handler, networkChecker and httpClient. The no-argument
        // Handler binds to the looper of the thread running this method, as the first one did.
        handler = new Handler();
        // Created before httpClient, so a non-null httpClient in startConnecting implies
        // networkChecker is ready.
        networkChecker = new NetworkChecker(activity);
        httpClient = ApiClientFactory.getClient();
        // Glide loads the loading drawable into iv_loading and can play it if it is animated.
        Glide.with(this)
                .load(R.drawable.loading).into(iv_loading);
        tvRecommend1.setText(getResources().getString(R.string.pin_connect_hint));
        // setFlags replaces the paint's whole flag set with only the underline flag rather than
        // adding to it.
        tvRecommend1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvRecommend2.setText(getResources().getString(R.string.usb_connect_hint_));
        tvRecommend2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void initActivity() {
        // Fails with a ClassCastException if the host activity is not a ConnectActivity.
        activity = (ConnectActivity) getActivity();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_qr;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment returns it to the start panel and, through showStart, resets the
        // activity's connection.
        if (hidden) {
            showStart();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Set Connection State
     */
    public void showFailure() {
        // Without a view nothing changes, including isIdle.
        if (!isViewCreated) return;
        // Back to idle, so the next start or retry click may request camera permission again.
        activity.isIdle = true;
        scrollStart.setVisibility(View.GONE);
        scroll_connect_ing.setVisibility(View.GONE);
        scroll_state_success.setVisibility(View.GONE);
        // The retry text is made visible on failure, since nothing in this class hides it.
        tvTry.setVisibility(View.VISIBLE);
        scroll_connect_failure.setVisibility(View.VISIBLE);
    }

    public void showConnected() {
        if (!isViewCreated) return;
        // isIdle is cleared before the early return, so repeat calls keep it false.
        activity.isIdle = false;
        // The early return makes activity.onConnectSuccess run once per move to the success panel,
        // not on each call.
        if (scroll_state_success.getVisibility() == View.VISIBLE) {
            return;
        }
        scrollStart.setVisibility(View.GONE);
        scroll_connect_ing.setVisibility(View.GONE);
        scroll_connect_failure.setVisibility(View.GONE);
        scroll_state_success.setVisibility(View.VISIBLE);
        activity.onConnectSuccess();
        // A socket connection offers the quit button; otherwise the hint is shown in its place.
        if (activity.socketConnected) {
            tvPelriVoQuit.setVisibility(View.VISIBLE);
            tvWhatsappHint.setVisibility(View.GONE);
        } else {
            tvPelriVoQuit.setVisibility(View.GONE);
            tvWhatsappHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set Connection State
     */
    public void showStart() {
        if (!isViewCreated) return;
        // Already on the start panel means no reset, so cancel or hiding while at start leaves the
        // activity's connection alone.
        if (scrollStart.getVisibility() == View.VISIBLE) {
            return;
        }
        scroll_connect_ing.setVisibility(View.GONE);
        scroll_connect_failure.setVisibility(View.GONE);
        scroll_state_success.setVisibility(View.GONE);
        scrollStart.setVisibility(View.VISIBLE);
        activity.resetConnection();
    }
}
