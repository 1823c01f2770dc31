/*
 * One listener class serves many MainActivity controls, and the mode fixed at construction chooses
 * the action. Modes 0 and 1 close the scan popup, and mode 0 first copies the scan result to the
 * clipboard. Mode 2 starts ClientActivity. Modes 3 to 6 start scanning, a code preview or a
 * connect screen, each also closing the code popup if it is open. Modes 7 and 8 close the
 * outer-share popup. Any other mode selects the outer-share files and posts a HomeConnectEvent.
 */
package app.callback;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mobie.lib_tool.bean.FileInfo;

import java.util.List;

import app.base.PermissionManager;
import config.AppConstants;
import config.DeviceConfig;
import app.util2.EventHelper;
import app.util2.HomeConnectEvent;
import app.util2.SelectionManager;
import app.util2.ToastUtil;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.ClientActivity;
import pelrivo.filetransfer.shareapp.activity.MainActivity;

public final class MainClickListener implements View.OnClickListener {
    private final int mode;
    private final MainActivity activity;

    public MainClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0 -> {
                // If there is no ClipboardManager, the copy and the toast are skipped, but the
                // popup still closes.
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    cm.setText(DeviceConfig.scanResult);
                    ToastUtil.show(activity, activity.getResources().getString(R.string.str_copy_success));
                }
                activity.scanPopup.dismiss();
            }
            case 1 -> {
                activity.scanPopup.dismiss();
            }
            case 2 -> activity.startActivity(new Intent(activity, ClientActivity.class));
            case 3 -> {
                if (activity.codePopup.isShowing()) activity.codePopup.dismiss();
                // captureMode is set before the permission request starts, so it is already in
                // place whatever that request's callback does.
                activity.captureMode = AppConstants.CaptureMode.Capture_All;
                PermissionManager.getInstance().request(activity, new ScanPermissionCallback(activity));
            }
            case 4 -> {
                // Here the preview opens before the popup closes, whereas modes 3, 5 and 6 close
                // the popup first.
                activity.openCodePreview();
                if (activity.codePopup.isShowing()) activity.codePopup.dismiss();
            }
            case 5 -> {
                if (activity.codePopup.isShowing()) activity.codePopup.dismiss();
                activity.openConnectActivity("USB", false);
            }
            case 6 -> {
                if (activity.codePopup.isShowing()) activity.codePopup.dismiss();
                activity.openConnectActivity("PIN_CODE", false);
            }
            case 7 ->
                activity.outerSharePopup.dismiss();
            case 8 ->
                activity.outerSharePopup.dismiss();
            default -> {
                List<FileInfo> infoList = activity.outerShareFiles;
                // break leaves this arm, so a null or empty list keeps the popup open, selects
                // nothing and posts no event.
                if (infoList == null || infoList.isEmpty()) break;
                for (FileInfo info : activity.outerShareFiles) {
                    SelectionManager.getInstance().select(info);
                }
                activity.outerSharePopup.dismiss();
                // the devices to connect are on the home tab
                EventHelper.post(new HomeConnectEvent());
            }
        }
    }
}
