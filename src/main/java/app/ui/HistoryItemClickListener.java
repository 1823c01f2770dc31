/*
 * Click handler for a history row in HomeFragment. Mode 0 opens the fragment's delete dialog with
 * a removal listener for this row, and any other mode reconnects to the recorded device by looking
 * up its IP in the shared device list and starting the connect screen built by MainActivity. Both
 * do nothing without an adapter listener.
 */
package app.ui;

import android.view.View;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import pelrivo.filetransfer.shareapp.adapter.FileHistoryAdapter;
import pelrivo.filetransfer.shareapp.fragment.HistoryRemoveListener;
import pelrivo.filetransfer.shareapp.fragment.HomeFragment;

import model.HistoryRecord;

import config.DeviceInfo;

import app.dialog.CustomDialog;

import pelrivo.filetransfer.shareapp.activity.MainActivity;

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
                    CustomDialog dialog = callback.fragment.deleteDialog;
                    // A missing dialog or one already showing ignores the tap, so a second tap
                    // cannot replace the callback of a pending delete.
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
                    // position must still index historyList, or get throws.
                    HistoryRecord record = callback.fragment.historyList.get(position);
                    String deviceName = record.name;
                    String deviceId = record.deviceId;
                    // An empty IP is passed on when no matching non-PC device is in the list.
                    String ip = "";
                    for (SubCmdDeviceInfo info : DeviceInfo.devices) {
                        // The first device matching both name and id wins; a PC is skipped even on
                        // an exact match.
                        if (info.getDeviceName().equals(deviceName) && info.getDeviceId().equals(deviceId)
                                && !info.getPlatform().equals("pc")) {
                            ip = info.getIp();
                            break;
                        }
                    }
                    MainActivity activity = callback.fragment.activity;
                    // The record's position goes along, so the transfer screen continues this record
                    // instead of adding a second one for the same device.
                    activity.startActivity(activity.buildConnectIntent(deviceName, ip, deviceId, false, true).putExtra("KEY_HISTORY_POS", position));
                }
                return;
            }
        }
    }
}
