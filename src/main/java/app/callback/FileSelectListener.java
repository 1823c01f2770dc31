/*
 * Toggles the selection of a tapped file in the file picker and keeps the per-type "select all"
 * flags and button text in step. A click looks up the FileInfo at the given position and adds it
 * to or removes it from the shared SelectionManager. The activity's current fileType, 1 to 7,
 * chooses which selectedAllType flag to update and which file list to scan. The send state and the
 * whole list are refreshed after every click.
 */
package app.callback;

import android.view.View;

import com.mobie.lib_tool.bean.FileInfo;

import java.util.List;

import app.util2.SelectionManager;
import data.FileData;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.FileChooseActivity;
import pelrivo.filetransfer.shareapp.adapter.AlbumAdapter;
import pelrivo.filetransfer.shareapp.adapter.FileInfoAdapter;

public final class FileSelectListener implements FileInfoAdapter.OnItemClickListener, AlbumAdapter.OnAlbumClickListener {
    public final FileChooseActivity activity;
    /**
     * Positions from onItemClick index straight into this list, so the entry at each position must
     * be the FileInfo shown there.
     */
    public final List items;
    
    public FileSelectListener(FileChooseActivity activity, List items, int type) {
        this.activity = activity;
        this.items = items;
    }
    
    @Override
    public void onItemClick(View view, int position) {
        // Throws ClassCastException if the entry is not a FileInfo, and IndexOutOfBoundsException
        // for a position past the end of the list.
        FileInfo fileInfo = (FileInfo) items.get(position);
        // Deselecting one file means the current type can no longer be fully selected. Its flag is
        // therefore cleared without any scan, and the button reverts to the select-all text.
        if (SelectionManager.getInstance().isSelected(fileInfo)) {
            SelectionManager.getInstance().remove(fileInfo);
            // A fileType outside 1 to 7 updates no flag, but the button text below is still reset.
            switch (activity.fileType) {
                case 1:
                    activity.selectedAllType1 = false;
                    break;
                case 2:
                    activity.selectedAllType2 = false;
                    break;
                case 3:
                    activity.selectedAllType3 = false;
                    break;
                case 4:
                    activity.selectedAllType4 = false;
                    break;
                case 5:
                    activity.selectedAllType5 = false;
                    break;
                case 6:
                    activity.selectedAllType6 = false;
                    break;
                case 7:
                    activity.selectedAllType7 = false;
                    break;
            }
            activity.tv_select.setText(activity.getResources().getString(R.string.select_all));
        } else {
            // Selecting may complete the set. The flag for the current type is set to true, then
            // cleared at the first file in that type's list that is still unselected. For example,
            // with three entries in FileData.mp4Files of which two are already selected, picking
            // the third leaves selectedAllType2 true, and the button shows getSelectAllText(true).
            SelectionManager.getInstance().select(fileInfo);
            // If the list for the type is empty, the loop never runs and the flag stays true. A
            // fileType outside 1 to 7 selects the file but leaves the flags and button text
            // unchanged.
            switch (activity.fileType) {
                case 1:
                    activity.selectedAllType1 = true;
                    // Type 1 scans the activity's own allFiles list. Types 2 to 7 scan static
                    // lists held in FileData.
                    for (FileInfo file : activity.allFiles) {
                        if (!SelectionManager.getInstance().isSelected(file)) {
                            activity.selectedAllType1 = false;
                            break;
                        }
                    }
                    activity.tv_select.setText(activity.getSelectAllText(activity.selectedAllType1));
                    break;
                case 2:
                    activity.selectedAllType2 = true;
                    for (FileInfo file : FileData.mp4Files) {
                        if (!SelectionManager.getInstance().isSelected(file)) {
                            activity.selectedAllType2 = false;
                            break;
                        }
                    }
                    activity.tv_select.setText(activity.getSelectAllText(activity.selectedAllType2));
                    break;
                case 3:
                    activity.selectedAllType3 = true;
                    for (FileInfo file : FileData.otherFiles) {
                        if (!SelectionManager.getInstance().isSelected(file)) {
                            activity.selectedAllType3 = false;
                            break;
                        }
                    }
                    activity.tv_select.setText(activity.getSelectAllText(activity.selectedAllType3));
                    break;
                case 4:
                    activity.selectedAllType4 = true;
                    for (FileInfo file : FileData.mp3Files) {
                        if (!SelectionManager.getInstance().isSelected(file)) {
                            activity.selectedAllType4 = false;
                            break;
                        }
                    }
                    activity.tv_select.setText(activity.getSelectAllText(activity.selectedAllType4));
                    break;
                case 5:
                    activity.selectedAllType5 = true;
                    for (FileInfo file : FileData.docFiles) {
                        if (!SelectionManager.getInstance().isSelected(file)) {
                            activity.selectedAllType5 = false;
                            break;
                        }
                    }
                    activity.tv_select.setText(activity.getSelectAllText(activity.selectedAllType5));
                    break;
                case 6:
                    activity.selectedAllType6 = true;
                    for (FileInfo file : FileData.appFiles) {
                        if (!SelectionManager.getInstance().isSelected(file)) {
                            activity.selectedAllType6 = false;
                            break;
                        }
                    }
                    activity.tv_select.setText(activity.getSelectAllText(activity.selectedAllType6));
                    break;
                case 7:
                    activity.selectedAllType7 = true;
                    for (FileInfo file : FileData.zipFiles) {
                        if (!SelectionManager.getInstance().isSelected(file)) {
                            activity.selectedAllType7 = false;
                            break;
                        }
                    }
                    activity.tv_select.setText(activity.getSelectAllText(activity.selectedAllType7));
                    break;
            }
        }
        // Runs after either branch. notifyDataSetChanged redraws every row, so the tapped row's
        // state updates together with the rest.
        activity.updateSendState();
        activity.fileAdapter.notifyDataSetChanged();
    }
}
