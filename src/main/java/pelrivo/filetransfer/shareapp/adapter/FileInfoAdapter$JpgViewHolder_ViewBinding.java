/*
 * Binds the two views of a picture row holder: each is found by id in the inflated row, checked
 * for type and stored in the holder, and unbind later clears them. ButterKnife.bind in the
 * holder's constructor creates this binding.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobie.lib_tool.widget.CircleImageView;

import pelrivo.filetransfer.shareapp.R;

public class FileInfoAdapter$JpgViewHolder_ViewBinding implements Unbinder {
    public FileInfoAdapter.JpgViewHolder target;

    public FileInfoAdapter$JpgViewHolder_ViewBinding(FileInfoAdapter.JpgViewHolder target, View source) {
        this.target = target;

        target.iv_show = Utils.findRequiredViewAsType(source, R.id.iv_show, "field 'iv_show'", CircleImageView.class);
        target.iv_select = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'iv_select'", ImageView.class);
    }

    @Override
    public void unbind() {
        FileInfoAdapter.JpgViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once; nulling the fields drops the holder's references to its views.
        if (target != null) {
            this.target = null;

            target.iv_show = null;
            target.iv_select = null;
        } else {
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
