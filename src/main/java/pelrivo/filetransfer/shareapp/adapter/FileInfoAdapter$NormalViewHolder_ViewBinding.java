/*
 * Binds the four views of a normal file row holder (thumbnail, selection mark, name and size),
 * found by id in the inflated row and type-checked, and clears them again on unbind, in the same
 * way as the picture row binding.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class FileInfoAdapter$NormalViewHolder_ViewBinding implements Unbinder {
    public FileInfoAdapter.NormalViewHolder target;

    public FileInfoAdapter$NormalViewHolder_ViewBinding(FileInfoAdapter.NormalViewHolder target, View source) {
        this.target = target;

        target.iv_thumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'iv_thumb'", ImageView.class);
        target.iv_select = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'iv_select'", ImageView.class);
        // The name field is bound to the tv_nick id, so the row layout must hold a TextView with
        // that id or this lookup throws at bind time.
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_name'", TextView.class);
        target.tv_size = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tv_size'", TextView.class);
    }

    @Override
    public void unbind() {
        FileInfoAdapter.NormalViewHolder target = this.target;
        if (target != null) {
            // Clearing this.target before the fields makes any later unbind call throw.
            this.target = null;

            target.iv_thumb = null;
            target.iv_select = null;
            target.tv_name = null;
            target.tv_size = null;
        } else {
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
