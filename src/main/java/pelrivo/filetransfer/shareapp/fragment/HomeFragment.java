/*
 * Drives the home screen: a radar of nearby devices, a transfer-history list read from
 * preferences, guidance links and a one-time radar hint. onViewCreated sets up the views, popup,
 * timer and scan animation; every four seconds the timer posts message 2 to handler, which
 * rebuilds devices from the shared DeviceInfo.devices list and passes it to the radar. History is
 * reloaded in onResume and whenever a sticky HistoryRefreshEvent arrives. onDestroyView cancels
 * the timer so it posts no further refresh messages.
 */
package pelrivo.filetransfer.shareapp.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.MainActivity;
import pelrivo.filetransfer.shareapp.activity.MoreConnectWaysActivity;
import pelrivo.filetransfer.shareapp.activity.PcGuidanceActivity;
import pelrivo.filetransfer.shareapp.activity.PhoneGuidanceActivity;
import pelrivo.filetransfer.shareapp.adapter.FileHistoryAdapter;
import pelrivo.filetransfer.shareapp.widget.WifiRadarViewGroup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.AppUtils;
import app.util2.EventHelper;
import app.util2.HistoryRefreshEvent;
import app.util2.SerializedPrefs;
import app.dialog.CustomDialog;
import base.BaseFragment;
import config.DeviceInfo;
import model.HistoryRecord;

public class HomeFragment extends BaseFragment implements WifiRadarViewGroup.OnRadarClickListener {

    @BindView(R.id.scroll_home)
    public NestedScrollView scrollView;
    @BindView(R.id.ll_history)
    public LinearLayout ll_history;
    @BindView(R.id.rlv_history)
    public RecyclerView rlv_history;
    @BindView(R.id.rl_gui)
    public RelativeLayout rl_gui;
    @BindView(R.id.rl_radar)
    public RelativeLayout rlRadar;
    @BindView(R.id.view_radar)
    public WifiRadarViewGroup radarViewGroup;
    @BindView(R.id.id_scan_circle)
    public ImageView ivScanning;
    @BindView(R.id.ll_radar_hint)
    public LinearLayout llRadarHint;

    @BindView(R.id.iv_refresh)
    public ImageView ivRefresh;
    @BindView(R.id.iv_question)
    public ImageView ivQuestion;
    /**
     * Tip popup shown below the question icon; clicks on that icon toggle it.
     */
    public PopupWindow hintPopup;

    public FileHistoryAdapter historyAdapter;
    public Timer refreshTimer;
    public MainActivity activity;
    public List<HistoryRecord> historyList;
    /**
     * Deduplicated devices for the radar; it is rebuilt in place on each refresh, so the same list
     * instance is passed every time.
     */
    public final List<SubCmdDeviceInfo> devices = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void bindActivity() {
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onViewCreated(View rootView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        rlv_history.setLayoutManager(layoutManager);
        // Nested scrolling is off so the list scrolls with the enclosing NestedScrollView rather
        // than on its own.
        rlv_history.setNestedScrollingEnabled(false);
        deleteDialog = new CustomDialog(activity);
        deleteDialog.params.iconRes = R.drawable.dialog_del_history;
        deleteDialog.params.message = requireContext().getString(R.string.hint_del_his_msg);
        deleteDialog.params.cancelText = requireContext().getString(R.string.str_cancel);
        deleteDialog.params.confirmText = requireContext().getString(R.string.str_ok);

        View popView = LayoutInflater.from(activity)
                .inflate(R.layout.view_pop_radar_hint, null, false);
        if (hintPopup == null) {
            hintPopup = new PopupWindow(popView,
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            hintPopup.setBackgroundDrawable(requireContext().getDrawable(R.drawable.ic_hint_bg));
            // With the background set above, focusable plus outside-touchable lets a tap outside
            // the popup close it.
            hintPopup.setFocusable(true);
            hintPopup.setOutsideTouchable(true);
        }

        radarViewGroup.setOnRadarClickListener(this);
        SharedPreferences sp = SerializedPrefs.getPrefs(activity);
        // The hint stays visible until the user taps tv_know, which stores true under this key.
        boolean radarKnow = sp.getBoolean("KEY_RADAR_KNOW", false);
        llRadarHint.setVisibility(radarKnow ? View.GONE : View.VISIBLE);

        // No initial delay and a 4000 ms period, so the first refresh runs at once. The TimerTask
        // runs on the timer's own thread, so it only posts a message, and handleMessage does the
        // work on the handler's thread.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, 0, 4 * 1000);

        // Makes the radar a square as wide as the screen minus 20 dp. For example, a 1080 px
        // screen where 20 dp is 60 px gives a 1020 by 1020 px radar.
        int widthHeight = AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 20);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthHeight, widthHeight);
        lp.topMargin = AppUtils.dpToPx(activity, 10);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        rlRadar.setLayoutParams(lp);

        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the rotation at constant speed, so each loop joins the next
        // without easing.
        operatingAnim.setInterpolator(lin);
        ivScanning.startAnimation(operatingAnim);
    }

    @OnClick({R.id.rl_gui_phone, R.id.rl_gui_pc, R.id.iv_refresh, R.id.iv_question, R.id.tv_more, R.id.tv_know})
    public void onClick(View view) {
        // All six click targets route here and are told apart by view id.
        switch (view.getId()) {
            case R.id.rl_gui_phone:
                startPage(PhoneGuidanceActivity.class);
                break;
            case R.id.rl_gui_pc:
                startPage(PcGuidanceActivity.class);
                break;
            case R.id.iv_question: {
                if (!hintPopup.isShowing()) {
                    hintPopup.showAsDropDown(ivQuestion);
                } else {
                    hintPopup.dismiss();
                }
                break;
            }
            case R.id.iv_refresh: {
                // Only plays a spin animation; the device list itself is refreshed by the timer.
                Animation op = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate_refresh);
                ivRefresh.startAnimation(op);
                break;
            }
            case R.id.tv_more:
                startPage(MoreConnectWaysActivity.class);
                break;
            case R.id.tv_know: {
                SharedPreferences sp = SerializedPrefs.getPrefs(activity);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("KEY_RADAR_KNOW", true);
                edit.apply();
                llRadarHint.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up history written while another screen was in front.
        refreshHistory();
    }

    public CustomDialog deleteDialog;

    public final void refreshHistory() {
        // A null result leaves the views and adapter as they were.
        historyList = SerializedPrefs.readList(activity, "KEY_HISTORY_LIST");
        if (historyList != null) {
            // drop records that share both name and key with another one
            for (int i = 0; i < historyList.size(); i++) {
                HistoryRecord hr = historyList.get(i);
                // For [A, B, A2], where A2 matches A on name and deviceId: at i = 0, j = 2 matches
                // and is removed, j steps back to 1 and the loop ends, leaving [A, B]. The earlier
                // copy is kept, and each removal rewrites the whole stored list.
                for (int j = 0; j < historyList.size(); j++) {
                    if (j == i) continue;
                    HistoryRecord hr1 = historyList.get(j);
                    if (hr1.name.equals(hr.name) && hr1.deviceId.equals(hr.deviceId)) {
                        historyList.remove(j);
                        // Stepping j back is needed because removal shifts the next element into
                        // slot j.
                        j--;
                        SerializedPrefs.writeList(activity, "KEY_HISTORY_LIST", historyList);
                    }
                }
            }

            // An empty list shows the guidance block in place of the history block.
            if (historyList.isEmpty()) {
                ll_history.setVisibility(View.GONE);
                rl_gui.setVisibility(View.VISIBLE);
            } else {
                ll_history.setVisibility(View.VISIBLE);
                rl_gui.setVisibility(View.GONE);
            }
            // A new adapter is made on each refresh rather than the old one being updated.
            historyAdapter = new FileHistoryAdapter(activity, historyList);
            rlv_history.setAdapter(historyAdapter);
            historyAdapter.listener = new HistoryCallback(this);
        }
    }

    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 is the only one handled; the timer sends it every four seconds.
            if (msg.what == 2) {
                devices.clear();
                // Iterates over a copy, so changes to the shared DeviceInfo.devices during the
                // loop do not disturb it.
                for (SubCmdDeviceInfo device : new ArrayList<>(DeviceInfo.devices)) {
                    // Skips null entries and entries named "unknown". A device whose name and id
                    // both match one already kept is dropped, so the first occurrence wins.
                    if (device == null || device.getDeviceName().equals("unknown")) continue;
                    boolean has = false;
                    for (SubCmdDeviceInfo d1 : devices) {
                        if (d1.getDeviceName().equals(device.getDeviceName())
                                && d1.getDeviceId().equals(device.getDeviceId())) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) devices.add(device);
                }
                // A queued message can run after the view is gone: unbinding nulls radarViewGroup
                // and the activity may already be destroyed, so the radar update is skipped in
                // either case.
                if (!activity.isDestroyed() && radarViewGroup != null) {
                    radarViewGroup.setDevices(devices);
                }
            }
        }
    };

    public final void startPage(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateRefreshHistory(HistoryRefreshEvent hr) {
        // Removing the sticky event stops it from being delivered again when a subscriber
        // registers later.
        EventHelper.removeSticky(hr);
        refreshHistory();
    }

    public boolean canClick = true;

    @Override
    public void onDestroyView() {
        // Cancelling stops the timer thread from posting further refresh messages to handler.
        if (refreshTimer != null)
            refreshTimer.cancel();
        devices.clear();

        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) deleteDialog.dismiss();
            deleteDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * The history rows' listener; it carries this fragment to the row and delete handlers.
     */
    public static class HistoryCallback implements FileHistoryAdapter.OnHistoryClickListener {
        public final HomeFragment fragment;

        public HistoryCallback(HomeFragment fragment) {
            this.fragment = fragment;
        }
    }
}
