/*
 * Single click handler shared by four adapters or views, with each constructor overload fixing the
 * mode and keeping the tapped row's position. Mode 0 loads an album's files into
 * FileChooseActivity, mode 1 switches the chooser's file category, mode 2 forwards to the device
 * adapter's item listener, and mode 3 handles a tap on a radar device in HomeFragment. Each branch
 * does nothing when its owner has no listener set.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import java.util.List;

import app.callback.FileSelectListener;
import app.util2.SelectionManager;
import app.util2.ToastUtil;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.ConnectActivity;
import pelrivo.filetransfer.shareapp.activity.FileChooseActivity;
import pelrivo.filetransfer.shareapp.adapter.AlbumAdapter;
import pelrivo.filetransfer.shareapp.adapter.FileTypePopAdapter;
import pelrivo.filetransfer.shareapp.adapter.OuterShareDeviceAdapter;
import pelrivo.filetransfer.shareapp.fragment.HomeFragment;
import pelrivo.filetransfer.shareapp.widget.WifiRadarViewGroup;

import listener.FileTypeSelectListener;
import common.TimeoutRunnable;

import bean.AlbumInfo;

import config.DeviceInfo;
import data.FileData;

public final class AdapterItemClickListener implements View.OnClickListener {

    public final int mode;
    public final Object owner;
    /**
     * Row index in the owner's data; in mode 3 it is one more than the index into the fragment's
     * devices list.
     */
    public final int position;

    public AdapterItemClickListener(AlbumAdapter owner, int position) {
        this.mode = 0;
        this.owner = owner;
        this.position = position;
    }

    public AdapterItemClickListener(FileTypePopAdapter owner, int position) {
        this.mode = 1;
        this.owner = owner;
        this.position = position;
    }

    public AdapterItemClickListener(OuterShareDeviceAdapter owner, int position) {
        this.mode = 2;
        this.owner = owner;
        this.position = position;
    }

    public AdapterItemClickListener(WifiRadarViewGroup owner, int position) {
        this.mode = 3;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                AlbumAdapter adapter = (AlbumAdapter) owner;
                if (adapter.listener != null) {
                    FileSelectListener handler = (FileSelectListener) adapter.listener;
                    FileChooseActivity activity = handler.activity;
                    List albums = handler.items;
                    // allFiles is set to the chosen album's files and the same list goes to
                    // setupFileList with the argument 4, where the category lists below pass 1.
                    activity.setupFileList(activity.allFiles = ((AlbumInfo) albums.get(position)).files, 4);
                }
                return;
            }
            case 1: {
                FileTypePopAdapter adapter = (FileTypePopAdapter) owner;
                if (adapter.listener != null) {
                    FileChooseActivity activity = (FileChooseActivity) ((FileTypeSelectListener) adapter.listener).target;
                    // Categories are numbered from 1, so row 0 is type 1 (the album view) and row
                    // 1 is type 2; the title arrays are still read with the zero-based position.
                    int type = position + 1;
                    // Picking the category already shown skips the reset and keeps the current
                    // selection; the popup still closes.
                    if (activity.fileType != type) {
                        // Changing category drops every selection and all seven select-all flags
                        // before the send state is refreshed, so nothing from the old category
                        // stays marked.
                        SelectionManager.getInstance().selectedMap.clear();
                        activity.selectedAllType1 = false;
                        activity.selectedAllType2 = false;
                        activity.selectedAllType3 = false;
                        activity.selectedAllType4 = false;
                        activity.selectedAllType5 = false;
                        activity.selectedAllType6 = false;
                        activity.selectedAllType7 = false;
                        activity.updateSendState();
                        // Both title arrays need an entry for every popup row, or the lookup
                        // throws.
                        int titleId = activity.isIosPlatform
                                ? FileData.iosTitleResIds[position]
                                : FileData.titleResIds[position];
                        activity.tvTitle.setText(activity.getResources().getString(titleId));
                        activity.fileType = type;
                        switch (type) {
                            case 1:
                                activity.showAlbumView();
                                break;
                            case 2:
                                activity.setupFileList(FileData.mp4Files, 1);
                                break;
                            case 3:
                                activity.setupFileList(FileData.otherFiles, 1);
                                break;
                            case 4:
                                activity.setupFileList(FileData.mp3Files, 1);
                                break;
                            case 5:
                                activity.setupFileList(FileData.docFiles, 1);
                                break;
                            case 6:
                                activity.setupFileList(FileData.appFiles, 1);
                                break;
                            case 7:
                                activity.setupFileList(FileData.zipFiles, 1);
                                break;
                            // A type above 7 only updates the title and fileType and shows no new
                            // list.
                            default:
                                break;
                        }
                    }
                    if (activity.typePopup.isShowing()) {
                        activity.typePopup.dismiss();
                    }
                }
                return;
            }
            case 2: {
                OuterShareDeviceAdapter adapter = (OuterShareDeviceAdapter) owner;
                if (adapter.itemClickListener != null) {
                    adapter.itemClickListener.onItemClick(position);
                }
                return;
            }
            default: {
                WifiRadarViewGroup group = (WifiRadarViewGroup) owner;
                if (group.listener != null) {
                    // Shifts to zero-based: position 1 reads devices.get(0).
                    int index = position - 1;
                    HomeFragment fragment = (HomeFragment) group.listener;
                    if (fragment.canClick) {
                        // Block repeated clicks until the runnable re-enables them
                        fragment.canClick = false;
                        // A second tap within the 1500 ms window is ignored, whichever device it
                        // hits.
                        fragment.handler.postDelayed(new TimeoutRunnable(fragment), 1500L);
                        SubCmdDeviceInfo info = fragment.devices.get(index);
                        // A non-PC device that is also in the connected list, with equal name and
                        // id, and has a non-empty token connects directly; any other non-PC device
                        // opens a new connection. For example, a match without a token still takes
                        // openConnection.
                        if (!info.getPlatform().equals("pc")) {
                            boolean found = false;
                            for (SubCmdDeviceInfo outer : DeviceInfo.outerDevices) {
                                if (info.getDeviceName().equals(outer.getDeviceName())
                                        && info.getDeviceId().equals(outer.getDeviceId())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (found && !TextUtils.isEmpty(info.getToken())) {
                                fragment.activity.connectDirect(info);
                                return;
                            }
                            fragment.activity.openConnection(info);
                            return;
                        }
                        // PC devices open ConnectActivity as a Nearby connection keyed by the
                        // device id, unless the activity reports it is busy, in which case only a
                        // toast is shown.
                        if (fragment.activity.isBusy()) {
                            ToastUtil.show(fragment.activity, fragment.getResources().getString(R.string.connect_is_occupied));
                        } else {
                            Intent intent = new Intent(fragment.activity, ConnectActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("connect_type", "Nearby");
                            bundle.putString("connect_token", info.getDeviceId());
                            intent.putExtras(bundle);
                            fragment.startActivity(intent);
                        }
                    }
                }
                return;
            }
        }
    }
}
