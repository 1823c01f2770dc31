/*
 * Dialog action handler that the transfer screen's click listener attaches to the connecting
 * dialog. Its negative button sends a CONN close command to the activity's device, built the same
 * way as the open command. Afterwards it changes no activity state.
 */
package app.callback;

import com.mobie.lib_tool.bean.CmdRequestInfo;
import com.mobie.lib_tool.bean.SubCmdConnectInfo;

import app.dialog.CustomDialog;
import app.util.AppUtils;
import pelrivo.filetransfer.shareapp.activity.FileTransActivity;

public class FileTransDisconnectCallback implements CustomDialog.ActionCallback {
    
    public final FileTransActivity activity;
    
    public FileTransDisconnectCallback(FileTransActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive() {
    
    }
    
    @Override
    public void onNegative() {
        Object t = new SubCmdConnectInfo("close");
        CmdRequestInfo info = new CmdRequestInfo("CONN",
                activity.legacyProtocol ? AppUtils.toJsonString(t) : t);
        activity.connectAndSend(activity.device, AppUtils.toJsonString(info), false);
    }
    
}
