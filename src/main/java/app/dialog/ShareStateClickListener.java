/*
 * Click handler with two uses chosen by constructor. Mode 0, from a dialog, sends the user to the
 * accessibility settings when its check box is ticked and the service is off, then closes the
 * dialog. Mode 1 switches MainActivity's panel to the device list and fills its recycler views
 * from the shared DeviceInfo lists, showing a connect hint instead when no online device is known.
 */
package app.dialog;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import app.base.DialogActivity;

import java.util.ArrayList;

import callback.DeviceItemCallback;
import app.callback.DeviceSearchCallback;
import app.util2.AccessibilityChecker;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.MainActivity;
import pelrivo.filetransfer.shareapp.adapter.OuterShareDeviceAdapter;

import config.DeviceInfo;

public final class ShareStateClickListener implements View.OnClickListener {

    public final int mode;
    public final Object owner;
    public final Object view;
    public final Object other;

    /**
     * Binds MainActivity's panel: view is the title text and other is the layout to hide, fixing
     * mode 1.
     */
    public ShareStateClickListener(MainActivity owner, TextView view, LinearLayout other) {
        this.mode = 1;
        this.owner = owner;
        this.view = view;
        this.other = other;
    }

    /**
     * Binds the dialog case: view is the confirm check box and other is the activity used for the
     * settings request, fixing mode 0.
     */
    public ShareStateClickListener(DialogHolder owner, CheckBox view, DialogActivity other) {
        this.mode = 0;
        this.owner = owner;
        this.view = view;
        this.other = other;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                DialogHolder holder = (DialogHolder) owner;
                CheckBox checkBox = (CheckBox) view;
                ComponentActivity activity = (DialogActivity) other;
                // An unticked box does nothing and leaves the dialog open.
                if (checkBox.isChecked()) {
                    if (!AccessibilityChecker.isEnabled(activity)) {
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivityForResult(intent, 258);
                    }
                    // The dialog closes whenever the box is ticked, whether or not the settings
                    // page was opened.
                    holder.dialog.dismiss();
                }
                return;
            }
            default: {
                MainActivity main = (MainActivity) owner;
                TextView titleView = (TextView) view;
                LinearLayout layout = (LinearLayout) other;
                titleView.setText(main.getResources().getString(R.string.send_to_device));
                layout.setVisibility(View.GONE);
                main.connectHintLayout.setVisibility(View.GONE);
                main.deviceShowLayout.setVisibility(View.VISIBLE);
                // Three cases: both lists non-empty shows the connected and online sections; only
                // online devices shows the online section; an empty online list shows the hint
                // whatever the connected list holds. For example, outerDevices empty and devices
                // holding one phone takes the middle branch.
                if (!DeviceInfo.outerDevices.isEmpty() && !DeviceInfo.devices.isEmpty()) {
                    main.connectTitle.setVisibility(View.VISIBLE);
                    main.connectDevicesRecycler.setVisibility(View.VISIBLE);
                    main.onlineTitle.setVisibility(View.VISIBLE);
                    main.onlineDevicesRecycler.setVisibility(View.VISIBLE);
                    OuterShareDeviceAdapter outerShareDeviceAdapter = new OuterShareDeviceAdapter(
                            main,
                            DeviceInfo.outerDevices);
                    // Connected devices are shown unfiltered, and their taps go to
                    // DeviceSearchCallback in mode 1.
                    main.connectDevicesRecycler.setAdapter(outerShareDeviceAdapter);
                    outerShareDeviceAdapter.itemClickListener = new DeviceSearchCallback(main, 1);
                    //设置可用设备
                    ArrayList<SubCmdDeviceInfo> devices = new ArrayList<>();
                    // Devices whose platform is exactly "pc" are left out, so a list holding only
                    // PCs yields an empty online section rather than the hint.
                    for (SubCmdDeviceInfo deviceInfo : DeviceInfo.devices) {
                        if (!deviceInfo.getPlatform().equals("pc")) {
                            devices.add(deviceInfo);
                        }
                    }
                    OuterShareDeviceAdapter onlineShareDeviceAdapter = new OuterShareDeviceAdapter(
                            main,
                            devices);
                    main.onlineDevicesRecycler.setAdapter(onlineShareDeviceAdapter);
                    // DeviceItemCallback gets the same filtered list the adapter shows, so a
                    // tapped row's position indexes the right device; the flag is 0 here and 1
                    // when no connected section is shown.
                    onlineShareDeviceAdapter.itemClickListener = new DeviceItemCallback(main, devices, 0);

                } else if (DeviceInfo.outerDevices.isEmpty() && !DeviceInfo.devices.isEmpty()) {
                    main.connectTitle.setVisibility(View.GONE);
                    main.connectDevicesRecycler.setVisibility(View.GONE);
                    main.onlineTitle.setVisibility(View.VISIBLE);
                    main.onlineDevicesRecycler.setVisibility(View.VISIBLE);
                    //设置可用设备
                    ArrayList<SubCmdDeviceInfo> devices = new ArrayList<>();
                    for (SubCmdDeviceInfo deviceInfo : DeviceInfo.devices) {
                        if (!deviceInfo.getPlatform().equals("pc")) {
                            devices.add(deviceInfo);
                        }
                    }
                    OuterShareDeviceAdapter onlineShareDeviceAdapter = new OuterShareDeviceAdapter(
                            main,
                            devices);
                    main.onlineDevicesRecycler.setAdapter(onlineShareDeviceAdapter);
                    onlineShareDeviceAdapter.itemClickListener = new DeviceItemCallback(main, devices, 1);
                } else {
                    // Reverses the visibility switch made above, so the hint shows and the device
                    // panel hides, while the title text and hidden layout stay changed.
                    main.connectHintLayout.setVisibility(View.VISIBLE);
                    main.deviceShowLayout.setVisibility(View.GONE);
                }
                return;
            }
        }
    }
}
