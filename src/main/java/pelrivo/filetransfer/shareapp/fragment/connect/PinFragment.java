/*
 * Runs the code-entry screen through four panels (code input, connecting, failure, success),
 * showing one at a time by visibility. Tapping start checks that the activity is free and the code
 * is four digits, then starts WhatsSyncService, shows the connecting panel and calls startConnect.
 * startConnect sends this device's info as JSON through the shared LanSearcher singleton.
 * resetToCodeInput returns to the input panel, clears the code, resets the activity's connection
 * and stops the search; it runs on cancel, on try, and whenever the fragment is hidden. handler
 * and networkChecker are created in onViewCreated, so startConnect needs the view to exist first.
 */
package pelrivo.filetransfer.shareapp.fragment.connect;

import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.util.AppUtils;
import app.util2.AppUtil;
import app.util2.ToastUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.mobie.lib_socket.tcp.service.WhatsSyncService;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import app.lan.LanSearcher;

import welnofen.filetransfer.syncdata.fonego.FoneService;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.ConnectActivity;
import pelrivo.filetransfer.shareapp.widget.PhoneCode;

import task.TimeoutRunnable;

import base.BaseFragment;

import config.DeviceConfig;
import config.DeviceInfo;

import network.NetworkChecker;

import listener.LayoutChangeListener;

/**
 * Lets the user enter a four-digit code to connect to another device.
 */
public class PinFragment extends BaseFragment {

    @BindView(R.id.scroll_code_start)
    public NestedScrollView scrollCodeStart;
    @BindView(R.id.scroll_state_ing)
    public NestedScrollView scroll_connect_ing;
    @BindView(R.id.scroll_state_failure)
    public NestedScrollView scroll_connect_failure;
    @BindView(R.id.scroll_state_success)
    public NestedScrollView scroll_connect_success;
    @BindView(R.id.tv_try)
    public TextView tvTry;
    @BindView(R.id.iv_loading)
    public ImageView iv_loading;
    @BindView(R.id.view_code)
    public PhoneCode etCode;
    @BindView(R.id.ll_root)
    public LinearLayout llRoot;
    /**
     * Filler view, made visible on screens 1920 pixels tall or shorter.
     */
    @BindView(R.id.view_perch)
    public View viewPerch;
    @BindView(R.id.tv_recommend_1)
    public TextView tvRecommend1;
    @BindView(R.id.tv_recommend_2)
    public TextView tvRecommend2;
    public ConnectActivity activity;
    /**
     * Null until onViewCreated creates it; startConnect posts its timeout here.
     */
    public Handler handler;

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public static final int STATE_IDLE = 0;

    /**
     * Stays -1 until startConnect stores the current time in milliseconds when an attempt begins.
     */
    public long connectStartTime = -1;
    public NetworkChecker networkChecker;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pin;
    }

    @Override
    public void bindActivity() {
        activity = (ConnectActivity) getActivity();
    }

    @Override
    public boolean shouldShowTitleBar() {
        return false;
    }


    @Override
    public void onViewCreated(View view) {
        // Created here rather than at declaration, so startConnect depends on onViewCreated having
        // already run.
        handler = new Handler();
        networkChecker = new NetworkChecker(requireContext());
        Glide.with(this).load(R.drawable.loading).into(iv_loading);

        tvRecommend1.setText(getResources().getString(R.string.qr_connect_hint));
        // The underline makes the two hints look like links, which onViewClicked routes to the QR
        // and USB connection types.
        tvRecommend1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        tvRecommend2.setText(getResources().getString(R.string.usb_connect_hint_));
        tvRecommend2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        etCode.setOnInputListener(new PhoneCode.InputListener() {
        });

        int screenHeight = AppUtils.getScreenHeight(activity);
        // For example, a height of 1920 or 1280 shows the filler; a height of 2340 leaves its
        // visibility as the layout sets it.
        if (screenHeight <= 1920) {
            viewPerch.setVisibility(View.VISIBLE);
        }

        // Created once and kept, so the same instance can later be passed to
        // removeOnGlobalLayoutListener in onDestroy().
        if (layoutListener == null) layoutListener = new LayoutChangeListener(this);

        // The listener is registered on llRoot only when BaseFragment's viewCreated flag is set,
        // matching the same check in onDestroy.
        if (viewCreated && layoutListener != null) {
            llRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A null activity means bindActivity never ran, so there is no listener to remove.
        if (activity == null) return;

        if (viewCreated && layoutListener != null) {
            llRoot.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }


    public void resetToCodeInput() {
        // Returns before the view exists, because the panel fields would still be null.
        if (!viewCreated) return;

        // If the input panel is already showing, nothing is reset. Repeated calls, such as cancel
        // followed by onHiddenChanged, therefore do not clear the code or reset the activity's
        // connection twice.
        if (scrollCodeStart.getVisibility() == View.VISIBLE) {
            return;
        }

        scroll_connect_ing.setVisibility(View.GONE);
        scroll_connect_failure.setVisibility(View.GONE);
        scroll_connect_success.setVisibility(View.GONE);
        scrollCodeStart.setVisibility(View.VISIBLE);
        // The text field and the codes list are both cleared, and showCode then redraws the code
        // boxes empty.
        etCode.editText.setText("");
        etCode.codes.clear();
        etCode.showCode();
        ToastUtil.hideKeyboard(requireActivity());
        // The activity's connection state is reset and the shared LAN search is stopped, so a new
        // attempt starts from scratch.
        activity.resetConnection();
        LanSearcher.getInstance().stop();
    }

    /**
     * Sends this device's info together with the entered code over the LAN.
     */
    public final void startConnect(String ssid) {
        // The start time is recorded and the timeout posted before the checks below. When a check
        // returns early with a toast, TimeoutRunnable still runs after TimeoutRunnable.TIMEOUT.
        connectStartTime = System.currentTimeMillis();
        //Timing to prevent dead
        handler.postDelayed(new TimeoutRunnable(this), TimeoutRunnable.TIMEOUT);

        if (!networkChecker.isNetworkAvailable()) {
            ToastUtil.show(activity, getResources().getString(R.string.error_network));
            return;
        }

        if (TextUtils.isEmpty(DeviceInfo.ipAddress) || DeviceInfo.ipAddress.equals("0.0.0.0")) {
            ToastUtil.show(activity, getResources().getString(R.string.error_device));
            return;
        }

        if (TextUtils.isEmpty(DeviceInfo.deviceName)) {
            ToastUtil.show(activity, getResources().getString(R.string.error_device));
            return;
        }

        // Any running search is stopped before the shared singleton's port and message are
        // changed.
        LanSearcher.getInstance().stop();

        String model = Build.MODEL + "*" + Build.BRAND;
        // The entered code travels in the first field of the device info, next to FoneService.port
        // and this device's network and user details.
        SubCmdDeviceInfo subCmdClientDeviceInfo = new SubCmdDeviceInfo(ssid, FoneService.port, DeviceInfo.ipAddress, DeviceInfo.macAddress, DeviceInfo.networkName,
                DeviceConfig.userId, DeviceConfig.userName, DeviceInfo.deviceName, model, "Android", Build.VERSION.RELEASE,
                AppUtil.getVersionName(activity), 3);
        LanSearcher lanSearcher = LanSearcher.getInstance();
        lanSearcher.port = 23456;
        // The device info is serialized to JSON and becomes the payload the searcher sends.
        lanSearcher.message = AppUtils.toJsonString(subCmdClientDeviceInfo);
        lanSearcher.listenSendState = false;

        // The searcher starts with the updated port and message; the second argument is null.
        lanSearcher.start(activity, null);

    }


    /**
     * Page switch resets
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Switching to another connection type hides this fragment, so it returns to a blank
        // code-entry panel for the next visit.
        if (hidden) {
            resetToCodeInput();
        }
        super.onHiddenChanged(hidden);
    }


    @OnClick({R.id.tv_code_start, R.id.tv_cancel, R.id.tv_try, R.id.tv_recommend_1, R.id.tv_recommend_2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_code_start:
                // An occupied connection blocks a new attempt before the keyboard is hidden or the
                // code is read.
                if (activity.isConnectOccupied()) {
                    ToastUtil.show(activity, getResources().getString(R.string.connect_is_occupied));
                    return;
                }

                ToastUtil.hideKeyboard(requireActivity());

                String ssid = etCode.getPhoneCode();
                // The code must be exactly four characters, all digits: "1234" passes, while "123"
                // fails on length and "12a4" fails the digit check.
                if (TextUtils.isEmpty(ssid) || ssid.length() != 4 || !AppUtils.isAllDigits(ssid)) {
                    ToastUtil.show(activity, getResources().getString(R.string.code_format_hint));
                    return;
                }
                // The service starts before the panel switch and the LAN send, in that order, on
                // every valid tap.
                WhatsSyncService.start(activity, false);
                showConnecting();
                startConnect(ssid);
                break;
            case R.id.tv_recommend_1://switch to QR code connection
                activity.showFragment(ConnectActivity.ConnectType.WIFI_QR_TYPE);
                break;
            case R.id.tv_cancel:
            // Cancel and try share one path back to the code-entry panel.
            case R.id.tv_try:
                resetToCodeInput();
                break;

            case R.id.tv_recommend_2:
                activity.showFragment(ConnectActivity.ConnectType.USB_TYPE);
                break;
        }


    }


    /**
     * Marks the activity as no longer idle and leaves only the connecting panel visible. It does
     * nothing before the view exists.
     */
    public void showConnecting() {

        if (!viewCreated) return;
        activity.isIdle = false;
        scrollCodeStart.setVisibility(View.GONE);
        scroll_connect_failure.setVisibility(View.GONE);
        scroll_connect_success.setVisibility(View.GONE);
        scroll_connect_ing.setVisibility(View.VISIBLE);
    }


}
