/*
 * One click listener shared by three controls of the transfer screen, told apart by the type given
 * at construction. Type 0 drops each file whose state is neither 2 nor 5, saves the history and
 * leaves edit mode. Type 1 toggles edit mode. Any other type either offers to disconnect from the
 * current device or sends it a connect request. Most paths end by dismissing the popup window if
 * it is open.
 */
package app.callback;

import android.text.TextUtils;
import android.view.View;

import com.mobie.lib_tool.bean.CmdRequestInfo;
import com.mobie.lib_tool.bean.FileInfo;
import com.mobie.lib_tool.bean.SubCmdConnectInfo;

import java.util.Iterator;

import app.util.AppUtils;
import app.util2.ToastUtil;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.FileTransActivity;

public final class FileTransClickListener implements View.OnClickListener {
    
    /**
     * 0 and 1 select the first two branches; any other value selects the connect branch.
     */
    public final int type;
    public final FileTransActivity activity;
    
    public FileTransClickListener(FileTransActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                // With a null list nothing happens, and the popup is not dismissed either.
                if (activity.files != null) {
                    Iterator<FileInfo> iterator = activity.files.iterator();
                    while (iterator.hasNext()) {
                        FileInfo fileInfo = iterator.next();
                        // Only entries in state 2 or 5 survive. Removal goes through the iterator,
                        // because removing from the list inside a for-each would throw
                        // ConcurrentModificationException.
                        if (fileInfo.getState() != 2 && fileInfo.getState() != 5) {
                            iterator.remove();
                        }
                    }
                    activity.adapter.notifyDataSetChanged();
                    activity.saveHistory();
                    activity.editMode = false;
                    activity.updateSelectMode(activity.editMode);
                    if (activity.popupWindow.isShowing()) {
                        activity.popupWindow.dismiss();
                    }
                }
                break;
            }
            case 1: {
                // Flips edit mode and pushes the new value to the UI, so two presses return to the
                // starting mode.
                activity.editMode = !activity.editMode;
                activity.updateSelectMode(activity.editMode);
                if (activity.popupWindow.isShowing()) {
                    activity.popupWindow.dismiss();
                }
                break;
            }
            default: {
                // Without a network only a toast is shown, though the popup is still dismissed
                // afterwards.
                if (activity.networkChecker.isNetworkAvailable()) {
                    // An absent or offline device returns early, so in this case the popup stays
                    // open.
                    if (activity.device == null || !activity.deviceOnline) {
                        ToastUtil.show(activity, activity.getResources().getString(R.string.hint_off_line));
                        return;
                    }
                    // A non-empty token leads to the disconnect dialog, shown only if not already
                    // showing. An empty token starts a connect.
                    if (!TextUtils.isEmpty(activity.device.getToken())) {
                        if (activity.disconnectDialog != null && !activity.disconnectDialog.isShowing()) {
                            activity.disconnectDialog.show();
                        }
                    } else {
                        Object t = new SubCmdConnectInfo("open", activity.getResources().getString(R.string.app_name));
                        // In legacy protocol mode the sub-command is nested as a JSON string,
                        // otherwise as an object. The outer JSON therefore carries it either as an
                        // escaped string or as a nested object.
                        CmdRequestInfo info = new CmdRequestInfo("CONN",
                                activity.legacyProtocol ? AppUtils.toJsonString(t) : t);
                        activity.connectAndSend(activity.device, AppUtils.toJsonString(info), false);
                        // The device is marked as server right after the open command is sent,
                        // without waiting for any reply.
                        activity.device.setServer(true);
                        if (activity.connectingDialog != null) {
                            // The connecting dialog's negative button is wired to send a close
                            // command to the same device.
                            activity.connectingDialog.callback = new FileTransDisconnectCallback(activity);
                            activity.connectingDialog.show();
                        }
                    }
                } else {
                    ToastUtil.show(activity, activity.getResources().getString(R.string.error_network));
                }
                if (activity.popupWindow.isShowing()) {
                    activity.popupWindow.dismiss();
                }
                break;
            }
        }
    }
}
