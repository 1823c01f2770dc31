package app.callback;

import com.mobie.lib_tool.bean.FileInfo;

import java.util.Iterator;

import app.dialog.CustomDialog;
import app.util2.FileTypeUtils;
import pelrivo.filetransfer.shareapp.activity.FileTransActivity;

public class FileTransFilterCallback implements CustomDialog.ActionCallback {
    
    public final FileTransActivity activity;
    
    public FileTransFilterCallback(FileTransActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive() {
    
    }
    
    @Override
    public void onNegative() {
    
        // Keeps only image, video or media files in the pending queue and drops everything else,
        // which leaves the send button's count.
        Iterator<FileInfo> iterator = activity.pendingQueue.iterator();
        while (iterator.hasNext()) {
            FileInfo next = iterator.next();
            if (FileTypeUtils.isImage(next.getFilePath())
                    || FileTypeUtils.isVideo(next.getFilePath())
                    || FileTypeUtils.isMediaFile(activity, next.getFilePath())) {
            } else {
                iterator.remove();
                activity.totalCount--;
            }
        }
        activity.showSendCount();
        // Sending is re-enabled after filtering, and the first file left is sent.
        activity.canSendNext = true;
        if (!activity.pendingQueue.isEmpty()) {
            FileInfo next = activity.pendingQueue.get(0);
            activity.sendFile(next);
            activity.pendingQueue.remove(next);
        }
    }
}
