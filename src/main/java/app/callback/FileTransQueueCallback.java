/*
 * Dialog action handler that resumes the transfer queue. On the negative button, if files are
 * pending and the activity allows the next send, it sends the head of pendingQueue and removes it.
 * Only one file is sent per press.
 */
package app.callback;

import com.mobie.lib_tool.bean.FileInfo;

import java.util.Iterator;

import app.dialog.CustomDialog;
import pelrivo.filetransfer.shareapp.activity.FileTransActivity;

public class FileTransQueueCallback implements CustomDialog.ActionCallback {
    public final FileTransActivity activity;
    
    public FileTransQueueCallback(FileTransActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive() {
    
    }
    
    @Override
    public void onNegative() {
        if (!activity.pendingQueue.isEmpty() && activity.canSendNext) {
            Iterator<FileInfo> iterator = activity.pendingQueue.iterator();
            if (iterator.hasNext()) {
                FileInfo next = iterator.next();
                activity.sendFile(next);
                iterator.remove();
            }
        }
    }
}
