/*
 * Dialog action handler that ends the session with the current device. Its negative button sends a
 * CONN command with the close sub-command, nested as a JSON string in legacy protocol mode, then
 * marks the activity as disconnected. Nothing happens without a device or on the positive button.
 */
package app.callback;

import com.mobie.lib_tool.bean.CmdRequestInfo;
import com.mobie.lib_tool.bean.SubCmdConnectInfo;

import app.dialog.CustomDialog;
import app.util.AppUtils;
import pelrivo.filetransfer.shareapp.activity.FileTransActivity;

public class FileTransCloseCallback implements CustomDialog.ActionCallback {
    public final FileTransActivity activity;
    
    public FileTransCloseCallback(FileTransActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive() {
    
    }
    
    @Override
    public void onNegative() {
        if (activity.device != null) {
            Object t = new SubCmdConnectInfo("close");
            CmdRequestInfo info = new CmdRequestInfo("CONN",
                    activity.legacyProtocol ? AppUtils.toJsonString(t) : t);
            activity.connectAndSend(activity.device, AppUtils.toJsonString(info), false);
            activity.setDisconnected(true);
        }
    }
}
