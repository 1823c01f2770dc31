/*
 * Row click handler for two adapters. For FileInfoAdapter, modes 0 through 6 all forward the row
 * view and position to the adapter's listener; the LocalAdapter constructor fixes mode 7, whose
 * tap toggles the row's check box while it is visible and otherwise reports the position as a
 * plain item click.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import pelrivo.filetransfer.shareapp.adapter.FileInfoAdapter;
import pelrivo.filetransfer.shareapp.adapter.LocalAdapter;

public final class RecyclerClickListener implements View.OnClickListener {

    public final int mode;
    public final Object owner;
    public final Object holder;
    public final int position;

    /**
     * The mode given here must be 0 to 6; any other value falls to the LocalAdapter branch, where
     * the casts throw.
     */
    public RecyclerClickListener(FileInfoAdapter owner, RecyclerView.ViewHolder holder, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.holder = holder;
        this.position = position;
    }

    public RecyclerClickListener(LocalAdapter owner, LocalAdapter.ViewHolder holder, int position) {
        this.mode = 7;
        this.owner = owner;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                FileInfoAdapter adapter = (FileInfoAdapter) owner;
                RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) holder;
                if (adapter.listener != null) {
                    adapter.listener.onItemClick(viewHolder.itemView, position);
                }
                return;
            }
            default: {
                LocalAdapter adapter = (LocalAdapter) owner;
                LocalAdapter.ViewHolder viewHolder = (LocalAdapter.ViewHolder) holder;
                // Without a listener the tap does nothing at all, including the check box toggle.
                if (adapter.listener != null) {
                    if (viewHolder.checkBox.getVisibility() == View.VISIBLE) {
                        boolean checked = viewHolder.checkBox.isChecked();
                        viewHolder.checkBox.setChecked(!checked);
                    } else {
                        adapter.listener.onItemClick(position);
                    }
                }
                return;
            }
        }
    }
}
