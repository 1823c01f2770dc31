package app.ui;

import android.view.View;

import pelrivo.filetransfer.shareapp.adapter.FileTransAdapter;

import app.util2.FileTypeUtils;

public final class FileTransClickListener implements View.OnClickListener {

    public final FileTransAdapter adapter;
    public final FileTransAdapter.ViewHolder holder;
    public final boolean isSend;
    public final String[] paths;
    public final String path;

    public FileTransClickListener(FileTransAdapter adapter, FileTransAdapter.ViewHolder holder, boolean isSend, String[] paths, String path) {
        this.adapter = adapter;
        this.holder = holder;
        this.isSend = isSend;
        this.paths = paths;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        // The send checkbox is checked first. The item opens only when neither checkbox is
        // visible.
        if (holder.check_send.getVisibility() == View.VISIBLE) {
            boolean selected = holder.check_send.isChecked();
            holder.check_send.setChecked(!selected);
        } else if (holder.check_receive.getVisibility() == View.VISIBLE) {
            boolean selected = holder.check_receive.isChecked();
            holder.check_receive.setChecked(!selected);
        } else {
            if (isSend) {
                // A sent item opens paths[1] only when paths has exactly two entries; any other
                // length does nothing. Received items open path.
                if (paths.length == 2) {
                    FileTypeUtils.openFile(adapter.context, paths[1], true);
                }
            } else {
                FileTypeUtils.openFile(adapter.context, path, false);
            }
        }
    }
}
