/*
 * Click handler for the history file list. It toggles the tapped file in the app-wide
 * SelectionManager, then redraws the activity's whole adapter so every check mark matches the new
 * selection.
 */
package listener;

import android.view.View;

import com.mobie.lib_tool.bean.FileInfo;

import java.util.List;

import app.util2.SelectionManager;
import pelrivo.filetransfer.shareapp.activity.FileHistoryShowActivity;
import pelrivo.filetransfer.shareapp.adapter.FileInfoAdapter;

/**
 * In check mode a tap on a history file toggles it in the shared selection; otherwise it does
 * nothing.
 */
public class FileInfoListener implements FileInfoAdapter.OnItemClickListener {
    public final FileHistoryShowActivity activity;
    public final List<FileInfo> list;

    public FileInfoListener(FileHistoryShowActivity activity, List<FileInfo> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (!activity.checkMode) {
            return;
        }
        // position indexes the list given to the constructor. That list must be the one the
        // adapter shows, or a different file is toggled.
        FileInfo fileInfo = list.get(position);
        if (SelectionManager.getInstance().isSelected(fileInfo)) {
            SelectionManager.getInstance().remove(fileInfo);
        } else {
            SelectionManager.getInstance().select(fileInfo);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
