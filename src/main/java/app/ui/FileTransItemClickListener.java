/*
 * Click handler for one transfer row. When the row is in selection mode, shown by a visible send
 * or receive check box, a tap toggles that box; otherwise it opens the item through FileTypeUtils,
 * a contact by its second part and any other item by path.
 */
package app.ui;

import android.view.View;

import pelrivo.filetransfer.shareapp.adapter.FileTransAdapter;

import app.util2.FileTypeUtils;

public final class FileTransItemClickListener implements View.OnClickListener {

    public final FileTransAdapter adapter;
    public final FileTransAdapter.ViewHolder holder;
    public final boolean isContact;
    public final String[] contactParts;
    public final String path;

    public FileTransItemClickListener(FileTransAdapter adapter, FileTransAdapter.ViewHolder holder, boolean isContact, String[] contactParts, String path) {
        this.adapter = adapter;
        this.holder = holder;
        this.isContact = isContact;
        this.contactParts = contactParts;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        // The send box is tested first, so if both boxes were visible only the send box would
        // toggle.
        if (holder.check_send.getVisibility() == View.VISIBLE) {
            boolean selected = holder.check_send.isChecked();
            holder.check_send.setChecked(!selected);
        } else if (holder.check_receive.getVisibility() == View.VISIBLE) {
            boolean selected = holder.check_receive.isChecked();
            holder.check_receive.setChecked(!selected);
        } else {
            if (isContact) {
                // A contact dials contactParts[1] (the number) only when it has exactly two
                // entries; any other length does nothing. Other items open path.
                if (contactParts.length == 2) {
                    FileTypeUtils.openFile(adapter.context, contactParts[1], true);
                }
            } else {
                FileTypeUtils.openFile(adapter.context, path, false);
            }
        }
    }
}
