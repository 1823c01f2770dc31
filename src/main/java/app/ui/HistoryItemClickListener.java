package app.ui;

import android.view.View;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import pelrivo.filetransfer.shareapp.adapter.FileHistoryAdapter;
import pelrivo.filetransfer.shareapp.fragment.HistoryRemoveListener;
import pelrivo.filetransfer.shareapp.fragment.HomeFragment;

import bean.HistoryRecord;

import data.DeviceInfo;

import app.dialog.CustomDialog;

import ui.BaseActivity;

/**
 * Mode 0 asks for confirmation to remove the record at position. Any other mode starts a transfer
 * to that record's device.
 */
public final class HistoryItemClickListener implements View.OnClickListener {

    public final int mode;
    public final FileHistoryAdapter owner;
    public final int position;

    public HistoryItemClickListener(FileHistoryAdapter owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                if (owner.listener != null) {
                    HomeFragment.HistoryCallback callback = (HomeFragment.HistoryCallback) owner.listener;
                    CustomDialog dialog = callback.fragment.confirmDialog;
                    // Skipped when the dialog is missing or already showing, so an open dialog's
                    // callback is never replaced.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.callback = new HistoryRemoveListener(callback, position);
                        dialog.show();
                    }
                }
                return;
            }
            default: {
                if (owner.listener != null) {
                    HomeFragment.HistoryCallback callback = (HomeFragment.HistoryCallback) owner.listener;
                    // position must still index historyRecords, or get throws.
                    HistoryRecord record = callback.fragment.historyRecords.get(position);
                    String deviceName = record.deviceName;
                    String deviceId = record.deviceId;
                    // ip stays empty when no non-pc online device matches both name and id. The
                    // transfer intent still starts.
                    String ip = "";
                    for (SubCmdDeviceInfo info : DeviceInfo.devices) {
                        if (info.getDeviceName().equals(deviceName) && info.getDeviceId().equals(deviceId)
                                && !info.getPlatform().equals("pc")) {
                            ip = info.getIp();
                            break;
                        }
                    }
                    BaseActivity activity = callback.fragment.hostActivity;
                    activity.startActivity(activity.buildTransferIntent(deviceName, ip, deviceId, false, true));
                }
                return;
            }
        }
    }
}
